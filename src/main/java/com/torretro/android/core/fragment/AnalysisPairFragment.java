/*
 * Shows the results of a drug analysis in one of two modes, interaction or IV compatibility,
 * chosen by the "analysis_key" argument. onCreate picks the mode's database and decodes the shared
 * severity icons, and onCreateView inflates a layout and starts a background thread that loads
 * drug pairs, drug-allergy pairs and duplicate therapies for the current selection, or only the
 * pairs of a single item. The loader copies each full list into a filtered list and posts a UI
 * refresh through mHandler. If the fragment is not yet added, the refresh is left in
 * updateListRunnable for onViewCreated to run. Searches rebuild the filtered lists from the full
 * ones, and printing renders the filtered lists to HTML in an off-screen WebView, then hands it to
 * the print service once the page has loaded.
 */
package com.torretro.android.core.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torretro.android.core.R;
import com.torretro.android.core.activity.MonographActivity;
import com.torretro.android.core.adapters.AnalysisAllergiesAdapter;
import com.torretro.android.core.adapters.DrugListAdapter;
import com.torretro.android.core.adapters.DuplicateTherapiesAdapter;
import com.torretro.android.core.dao.AnalysisDatabase;
import com.torretro.android.core.dao.IVCDatabase;
import com.torretro.android.core.html.HtmlTemplateInteractPrint;
import com.torretro.android.core.model.Document;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.analysis.AnalysisItem;
import com.torretro.android.core.model.analysis.AnalysisPair;
import com.torretro.android.core.model.analysis.AnalysisSelection;
import com.torretro.android.core.model.analysis.DrugAllergyPair;
import com.torretro.android.core.model.analysis.DupTherapiesItem;
import com.torretro.android.core.usage.LexiUsageEvents;
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.views.AppContextualMenu;

import java.util.ArrayList;
import java.util.List;

public class AnalysisPairFragment extends SearchFragment implements PrintRequestCallback {

    /**
     * Arguments key for the serialized AnalysisItem stored by the two-argument factory.
     */
    private static final String ANALYSIS_ITEM = "item";

    private AnalysisDatabase mDb;
    private LexiApplication mApplication;

    private WebView wvPrintHTML;
    private TextView dupTherapiesTv;
    private TextView tvNoResult;
    private RecyclerView drugsRv;
    private RecyclerView dupTherapiesRv;
    private RecyclerView allergyRv;

    private DrugListAdapter mListAdapter;
    private DuplicateTherapiesAdapter dupTherapiesAdapter;
    private AnalysisAllergiesAdapter mAllergyListAdapter;
    private ListFragmentOverflowMenu mOverflowPopup;
    private AppContextualMenu mAppContextualMenu;

    /**
     * Full results written by the loader thread; executeSearchQuery reads them and never changes
     * them.
     */
    private List<DrugAllergyPair> mAllergyPairList = new ArrayList<DrugAllergyPair>();
    private List<AnalysisPair> mPairList = new ArrayList<AnalysisPair>();
    private List<DupTherapiesItem> mDuplicateTherapiesList = new ArrayList<DupTherapiesItem>();

    /**
     * Filtered views of the full lists; the adapters, the headers and doPrint all read these.
     */
    private List<AnalysisPair> mFilteredPairList = new ArrayList<AnalysisPair>();
    private ArrayList<DupTherapiesItem> mFilteredDupTherapiesList = new ArrayList<DupTherapiesItem>();
    private List<DrugAllergyPair> mFilteredAllergyPairList = new ArrayList<DrugAllergyPair>();
    /**
     * Handler bound to the looper of the thread that builds the fragment; the setup methods post
     * list refreshes through it from the loader thread.
     */
    private Handler mHandler = new Handler();
    private Runnable geAnalysisPairRunnable;
    /**
     * Refresh left pending when loading finishes before the fragment is added; onViewCreated runs
     * it.
     */
    private Runnable updateListRunnable;

    private AnalysisSelection mAnalysisSelection;
    private AnalysisItem mSingleItem;

    private int mType;
    /**
     * -1 means no scroll position has been saved yet, so setDataSetToList does not restore one.
     */
    private int mSavedListPosition = -1;

    /**
     * Static so every instance shares the icons; extractBitmaps decodes each one only while it is
     * still null.
     */
    public static Bitmap sInteractLevelA, sInteractLevelB, sInteractLevelC, sInteractLevelD, sInteractLevelX,
            sIVCCompatible, sIVCConflict, sIVCIncompatible;

    /**
     * Stays null until the first search; once set, the loader reapplies it so reloaded results
     * stay filtered.
     */
    private String mLastSearchQuery = null;

    /**
     * Without an item, the loader queries the database for the whole application selection.
     */
    public static AnalysisPairFragment newInstance(int pType) {
        AnalysisPairFragment f = new AnalysisPairFragment();
        Bundle args = new Bundle();
        args.putInt("analysis_key", pType);
        f.setArguments(args);
        return f;
    }

    /**
     * With an item in interaction mode, the loader uses only that item's containing pairs instead
     * of querying the selection.
     */
    public static AnalysisPairFragment newInstance(int pType, AnalysisItem item) {
        AnalysisPairFragment f = new AnalysisPairFragment();
        Bundle args = new Bundle();
        args.putSerializable(ANALYSIS_ITEM, item);
        args.putInt("analysis_key", pType);
        f.setArguments(args);
        return f;
    }

    /**
     * The loader is built here so it already exists when onCreateView starts its thread.
     */
    public AnalysisPairFragment() {
        geAnalysisPairRunnable = getRunnableForAnalysisRequests();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setHasOptionsMenu(true);
        // Retaining the instance keeps the loaded lists, the pending runnable and the search query
        // across configuration changes.
        setRetainInstance(true);
        mApplication = (LexiApplication) getActivity().getApplication();
        mType = getArguments().getInt("analysis_key");
        // Also assigns mDb, which onCreateView reads for isExpired() and the loader uses for its
        // queries, so this call must come first.
        extractBitmaps();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        IVCDatabase ivc = ((LexiApplication) getActivity().getApplication()).getAccountManager().getIVCDatabase();
        int product_id = ivc != null ? ivc.getProductId() : 0;

        // In compatibility mode with product id 1504 the alternate layout is used and no adapters
        // are created; setDataSetToList then only hides the status text.
        if (!isInteract() && product_id == 1504) {
            v = inflater.inflate(R.layout.analysis_pair_trissels, null);
        } else {
            v = inflater.inflate(R.layout.analysis_pair, null);
            dupTherapiesTv = v.findViewById(R.id.dup_therapies_tv);
            tvNoResult = v.findViewById(R.id.tvNoResult);

            mAppContextualMenu = v.findViewById(R.id.app_contextual_menu);
            mAppContextualMenu.getOverFlowButton().setVisibility(View.VISIBLE);

            allergyRv = v.findViewById(R.id.allergies_interactions_list);
            dupTherapiesRv = v.findViewById(R.id.dupTherapiesRv);
            drugsRv = v.findViewById(R.id.new_list_rv);

            setupDupTherapiesView();

            // The popup's print entry calls back into doPrint.
            mOverflowPopup = new ListFragmentOverflowMenu(getContext(), mAppContextualMenu.getOverFlowButton());
            mOverflowPopup.setCallbackForPrint(this);

            setupDataLists();
        }

        tvStatusText = (TextView) v.findViewById(R.id.new_empty);
        tvStatusText.setText(getResources().getString(R.string.loading_indicator));
        tvStatusText.setVisibility(View.VISIBLE);

        // An expired database replaces the content with the expired view, and no loading thread is
        // started.
        if (mDb.isExpired()) {
            return addExpiredView(v, inflater, mDb.getTitle());
        }


        if (isInteract()) {
            Bundle b = getArguments();
            mAnalysisSelection = mApplication.getInteractAnalysisSelection();
            // The item is null when the fragment came from the one-argument factory, so the
            // database is attached only when one exists.
            this.mSingleItem = (AnalysisItem) b.get(ANALYSIS_ITEM);
            if (mSingleItem != null) {
                mSingleItem.setDb(mDb);
            }
        } else {
            TextView ivc_copyrightview = (TextView) v.findViewById(R.id.ivc_copyrightview_results);
            if (product_id == 200) {
                ivc_copyrightview.setVisibility(View.VISIBLE);
            } else {
                ivc_copyrightview.setVisibility(View.GONE);
            }
            mAnalysisSelection = mApplication.getAnalysisSelection();
            // When section 1, 3 or 4 of the selection holds entries, a red warning is inserted as
            // the first child of the layout.
            if (mAnalysisSelection.countForSection(1) > 0 || mAnalysisSelection.countForSection(3) > 0
                    || mAnalysisSelection.countForSection(4) > 0) {
                LinearLayout ivclayout = (LinearLayout) v.findViewById(R.id.LinearLayout01);
                TextView warningText = new TextView(getActivity());
                warningText.setText(getResources().getString(R.string.ivc_filter_warning));
                warningText.setTextColor(Color.RED);
                warningText.setGravity(Gravity.CENTER);
                ivclayout.addView(warningText, 0);
            }
        }
        setSearchViewHint(getString(R.string.hint_search_interactions));
        // Queries run off the main thread; their results reach the views only through
        // runOnUiThread or mHandler.
        Thread loadData = new Thread(this.geAnalysisPairRunnable);
        loadData.start();
        return v;
    }

    private void setupDataLists() {
        // Each click handler returns true to report the tap as handled.
        mListAdapter = new DrugListAdapter(document -> {
            return onDrugClicked(document);
        }, isInteract());

        mAllergyListAdapter = new AnalysisAllergiesAdapter(document -> {
            return onAllergyClicked(document);
        }, isInteract());

        drugsRv.setAdapter(mListAdapter);
        allergyRv.setAdapter(mAllergyListAdapter);

    }

    private boolean onAllergyClicked(Document document) {
        long time = System.currentTimeMillis();
        // A row whose drug name equals the unable-to-analyze string is swallowed without opening a
        // monograph.
        if (((DrugAllergyPair) document).getAnanlysisDrug().getName().equalsIgnoreCase(getString(R.string.unable_to_analyze))) {
            return true;
        }

        // The document is stored under this timestamp, and the same timestamp is passed to the
        // monograph activity so it can look it up.
        ActivityUtils.setSelectedDocument(requireActivity(), time, document);
        startActivity(MonographActivity.intentWithBundle(getActivity(), time, ""));
        return true;
    }

    private void setupDupTherapiesView() {
        dupTherapiesAdapter = new DuplicateTherapiesAdapter();
        dupTherapiesRv.setAdapter(dupTherapiesAdapter);
    }

    /**
     * Type 1 is the interaction analysis, anything else is IV compatibility.
     */
    private boolean isInteract() {
        return mType == AnalysisFragment.INTERACT_KEY;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.mSingleItem != null) {
            getActivity().setTitle(mSingleItem.getName());
        } else {
            getActivity().setTitle(getTitle());
        }
    }

    private String getTitle() {
        return isInteract() ? getResources().getString(R.string.interactions_title) : getResources().getString(R.string.compatibility_title);

    }

    @Override
    public void onPause() {
        // Saved here and restored by setDataSetToList after the next refresh.
        mSavedListPosition = getListView().getFirstVisiblePosition();
        super.onPause();
    }

    /**
     * Pick the database for the analysis type and decode its level icons
     */
    private void extractBitmaps() {
        // Assign the database based on type
        if (isInteract()) {
            // Interaction mode uses one icon for each of the levels A, B, C, D and X.
            mDb = mApplication.getAccountManager().getInteractDatabase();
            if (sInteractLevelA == null)
                sInteractLevelA = BitmapFactory.decodeResource(getResources(), R.drawable.a_interaction);
            if (sInteractLevelB == null)
                sInteractLevelB = BitmapFactory.decodeResource(getResources(), R.drawable.b_interaction);
            if (sInteractLevelC == null)
                sInteractLevelC = BitmapFactory.decodeResource(getResources(), R.drawable.c_interaction);
            if (sInteractLevelD == null)
                sInteractLevelD = BitmapFactory.decodeResource(getResources(), R.drawable.d_interaction);
            if (sInteractLevelX == null)
                sInteractLevelX = BitmapFactory.decodeResource(getResources(), R.drawable.x_interaction);
        } else {
            // Compatibility mode uses three icons: compatible, conflict and incompatible.
            mDb = mApplication.getAccountManager().getIVCDatabase();
            if (sIVCCompatible == null)
                sIVCCompatible = BitmapFactory.decodeResource(getResources(), R.drawable.ivc_compatible);
            if (sIVCConflict == null)
                sIVCConflict = BitmapFactory.decodeResource(getResources(), R.drawable.ivc_conflict);
            if (sIVCIncompatible == null)
                sIVCIncompatible = BitmapFactory.decodeResource(getResources(), R.drawable.ivc_incompatible);
        }
    }

    private boolean onDrugClicked(Document document) {
        Long time = System.currentTimeMillis();
        mApplication.getLexiUsageManager().logUsage(LexiUsageEvents.interactMonoTapped(document));
        ActivityUtils.setSelectedDocument(getActivity(), time, document);
        startActivity(MonographActivity.intentWithBundle(getActivity(), time, ""));
        return true;
    }


    @Override
    public void doPrint() {
        HtmlTemplateInteractPrint htmlTemplate = new HtmlTemplateInteractPrint(getResources());
        htmlTemplate.setDrugList(mAnalysisSelection.getSections());
        // Allergy pairs are printed together with drug pairs only when some remain after
        // filtering; otherwise only drug pairs are printed. An active search therefore narrows the
        // printout too.
        if (mFilteredAllergyPairList.size() > 0) {
            htmlTemplate.setAllItems(mFilteredAllergyPairList, mFilteredPairList);
        } else {
            htmlTemplate.setItems(mFilteredPairList);
        }
        // Held in a field because onPageFinished builds the print adapter from this same WebView.
        wvPrintHTML = new WebView(getActivity());
        wvPrintHTML.setWebViewClient(new AnalysisPairPrintWebClient());
        wvPrintHTML.setWebChromeClient(new WebChromeClient());
        wvPrintHTML.loadData(htmlTemplate.getTemplate(), "text/html; charset=UTF-8", null);
    }

    class AnalysisPairPrintWebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // The job name is the app name followed by " Interact" in both modes.
            String jobName = AnalysisPairFragment.this.getString(R.string.app_name) + " Interact";
            PrintDocumentAdapter pda = wvPrintHTML.createPrintDocumentAdapter(jobName);
            PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
            printManager.print(jobName, pda, new PrintAttributes.Builder().build());
        }
    }

    @Override
    public boolean executeSearchQuery(String pFilterQuery) {
        // Stored so that a later reload can reapply the same filter.
        mLastSearchQuery = pFilterQuery;
        mFilteredPairList.clear();
        mFilteredAllergyPairList.clear();
        mFilteredDupTherapiesList.clear();

        // A pair matches when either drug name contains the query, ignoring case; for example,
        // "war" keeps a pair with "Warfarin". An empty query keeps every pair, because every
        // string contains "".
        for (AnalysisPair analysisPair : mPairList) {
            if (analysisPair.getInteractingItem().getName().toLowerCase().contains(pFilterQuery.toLowerCase())
                    || analysisPair.getBaseItem().getName().toLowerCase().contains(pFilterQuery.toLowerCase())) {
                mFilteredPairList.add(analysisPair);
            }
        }

        for (DrugAllergyPair pair : mAllergyPairList) {
            if (pair.getAnanlysisDrug().getName().toLowerCase().contains(pFilterQuery.toLowerCase())
                    || pair.getAllergy().getName().toLowerCase().contains(pFilterQuery.toLowerCase())) {
                mFilteredAllergyPairList.add(pair);
            }
        }

        // Duplicate therapies are matched only on their description.
        for (DupTherapiesItem duptherapy : mDuplicateTherapiesList) {
            if (duptherapy.getDescription().toLowerCase().contains(pFilterQuery.toLowerCase())) {
                mFilteredDupTherapiesList.add(duptherapy);
            }
        }

        setDataSetToList();
        return true;
    }

    private void setDupTherapiesData() {
        // The header is hidden when no duplicate therapies remain after filtering.
        if (mFilteredDupTherapiesList.size() == 0) {
            dupTherapiesTv.setVisibility(View.GONE);
        } else {
            dupTherapiesTv.setVisibility(View.VISIBLE);
        }
        dupTherapiesAdapter.refreshData(mFilteredDupTherapiesList);

    }

    private void setDataSetToList() {
        // The adapter is null only in the alternate layout, where there are no lists to fill.
        if (mListAdapter == null) {
            tvStatusText.setVisibility(View.GONE);
            return;
        }
        mListAdapter.refreshData(mFilteredPairList);
        (mAllergyListAdapter).refreshData(mFilteredAllergyPairList);
        setDupTherapiesData();
        if (mSavedListPosition != -1) {
            getListView().setSelection(mSavedListPosition);
        }
        tvNoResult.setVisibility(View.GONE);

        // The section headers are looked up in the activity's view tree, and each is shown only
        // while its filtered list is non-empty.
        if (mFilteredPairList.size() > 0) {
            getActivity().findViewById(R.id.tvDrugInteractions).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.tvDrugInteractions).setVisibility(View.GONE);
        }

        if (mFilteredAllergyPairList.size() > 0) {
            getActivity().findViewById(R.id.tvAllergiesInteractions).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.tvAllergiesInteractions).setVisibility(View.GONE);
        }

        mAppContextualMenu.setOverflowVisibility(true);
        // Hiding the status text is posted to the UI thread.
        getActivity().runOnUiThread(() -> {
            tvStatusText.setVisibility(View.GONE);
        });
    }

    private void showNoInteractions() {
        if (tvNoResult != null) {
            tvNoResult.setVisibility(View.VISIBLE);
        }
        tvStatusText.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs the refresh the loader could not post because the fragment was not yet added; the
        // field is null when the refresh was already posted.
        if (updateListRunnable != null) {
            updateListRunnable.run();
        }
    }

    private Runnable getRunnableForAnalysisRequests() {
        return () -> {
            // For a single item, only drug pairs are loaded, and the allergy and duplicate lists
            // keep their current contents.
            if (mSingleItem != null) {
                mPairList = mSingleItem.getContainingPairs();
            } else {
                mPairList = mDb.getPairsForSelection(mAnalysisSelection);
                mAllergyPairList = mDb.getPairsForDrugAllergySelection(mAnalysisSelection);
                mDuplicateTherapiesList = mDb.getDuplicateTherapiesForSelection(mAnalysisSelection);
            }
            // Copies are made so that filtering never alters the full lists.
            mFilteredPairList = new ArrayList<>(mPairList);
            mFilteredAllergyPairList = new ArrayList<DrugAllergyPair>(mAllergyPairList);
            mFilteredDupTherapiesList = new ArrayList<>(mDuplicateTherapiesList);

            // When all three lists are empty, only the no-result message is shown.
            if (mPairList.size() == 0 && mAllergyPairList.size() == 0 && mDuplicateTherapiesList.size() == 0) {
                //run on main thread
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        showNoInteractions();
                    });
                }
            } else {
                // Each setup method overwrites updateListRunnable, so when the fragment is not
                // added, only the refresh of the last non-empty list in this order is kept. The
                // drugs refresh also fills the other two lists through setDataSetToList.
                setupAllergiesList();
                setupDupTherapiesList();
                setupDrugsList();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        tvStatusText.setVisibility(View.GONE);
                    });
                }
            }
        };
    }

    private void setupDupTherapiesList() {
        // An empty list leaves no pending refresh behind.
        if (mDuplicateTherapiesList.size() == 0)
            return;
        updateListRunnable = () -> {
            dupTherapiesAdapter.refreshData(mFilteredDupTherapiesList);
            dupTherapiesTv.setVisibility(View.VISIBLE);
        };
        // Posts at once when attached and clears the field; otherwise the refresh waits in the
        // field for onViewCreated.
        if (isAdded() && !isDetached()) {
            mHandler.post(updateListRunnable);
            updateListRunnable = null;
        }
    }

    private void setupDrugsList() {
        if (mPairList.size() == 0)
            return;
        // Reapplies the last search so that the reloaded lists respect the active filter.
        updateListRunnable = () -> {
            if (mLastSearchQuery != null) {
                executeSearchQuery(mLastSearchQuery);
            } else {
                setDataSetToList();
            }
        };
        if (isAdded() && !isDetached()) {
            mHandler.post(updateListRunnable);
            updateListRunnable = null;
        }
    }

    private void setupAllergiesList() {
        if (mAllergyPairList.size() == 0)
            return;
        updateListRunnable = () -> {
            if (mLastSearchQuery != null) {
                executeSearchQuery(mLastSearchQuery);
            } else {
                setDataSetToList();
            }
        };
        if (isAdded() && !isDetached()) {
            mHandler.post(updateListRunnable);
            updateListRunnable = null;
        }
    }


}
