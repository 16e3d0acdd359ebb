/*
 * Builds the screen where users collect drugs, additives, solutions and sites for either an
 * interaction check or an IV compatibility check, then routes the Analyze tap to a pair-list
 * fragment or straight to a monograph activity. The selection lives in the application object as
 * an AnalysisSelection. The fragment reads it on creation and re-reads it in updateUI, the list
 * adapter draws rows from it by flattened position, and the trash icons remove from it. The mode
 * comes from the ANALYSIS_KEY argument, read in onAttach, and factory arguments can also request
 * auto-analysis and a pre-populated content id, which onResume consumes once. Views must be bound
 * in onCreateView before updateButtonStates or setupRestoreSelectionsUI run, because both use
 * those view fields directly.
 */
package com.torretro.android.core.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.torretro.android.core.R;
import com.torretro.android.core.activity.MonographActivity;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.analysis.AnalysisItem;
import com.torretro.android.core.model.analysis.AnalysisSection;
import com.torretro.android.core.model.analysis.AnalysisSelection;
import com.torretro.android.core.model.analysis.IVCDrugDocument;
import com.torretro.android.core.model.analysis.InteractItem;
import com.torretro.android.core.usage.LexiUsageConstants;
import com.torretro.android.core.usage.LexiUsageEvents;
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.utils.Log;
import com.torretro.android.core.utils.TrisselsOverflowUtils;
import com.torretro.android.core.views.AppContextualMenu;
import com.torretro.android.core.views.BaseLexiDialog;
import com.wk.usage.models.Usage;

/**
 * The main UI for users to input information for interactions and IV compatibility analysis.
 * The UI behaves slightly differently in each mode.
 */
@SuppressWarnings({"FieldCanBeLocal", "SameParameterValue"})
public class TrisselsAnalysisFragment extends MenuListFragment {
    // A typed null root for inflate, so inflated layouts are not attached to any parent and the
    // call resolves to the ViewGroup overload.
    final ViewGroup nullView = null;
    // Mode values stored under ANALYSIS_KEY; isInteract compares only against INTERACT_KEY, so any
    // other value is handled as IV compatibility.
    public static final int INTERACT_KEY = 1;
    public static final int IVCOMPAT_KEY = 2;
    public static final String ANALYSIS_KEY = "analysis_key";
    public static final String ALLERGY_INDEX_KEY = "allergy";
    public static final String ANALYSIS_SECTION_INDEX_KEY = "analysis_section_index_key";

    public static final String AUTO_ANALYZE_FROM_MONOGRAPH = "auto_analyze_from_monograph";
    public static final String CONTENT_ID_FROM_MONOGRAPH = "content_id_from_monograph";
    // Section ids are used as tags on the two add buttons, passed on to AnalysisDrugListFragment,
    // and matched against AnalysisSection.getSectionID when scanning the selection.
    public static final int ADD_DRUG_SECTION_ID = 0;
    public static final int ADD_SOLUTIONS_SECTION_ID = 4;

    // Set from the factory arguments or from setShouldAutoAnalyze, and cleared in onResume once
    // the automatic tap has been posted, so one request fires at most once.
    private boolean shouldAutoAnalyzeOnResume = false;
    // -1 means no drug to add; onResume acts only on positive values and resets the field to -1
    // afterwards.
    private int mPrePopulatedContentId = -1;

    private AnalysisListAdapter mListAdapter;

    private TextView btnAnalyze;
    private TextView clearAllButton;
    private TextView restoreSelectionText;
    private ImageView restoreSelectionIcon;
    private TrisselsOverflowUtils trisselsOverflowUtils;
    private TextView mNoItemTextView;
    private TextView mNoItemImportantInfoTextView;
    private View divider;
    private int mType;  // Interactions vs. IV compatibility
    private int IVCDatabase;  // product id of the IV compatibility database, decides how results are shown
    private AnalysisSelection mAnalysisSelection;
    private LexiApplication mApplication;
    private AppContextualMenu mAppContextualMenu;

    // In interaction mode, any selected item anywhere opens the pair list. In IV mode only the
    // drug/additive section count matters. With product id 200 and exactly one drug, a document is
    // built and the monograph opens directly; two or more drugs go to the pair list; zero does
    // nothing. Other product ids go to the pair list whenever at least one drug is selected.
    private View.OnClickListener btnAnalysisAnalyzeOnClick = new View.OnClickListener() {
        public void onClick(View pView) {
            if (isInteract()) {  // interactions
                mApplication.getLexiUsageManager().logUsage(LexiUsageEvents.interactAnalyzeTapped());

                // Usage is logged before this check, so a tap on an empty selection is still
                // counted even though nothing opens.
                if (mAnalysisSelection.numberOfItemsInAllSections() < 1) {
                    return;
                }

                goToAnalysisPairFragment();
            }
            else {  //IV compatibility
                mApplication.getLexiUsageManager().logUsage(LexiUsageEvents.IVCAnalyzeTapped());

                int numberItemsDrugOrAdditive = mAnalysisSelection.countForSection(ADD_DRUG_SECTION_ID);

                // Re-read at tap time, so the branch below uses the current account value rather
                // than the one cached in onCreateView.
                IVCDatabase = mApplication.getAccountManager().getIVCDatabase().getProductId();

                if (IVCDatabase == 200) {
                    if(numberItemsDrugOrAdditive < 1) {
                        //no extra compatibility reports to show
                        return;
                    }

                    if(numberItemsDrugOrAdditive == 1) {
                        AnalysisSection drugOrAdditivesSection = null;
                        AnalysisSection solutionsSection = null;
                        AnalysisSection syringesSection = null;

                        // Missing sections stay null and reach the document as null. If a section
                        // id occurs more than once, the last match wins.
                        for (AnalysisSection section: mAnalysisSelection.getSections()) {
                            if (section.getSectionID() == ADD_DRUG_SECTION_ID) {
                                drugOrAdditivesSection = section;
                            } else if (section.getSectionID() == 1) {
                                solutionsSection = section;
                            } else if (section.getSectionID() == ADD_SOLUTIONS_SECTION_ID) {
                                syringesSection = section;
                            }
                        }

                        // The same timestamp is the key under which ActivityUtils stores the
                        // document and the key the monograph intent carries, which links the two.
                        Long mBundleId = System.currentTimeMillis();

                         // Uses only the first drug of its section, together with the whole lists
                         // of the other two sections.
                         IVCDrugDocument mIVCDrugDocument = new IVCDrugDocument(
                                drugOrAdditivesSection != null ?
                                        drugOrAdditivesSection.getSelection().get(0) : null,
                                2,
                                 solutionsSection != null ?
                                        solutionsSection.getSelection() : null,
                                 syringesSection != null ?
                                         syringesSection.getSelection() : null);

                        ActivityUtils.setSelectedDocument(getActivity(), mBundleId, mIVCDrugDocument);

                        Intent intent = MonographActivity.intentWithBundle(getActivity(), mBundleId, "");
                        startActivity(intent);

                    } else {
                        //we have more than 1 drug/additive, so ask which combination we want to see.
                        goToAnalysisPairFragment();
                    }
                } else {
                    // For databases other than 200, a single drug still goes through the pair list
                    // instead of opening a monograph.
                    if(numberItemsDrugOrAdditive > 0) {
                        goToAnalysisPairFragment();
                    }
                }
            }
        }
    };

    // onAttach reads ANALYSIS_KEY through getArguments() without a null check, so the fragment
    // needs the arguments that each factory sets.
    public static TrisselsAnalysisFragment newInstance(int type) {
        TrisselsAnalysisFragment instance = new TrisselsAnalysisFragment();
        Bundle args = new Bundle();
        args.putInt(ANALYSIS_KEY, type);
        instance.setArguments(args);
        return instance;
    }

    // Adds the auto-analysis flag, which onCreate turns into shouldAutoAnalyzeOnResume.
    public static TrisselsAnalysisFragment newInstance(int type, boolean autoAnalyze) {
        TrisselsAnalysisFragment instance = new TrisselsAnalysisFragment();
        Bundle args = new Bundle();
        args.putInt(ANALYSIS_KEY, type);
        args.putBoolean(AUTO_ANALYZE_FROM_MONOGRAPH, autoAnalyze);
        instance.setArguments(args);
        return instance;
    }

    // Also carries a content id that onResume adds to the drug section before any auto-analysis.
    public static TrisselsAnalysisFragment newInstance(int type, boolean autoAnalyze, int contentId) {
        TrisselsAnalysisFragment instance = new TrisselsAnalysisFragment();
        Bundle args = new Bundle();
        args.putInt(ANALYSIS_KEY, type);
        args.putBoolean(AUTO_ANALYZE_FROM_MONOGRAPH, autoAnalyze);
        args.putInt(CONTENT_ID_FROM_MONOGRAPH, contentId);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps fields such as the pending content id and the auto-analysis
        // flag across configuration changes without rerunning onCreate.
        setRetainInstance(true);

        // save off the objects to avoid calling get***() on every call to getView()
        // and wasting time
        mApplication = (LexiApplication) getActivity().getApplication();
        // This is a reference to the application-wide selection; updateUI reassigns it from the
        // application each time, so a replaced selection object is picked up there.
        mAnalysisSelection = mApplication.getAnalysisSelection();

        final Bundle args = getArguments();
        if (args != null) {
            if (args.getBoolean(AUTO_ANALYZE_FROM_MONOGRAPH, false)) {
                shouldAutoAnalyzeOnResume = true;
            }
            // The containsKey check leaves -1 in place when the fragment was built by a factory
            // without a content id.
            if (args.containsKey(CONTENT_ID_FROM_MONOGRAPH)) {
                mPrePopulatedContentId = args.getInt(CONTENT_ID_FROM_MONOGRAPH, -1);
            }
        }
    }

    @Override
    public void onAttach(Context pActivity){
        super.onAttach(pActivity);
        // The mode is read here, so isInteract is valid for every later lifecycle call.
        mType = getArguments().getInt(ANALYSIS_KEY);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public View onCreateView(final LayoutInflater pInflator,
                             final ViewGroup pContainer,
                             final Bundle pSavedInstanceState) {
        // inform the framework that we have an options menu
        setHasOptionsMenu(true);

        final View layout = pInflator.inflate(R.layout.analysis, nullView);
        // Cached so the row adapter can choose its solution wording (product id 1504) without
        // querying the account per row.
        IVCDatabase = mApplication.getAccountManager().getIVCDatabase().getProductId();

        mNoItemTextView = layout.findViewById(R.id.tvNoItemAnalysis);
        mNoItemTextView.setText(getResources().getString(R.string.add_ivc_instructions));
        mNoItemImportantInfoTextView = layout.findViewById(R.id.tvNoItemImportantInfoAnalysis);

        TextView btnAddDrugOrAdd = layout.findViewById(R.id.btnAddDrug);
        // AnalysisSelectionClickListener reads this tag to choose the usage event and the target
        // section.
        btnAddDrugOrAdd.setTag(ADD_DRUG_SECTION_ID);
        btnAddDrugOrAdd.setOnClickListener(new AnalysisSelectionClickListener());
        TextView btnAddSolutions = layout.findViewById(R.id.btnAddSolution);
        btnAddSolutions.setTag(ADD_SOLUTIONS_SECTION_ID);
        btnAddSolutions.setOnClickListener(new AnalysisSelectionClickListener());
        restoreSelectionText = layout.findViewById(R.id.restoreSelectionText);
        restoreSelectionIcon = layout.findViewById(R.id.restoreSelectionIcon);
        // Needs restoreSelectionText and restoreSelectionIcon to be assigned first, since it sets
        // their listeners and enabled state.
        setupRestoreSelectionsUI();

        clearAllButton = layout.findViewById(R.id.btnClearAll);
        clearAllButton.setOnClickListener(v -> clearSelection());
        divider = layout.findViewById(R.id.divider);

        mAppContextualMenu = (AppContextualMenu) layout.findViewById(R.id.app_contextual_menu);
        trisselsOverflowUtils = new TrisselsOverflowUtils(getActivity(), mAppContextualMenu);
        // The adapter's getCount and getView read mAnalysisSelection directly, so the
        // ArrayAdapter's own backing list is never filled.
        mListAdapter = new AnalysisListAdapter(getActivity(), R.layout.analysis_select_row);
        setListAdapter(mListAdapter);

        btnAnalyze = layout.findViewById(R.id.btnAnalyze);
        btnAnalyze.setOnClickListener(btnAnalysisAnalyzeOnClick);

        // Sets the initial button state from the current selection before onResume's updateUI
        // runs.
        updateButtonStates();
        return layout;
    }

    private boolean isInteract(){
        return (mType == INTERACT_KEY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on each resume, so the restore option reflects tempAnalysisSelection as it
        // is at that moment.
        setupRestoreSelectionsUI();
        // Check if we need to pre-populate a drug from monograph navigation
        if (mPrePopulatedContentId > 0) {
            prePopulateDrug(mPrePopulatedContentId);
            mPrePopulatedContentId = -1;
        }
        updateUI();
        // Auto-analysis runs only in IV mode with something selected; if either condition fails,
        // the flag stays set and is tried again on the next resume.
        if (shouldAutoAnalyzeOnResume && mAnalysisSelection.hasItems() && !isInteract()) {
            shouldAutoAnalyzeOnResume = false;
            // Posted to the button's message queue, so the simulated tap runs after the current
            // resume pass instead of inside it.
            btnAnalyze.post(() -> btnAnalysisAnalyzeOnClick.onClick(btnAnalyze));
        }
    }
    
    /**
     * Pre-populate a drug into the selection if it's not already present.
     * This preserves any existing selections.
     */
    private void prePopulateDrug(int contentId) {
        // Any exception from the lookup or the add is logged and swallowed, so onResume continues
        // to updateUI.
        try {
            // Look up the drug by content ID
            AnalysisItem item = mApplication.getAccountManager()
                .getIVCDatabase()
                .getItemForGlobalID(contentId);
            
            if (item != null) {
                // Find the drug section (ADD_DRUG_SECTION_ID)
                for (AnalysisSection section : mAnalysisSelection.getSections()) {
                    // Only the first drug section is used; if there is none, the looked-up item is
                    // dropped without notice.
                    if (section.getSectionID() == ADD_DRUG_SECTION_ID) {
                        // Only add if not already present
                        if (!section.contains(item)) {
                            section.addItem(item);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.w("Medora", "Failed to pre-populate drug with contentId: " + contentId);
            e.printStackTrace();
        }
    }

    // Public entry point for other components to trigger the same refresh as onResume.
    public void refreshUI() {
        updateUI();
    }

    private void updateUI() {
        // Returns silently when the fragment is detached or its views are not built yet, so
        // callers may invoke it at any time.
        if (!isAdded() || getView() == null || mListAdapter == null || btnAnalyze == null || clearAllButton == null) return;

        // Get latest selections
        mAnalysisSelection = mApplication.getAnalysisSelection();

        // Update UI visibility
        if (mAnalysisSelection.hasItems()) {
            if (mNoItemTextView != null) mNoItemTextView.setVisibility(View.GONE);
            
            // Update no-items info text visibility
            if (!isInteract()) {
                if (mNoItemImportantInfoTextView != null) {
                    mNoItemImportantInfoTextView.setVisibility(View.GONE);
                }
            }
        } else {
            if (mNoItemTextView != null) mNoItemTextView.setVisibility(View.VISIBLE);
            
            // Update no-items info text visibility
            if (!isInteract()) {
                if (mNoItemImportantInfoTextView != null) {
                    mNoItemImportantInfoTextView.setVisibility(View.VISIBLE);
                }
            }
        }
        // The adapter re-queries the selection for its count and rows, so this picks up additions,
        // removals and restores.
        mListAdapter.notifyDataSetChanged();
        updateButtonStates();
    }

    @Override
    public void onListItemClick(final ListView pListView,
                                final View pView,
                                final int pPosition,
                                final long pID) {
        // The position indexes the flattened list across all sections, the same indexing the
        // adapter uses to draw rows.
        AnalysisItem tappedAnalysisItem = mAnalysisSelection.itemAtPosition(pPosition);

        // Select the first other item that is not selected yet
        AnalysisItem nextAnalysisItem = null;
        // A tap first marks the first other unselected item, in section order, as selected and
        // stops. For example, with A selected and B and C unselected, tapping A selects B, a
        // second tap selects C, and only the third tap navigates.
        for (AnalysisSection as : mAnalysisSelection.getSections()) {
            for (AnalysisItem si : as.getSelection()) {
                // The item is compared by identity, so the tapped object itself is never chosen as
                // the next item.
                if (si.isSelected() != true && si != tappedAnalysisItem) {
                    nextAnalysisItem = si;
                    break;
                }
            }
            if (nextAnalysisItem != null) {
                break;
            }
        }
        if (nextAnalysisItem != null) {
            nextAnalysisItem.setSelected(true);
            mListAdapter.notifyDataSetChanged();
            return;
        }
        
        // If the tapped item is unselected and every other item is already selected, nothing
        // happens.
        if (tappedAnalysisItem != null && tappedAnalysisItem.isSelected()) {
            if (isInteract()) {
                // interactions
                goToAnalysisPairFragment(tappedAnalysisItem);
            } else {  // IV Compatibility
                // compatibility, clicked item becomes first in pair
                Long mBundleId = System.currentTimeMillis();

                IVCDrugDocument mIVCDrugDocument = null;

                // Product id 1504 builds the document with type argument 1, and every other
                // database uses 2.
                if(mApplication.getAccountManager().getIVCDatabase().getProductId() == 1504) {
                    mIVCDrugDocument = new IVCDrugDocument(tappedAnalysisItem, 1);
                } else {
                    mIVCDrugDocument = new IVCDrugDocument(tappedAnalysisItem, 2);
                }

                ActivityUtils.setSelectedDocument(getActivity(), mBundleId, mIVCDrugDocument);

                Intent intent = MonographActivity.intentWithBundle(getActivity(), mBundleId, "");
                startActivity(intent);
            }
        }
    }

    // One listener class serves both add buttons; the view tag decides the usage event and the
    // section the drug list fills.
    private class AnalysisSelectionClickListener implements View.OnClickListener {
        public AnalysisSelectionClickListener() {
        }

        public void onClick(View pView) {
            final Integer tag = (Integer) pView.getTag();
            
            Usage usage = null;
            // Tags other than the two known section ids log no usage but still open the drug list.
            switch (tag) {
                case ADD_DRUG_SECTION_ID: {
                    usage = LexiUsageEvents.globalUsageWithTime(LexiUsageConstants.ivcAddDrug);
                    break;
                }
                case ADD_SOLUTIONS_SECTION_ID: {
                    usage = LexiUsageEvents.globalUsageWithTime(LexiUsageConstants.ivcAddSolution);
                    break;
                }
            }
            if(usage != null) {
                mApplication.getLexiUsageManager().logUsage(usage);
            }

            // Passes the mode and the section id so the drug list knows which analysis and section
            // to add to.
            AnalysisDrugListFragment mAnalysisDrugListFragment = AnalysisDrugListFragment.newInstance(mType, tag);
            FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Added to the back stack, so pressing back returns here and onResume refreshes the
            // list.
            fTransaction.replace(R.id.FragmentContent, mAnalysisDrugListFragment, "drugList");
            fTransaction.addToBackStack(null);
            fTransaction.commit();
        }
    }

    // Clears the shared selection and resets the empty-state views directly instead of going
    // through updateUI's guards; the result is always true.
    public boolean clearSelection() {
        mAnalysisSelection.clear();

        if (mNoItemTextView != null) {
            mNoItemTextView.setVisibility(View.VISIBLE);
        }
        if (!isInteract()) {
            if (mNoItemImportantInfoTextView != null) {
                mNoItemImportantInfoTextView.setVisibility(View.VISIBLE);
            }
        }

        mListAdapter.notifyDataSetChanged();
        updateButtonStates();
        return true;
    }

    // Lets callers request one auto-analysis on the next resume, subject to the same IV-mode and
    // non-empty checks.
    public void setShouldAutoAnalyze(boolean pnewAutoAnalyze) {
        shouldAutoAnalyzeOnResume = pnewAutoAnalyze;
    }

    // The option is enabled when a temporary selection exists and its first or last section has
    // items; middle sections are not checked.
    private void setupRestoreSelectionsUI() {
        //only try and show restore option if there are selections in the first or last object in the temp list from App
        boolean shouldShowRestoreOption = (mApplication.tempAnalysisSelection != null &&
                (!mApplication.tempAnalysisSelection.getSections().get(0).getSelection().isEmpty() ||
                        !mApplication.tempAnalysisSelection.getSections().get(
                                mApplication.tempAnalysisSelection.getSections().size() - 1).getSelection().isEmpty()));
        setRestoreSelectionUI(shouldShowRestoreOption);

        // Listeners are set again on every call, each replacing the one from the previous call.
        restoreSelectionText.setOnClickListener(v -> {
            if (mApplication.tempAnalysisSelection != null) {
                mApplication.restoreTrisselsSelections(mApplication.tempAnalysisSelection.getSections());

                updateUI();
                // Disabling the text stops it delivering clicks, so the same restore cannot be
                // applied twice before the next setup.
                setRestoreSelectionUI(false);
            }
        });

        // The icon only explains the restore option in a dialog; it changes no selection.
        restoreSelectionIcon.setOnClickListener(v -> {
            // Create a new dialog fragment
            BaseLexiDialog restoreSelectionsDialog = BaseLexiDialog.Companion.newInstance(
                    getString(R.string.restore_previous_selections),
                    getString(R.string.by_selecting_this_option_we_will_repopulate_your_drug_allergy_selections_from_your_last_interactions_session),
                    getString(R.string.ok_button_text),
                    true,
                    Gravity.START,
                    null
            );

            // Show the dialog
            restoreSelectionsDialog.show(getActivity().getSupportFragmentManager(), "restore_selections");
        });
    }

    // Enabled state and text color are set together, so the color always shows whether tapping
    // will restore.
    private void setRestoreSelectionUI(boolean shouldEnabled) {
        restoreSelectionText.setEnabled(shouldEnabled);
        int textColor = shouldEnabled ? R.color.colorPrimary : R.color.dark_grey_text;
        int textColorResolved = ContextCompat.getColor(getContext(), textColor);
        restoreSelectionText.setTextColor(textColorResolved);
    }

    private void updateDividerColor(boolean isEnabled) {
        if (divider == null) return;
        
        // The divider is transparent while there are items and takes the default divider color
        // when the list is empty.
        int colorRes = isEnabled ? android.R.color.transparent : R.color.default_divider_color;
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    // In IV mode, the drug section size and the combined sizes of sections 3 and 4 set the label.
    // One drug with none in 3 or 4 shows view_compatibility; one drug plus one item in section 4
    // shows analyze; no drugs disables the button even if solutions exist. In interaction mode,
    // exactly one item overall shows view_compatibility.
    private void updateButtonStates() {
        if (mAnalysisSelection.hasItems()) {
            clearAllButton.setEnabled(true);
            updateDividerColor(true);

            if(!isInteract()) { //IVC Customization
                int itemsInDrugAndAdditiveList = 0;
                int itemsInSolutionAndSyringe = 0;

                for (AnalysisSection section: mAnalysisSelection.getSections()) {
                    if (section.getSectionID() == ADD_DRUG_SECTION_ID) {
                        // Assigned rather than summed, so only the last drug section found counts.
                        itemsInDrugAndAdditiveList = section.getSelection().size();
                    } else if (section.getSectionID() == 3 || section.getSectionID() == 4) {
                        itemsInSolutionAndSyringe += section.getSelection().size();
                    }
                }

                //Update analysis label if 1 object is selected, or 'Analyze' message and no selection
                if (itemsInDrugAndAdditiveList == 0) {
                    btnAnalyze.setEnabled(false);
                    btnAnalyze.setText(getString(R.string.analyze));
                }
                else { //more than 0 items
                    btnAnalyze.setEnabled(true);

                    if (itemsInDrugAndAdditiveList == 1 && itemsInSolutionAndSyringe == 0) {
                        //Only 1 object is selected, show Compatibility message
                        btnAnalyze.setText(getString(R.string.view_compatibility));
                    }
                    else {
                        //More than 1 drug/additive, show Analyze message
                        btnAnalyze.setText(getString(R.string.analyze));
                    }
                }
            } else { //Interactions
                btnAnalyze.setEnabled(true);

                //Update analysis label if 1 object is selected, or 'Analyze' message and no selection
                if (mAnalysisSelection.numberOfItemsInAllSections() == 1) {
                    btnAnalyze.setText(getString(R.string.view_compatibility));
                }
                else { //0 or more than 1 objects in the list
                    btnAnalyze.setText(getString(R.string.analyze));
                }
            }
        } else {
            // An empty selection disables both buttons and resets the label, whatever the mode.
            btnAnalyze.setEnabled(false);
            clearAllButton.setEnabled(false);
            updateDividerColor(false);
            btnAnalyze.setText(getString(R.string.analyze));
        }
    }

    private void goToAnalysisPairFragment() {
        goToAnalysisPairFragment(null);
    }

    // The usage event is logged only when a first item is given; otherwise the no-argument
    // pair-list factory is used.
    private void goToAnalysisPairFragment(AnalysisItem pItemToSelectFirst) {
        if (pItemToSelectFirst != null) {
            mApplication.getLexiUsageManager().logUsage(LexiUsageEvents.interactSingleDrugAnalysisTapped(pItemToSelectFirst));
        }
        TrisselsPairListFragment mTrisselsPairListFragment = (pItemToSelectFirst == null) ? TrisselsPairListFragment.newInstance() :
                TrisselsPairListFragment.newInstance(pItemToSelectFirst);
        FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fTransaction.replace(R.id.FragmentContent, mTrisselsPairListFragment);
        fTransaction.addToBackStack(null);
        fTransaction.commit();
    }

    private class AnalysisListAdapter extends ArrayAdapter<InteractItem> {
        /**
         * Captures the item and its flattened position when a row is bound. Because row views are
         * recycled, the tag is rewritten on each getView and always names the row's current item.
         */
        private class AnalysisItemPositionHolder {
            public AnalysisItem item;
            public int position;

            AnalysisItemPositionHolder(AnalysisItem pItem, int pPosition) {
                item = pItem;
                position = pPosition;
            }
        }

        AnalysisListAdapter(Context pActivity, int pRowLayout) {
            super(pActivity, pRowLayout);
        }

        public View getView(final int pPosition,
                            final View pConvertView,
                            final ViewGroup pParent) {
            // The item is fetched by position from the shared selection, matching the count that
            // getCount reports.
            final AnalysisItem item = mAnalysisSelection.itemAtPosition(pPosition);
            final View resultView;

            // A recycled row is reused as is; the text and trash tag below are rewritten, so no
            // stale content remains.
            if (pConvertView == null) {
                // no view to reuse, so create it
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                resultView = inflater.inflate(R.layout.list_item_button_delete, nullView);
            } else {
                resultView = pConvertView;
            }

            TextView itemText = resultView.findViewById(R.id.tvItemText);

            //customize text display here
            if (item.getGenericId() == -1) {
                //it's from a site
                itemText.setText(
                        getString(R.string.ivcompat_atsite)
                                .replace("$1", item.getName())
                );
            }
            else if (item.getGenericId() == -2 || item.isSolution()) {
                //Solution
                if (IVCDatabase == 1504) {
                    itemText.setText(getString(R.string.ivcompat_solution) + ": " + item.getName());
                } else {
                    itemText.setText(
                            getString(R.string.ivcompat_insolution)
                                    .replace("$1", item.getName())
                    );
                }
            }
            else {
                itemText.setText(item.getName());
            }

            /*
            add tag to trash icon so we know what item and its position to remove later
            when we use our global listener below. This tag accounts for list scrolling.
             */
            ImageView trashIcon = (ImageView)resultView.findViewById(R.id.ivTrashIcon);
            trashIcon.setTag(new AnalysisItemPositionHolder(item, pPosition));

            // The listener reads the view's tag when clicked, not a captured variable, so it
            // removes whichever item the recycled row shows at that moment.
            trashIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pV) {
                    Object tag = pV.getTag();
                    if (!(tag instanceof  AnalysisItemPositionHolder)) {
                        Log.w("Medora", "view tag is not of type AnalysisItemPositionHolder! Ignoring event.");
                        return;
                    }

                    AnalysisItemPositionHolder trashObject = (AnalysisItemPositionHolder)tag;
                    //remove item from backing data structure
                    mAnalysisSelection.removeItem(trashObject.item, trashObject.position);

                    //update UI as needed
                    if (!(mAnalysisSelection.hasItems())) {
                        mNoItemTextView.setVisibility(View.VISIBLE);
                        if (!isInteract() && mNoItemImportantInfoTextView != null) {
                            mNoItemImportantInfoTextView.setVisibility(View.VISIBLE);
                        }
                        btnAnalyze.setEnabled(false);
                    }
                    //update any button states that may need to happen
                    updateButtonStates();
                    mListAdapter.notifyDataSetChanged();
                }
            });
            return resultView;
        }

        /**
         * The count comes from the selection, so notifyDataSetChanged after any change re-reads
         * the current size.
         */
        public int getCount() {
            return mAnalysisSelection.numberOfItemsInAllSections();
        }
    }
}
