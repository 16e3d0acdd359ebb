/*
 * Lets the user build a selection of drugs and allergies, kept in the application-wide interact
 * analysis selection, and then analyze it, compare it, or add to it through other fragments.
 * onCreate fetches the shared selection. onCreateView wires the buttons, the overflow menu and two
 * adapters. Those adapters read counts and rows straight from mAnalysisSelection and recompute the
 * button states as rows render. onResume re-reads the selection through updateUI, toggles the
 * headers and empty-state text, and may start analysis when the host intent asks for it. mType,
 * taken from the arguments, chooses between interact and IV Compat behavior.
 */
package com.torretro.android.core.fragment.interact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torretro.android.core.R;
import com.torretro.android.core.activity.MonographActivity;
import com.torretro.android.core.fragment.AnalysisDrugListFragment;
import com.torretro.android.core.fragment.AnalysisPairFragment;
import com.torretro.android.core.fragment.ListFragmentOverflowMenu;
import com.torretro.android.core.fragment.MenuListFragment;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.analysis.AllergyItem;
import com.torretro.android.core.model.analysis.AnalysisItem;
import com.torretro.android.core.model.analysis.AnalysisSection;
import com.torretro.android.core.model.analysis.AnalysisSelection;
import com.torretro.android.core.model.analysis.IVCDrugDocument;
import com.torretro.android.core.model.analysis.InteractItem;
import com.torretro.android.core.usage.LexiUsageConstants;
import com.torretro.android.core.usage.LexiUsageEvents;
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.utils.DialogUtils;
import com.torretro.android.core.utils.Log;
import com.torretro.android.core.views.AppContextualMenu;
import com.torretro.android.core.views.BaseLexiDialog;
import com.wk.usage.models.Usage;

import java.util.ArrayList;
import java.util.List;

/**
 * Navigation out of this fragment replaces the FragmentContent container of the host activity and
 * adds a back-stack entry, so Back returns here and onResume refreshes the lists.
 */
public class InteractAnalysisFragment extends MenuListFragment {

	/**
	 * Stored under ANALYSIS_KEY by newInstance; isInteract compares mType with this value, so any
	 * other key takes the IV Compat paths.
	 */
	public static final int INTERACT_KEY = 1;
	public static final int IVCOMPAT_KEY = 2;
	public static final String ANALYSIS_KEY = "analysis_key";
	public static final String ANALYSIS_SECTION_INDEX_KEY = "analysis_section_index_key";

	protected TextView btnAdd;
	protected ImageView btnMore;
	private TextView btnClearAll;
	private TextView tvDrugs;
	private TextView tvAllergies;
	private TextView mNoItemTextView;
	private TextView btnAddAllergies;
	private Button btnAnalyze;
	private TextView restoreSelectionText;
	private ImageView restoreSelectionIcon;
	private View divider;

	/**
	 * Reference into application state rather than a copy; updateUI reassigns it so both adapters
	 * and all handlers work on the object the application currently returns.
	 */
	private AnalysisSelection mAnalysisSelection;
	private AnalysisListAdapter mListAdapter;
	private AllergyListAdapter mAllergyListAdapter;
	private LexiApplication mApplication;
	private int mType;

	/**
	 * A typed null root for inflate, so layouts are inflated without attaching them to a parent.
	 */
	final ViewGroup nullView = null;
	private AppContextualMenu mAppContextualMenu;
	private ListFragmentOverflowMenu mOverflowPopup;

	/**
	 * Set by the host; onDetach clears this and the alert listing listener, so the host must set
	 * them again after a new attach.
	 */
	public InteractAlertList.GoToInteractAlertMonographActivity mGoToInteractAlertMonographActivity;
	/**
	 * Read from the IVC database on each IV Compat analyze and otherwise left at 0; it is compared
	 * with 200 when analyzing and with 1504 when labelling rows and when navigating to the pair
	 * fragment.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private int ivcProductId;

	/**
	 * The Compare button calls this without a null check, so the host must set it before Compare
	 * can be tapped.
	 */
	public GoToAlertListingListener mGoToAlertListingListener;

	public interface GoToAlertListingListener {
		void onGoToAlertListingListener(ArrayList<Integer> globalIds);
	}

	/**
	 * The key goes into the arguments because onAttach reads mType from there; building the
	 * fragment another way leaves getArguments() null.
	 */
	public static InteractAnalysisFragment newInstance(int analysisKey) {
		InteractAnalysisFragment frag = new InteractAnalysisFragment();

		Bundle args = new Bundle();
		args.putInt(ANALYSIS_KEY, analysisKey);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps mType, the adapters' selection reference and ivcProductId
		// across configuration changes.
		setRetainInstance(true);

		// The selection comes from the Application object, so drugs chosen in other fragments show
		// up here on return.
		mApplication = (LexiApplication) getActivity().getApplication();
		mAnalysisSelection = mApplication.getInteractAnalysisSelection();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate and onCreateView, so mType is ready for every later check.
		mType = getArguments().getInt(ANALYSIS_KEY);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops both host callbacks so the detached fragment holds none of them.
		mGoToAlertListingListener = null;
		mGoToInteractAlertMonographActivity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		// Inflated with a null root; the view is attached by the fragment framework after it is
		// returned.
		View v = inflater.inflate(R.layout.analysis_interact, nullView);
		btnAdd = v.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(clicked -> showDrugsOrAllergies(false));
		btnAdd.setTag(0);

		btnAddAllergies = v.findViewById(R.id.btnAddAllergies);
		btnAddAllergies.setTag(0);
		btnAddAllergies.setOnClickListener(clicked -> showDrugsOrAllergies(true));

		mNoItemTextView = v.findViewById(R.id.tvNoItemAnalysis);
		mNoItemTextView.setText(getResources().getString(R.string.add_interact_instructions));

		// create list for drug items.
		mListAdapter = new AnalysisListAdapter(getActivity(), R.layout.analysis_select_row);
		// Binds the drug adapter to the fragment's own list, whose positions onListItemClick
		// passes to itemAtPosition.
		setListAdapter(mListAdapter);

		// create list for allergies.
		ListView mAllergiesList = v.findViewById(R.id.allergies_list);
		mAllergyListAdapter = new AllergyListAdapter(getActivity(), R.layout.analysis_select_row);
		mAllergiesList.setAdapter(mAllergyListAdapter);

		// setup analyze and clear buttons
		btnAnalyze = v.findViewById(R.id.btnAnalyze);
		restoreSelectionText = v.findViewById(R.id.restoreSelectionText);
		restoreSelectionIcon = v.findViewById(R.id.restoreSelectionIcon);
		btnAnalyze.setOnClickListener(btnAnalysisAnalyzeOnClick);
		btnClearAll = v.findViewById(R.id.btnClearAll);
		btnClearAll.setOnClickListener(clicked -> clearSelection());
		// Compare opens the saved drug-to-drug comparisons for the selected drugs (the host's alert listing).
		v.findViewById(R.id.btnCompare).setOnClickListener(clicked -> mGoToAlertListingListener.onGoToAlertListingListener(getGlobalIdsForCurrentSelection()));

		divider = v.findViewById(R.id.divider);

		// Sets the initial enabled states from the current selection before the first onResume
		// runs.
		updateAnalyzeButtonState();
		updateClearButtonState();
		setupRestoreSelectionsUI();

		// retrieve ref to the app contextual menu and set it up
		mAppContextualMenu = v.findViewById(R.id.app_contextual_menu);
		mOverflowPopup = new ListFragmentOverflowMenu(getContext(), mAppContextualMenu.getOverFlowButton());
		// Both menu items reuse the same path as the Add buttons; the listener returns true so the
		// click counts as handled.
		mOverflowPopup.setOnMenuItemClickListener(item -> {
			if (R.id.menu_item_add_drugs == item.getItemId()) {
				showDrugsOrAllergies(false);
			} else if (R.id.menu_item_add_allergies == item.getItemId()) {
				showDrugsOrAllergies(true);
			}

			return true;
		});

		return v;
	}

	private void setupRestoreSelectionsUI() {

		// Restore is offered only when a saved temp selection exists and its first drug section or
		// first allergy section has items, e.g. no saved drugs but one allergy still enables it;
		// only index 0 of each list is checked, so each list must hold at least one section.
		boolean areValuesValid = mApplication.tempInteractAnalysisSelection != null && (
				!mApplication.tempInteractAnalysisSelection.getSections().get(0).getSelection().isEmpty() ||
						!mApplication.tempInteractAnalysisSelection.getAllergySections().get(0).getSelection().isEmpty()
		);
		setRestoreSelectionUI(areValuesValid);

		restoreSelectionText.setOnClickListener(view -> {
			if (mApplication.tempInteractAnalysisSelection != null) {
				// Copies the saved sections back into the application's selection, updateUI then
				// re-reads it, and the link is disabled until setupRestoreSelectionsUI evaluates
				// it again.
				mApplication.restoreInteractSelections(mApplication.tempInteractAnalysisSelection.getSections(),
						mApplication.tempInteractAnalysisSelection.getAllergySections());
				updateUI();
				setRestoreSelectionUI(false);
			}
		});

		restoreSelectionIcon.setOnClickListener(view -> {
			// The info icon only shows a dialog explaining what restoring does; it does not
			// restore anything.
			BaseLexiDialog baseLexiDialog = BaseLexiDialog.Companion.newInstance(getString(R.string.restore_previous_selections),
					getString(R.string.by_selecting_this_option_we_will_repopulate_your_drug_allergy_selections_from_your_last_interactions_session),
					getString(R.string.ok_button_text), true, Gravity.START, null);

			baseLexiDialog.show(getActivity().getSupportFragmentManager(), "restore_selections");
		});

	}

	/**
	 * Enabled state and color change together so a disabled restore link also looks inactive.
	 */
	private void setRestoreSelectionUI(boolean areValuesValid) {
		restoreSelectionText.setEnabled(areValuesValid);
		int color = ContextCompat.getColor(getContext(),
				areValuesValid ? R.color.colorPrimary : R.color.dark_grey_text);
		restoreSelectionText.setTextColor(color);
	}

	private void updateClearButtonState() {
		// Drugs and allergies are counted together, e.g. 0 drugs and 1 allergy still enables
		// Clear.
		boolean hasItems = mAnalysisSelection.numberOfItemsInAllSections() + mAnalysisSelection
				.numberOfItemsInAllAllergySections() > 0;
		btnClearAll.setEnabled(hasItems);
		updateDividerColor(hasItems);
	}

	private void updateDividerColor(boolean hasItems) {

		// Returns early when the layout has no divider view.
		if (divider == null) {
			return;
		}

		// Inverse of the item state: transparent when items exist and the default divider color
		// when the lists are empty.
		int defaultColor = ContextCompat.getColor(
				getContext(),
				hasItems
						? android.R.color.transparent
						: R.color.default_divider_color
		);

		divider.setBackgroundColor(defaultColor);
	}

	private void updateAnalyzeButtonState() {
		// The count includes allergies, so Analyze is enabled by allergies alone, though interact
		// analysis only navigates when at least one drug is selected.
		int selectedItemCount = mAnalysisSelection.numberOfItemsInAllSections() +
				mAnalysisSelection.numberOfItemsInAllAllergySections();
		btnAnalyze.setEnabled(selectedItemCount > 0);
	}

	private boolean isInteract() {
		return mType == INTERACT_KEY;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-evaluated on every resume so the restore link reflects changes made to the temp
		// selection while other screens were shown.
		setupRestoreSelectionsUI();

		updateUI();
	}

	private void updateUI() {
		
		// Re-fetched rather than kept, so a selection restored or replaced by the application is
		// the one displayed.
		mAnalysisSelection = mApplication.getInteractAnalysisSelection();
		Activity activity = getActivity();
		activity.setTitle(getResources().getString(R.string.interact_title));
		if (mAnalysisSelection.hasItems()) {
			if (mAnalysisSelection.hasDrugs()) {
				// show "drugs" title
				tvDrugs = activity.findViewById(R.id.tvDrugs);
				tvDrugs.setVisibility(View.VISIBLE);
			}
			if (mAnalysisSelection.hasAllergies()) {
				// show "allergies" title
				tvAllergies = activity.findViewById(R.id.tvAllergies);
				tvAllergies.setVisibility(View.VISIBLE);
			}
			activity.findViewById(R.id.tvNoItemAnalysis).setVisibility(View.GONE);
			// The extra empty-state text exists only for IV Compat, so interact mode never touches
			// it.
			if (!isInteract()) { // Only do this for IVCompat
				activity.findViewById(R.id.tvNoItemImportantInfoAnalysis).setVisibility(View.GONE);
			}

		} else {
			activity.findViewById(R.id.tvDrugs).setVisibility(View.GONE);
			activity.findViewById(R.id.tvAllergies).setVisibility(View.GONE);
			activity.findViewById(R.id.tvNoItemAnalysis).setVisibility(View.VISIBLE);
			if (!isInteract()) { // Only do this for IVCompat
				activity.findViewById(R.id.tvNoItemImportantInfoAnalysis).setVisibility(View.VISIBLE);
			}
		}

		mListAdapter.notifyDataSetChanged();
		mAllergyListAdapter.notifyDataSetChanged();

		Intent intent = getActivity().getIntent();
		// The extra is removed before the simulated click so later resumes do not run the analysis
		// again.
		if (intent.getBooleanExtra("open_results", false)) {
			getActivity().getIntent().removeExtra("open_results");
			btnAnalysisAnalyzeOnClick.onClick(btnAnalyze);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Maps the flat list position onto an item across all drug sections.
		AnalysisItem touchedItem = mAnalysisSelection.itemAtPosition(position);

		// only click on item when it has no siblings and does not show "delete" icon.
		// Otherwise, stop.
		for (AnalysisSection analysisSection : mAnalysisSelection.getSections()) {
			List<AnalysisItem> selection = analysisSection.getSelection();
			for (AnalysisItem analysisItem : selection) {
				if (!analysisItem.isSelected()) {
					if (analysisItem != touchedItem) {

						analysisItem.setSelected(true);
						mListAdapter.notifyDataSetChanged();

						return;
					}
				}
			}
		}

		// Navigation happens only after every other item is selected and the tapped item is
		// selected too.
		if (touchedItem != null && touchedItem.isSelected()) {
			goToAnalysisPairFragment(touchedItem);
		}

	}

	/**
	 * Resets the views directly instead of through updateUI, because emptied lists render no rows
	 * and so the adapters never recompute the button states; the return value is true in every
	 * case.
	 */
	public boolean clearSelection() {
		// empty selection.
		mAnalysisSelection.clear();

		// restore UI
		mNoItemTextView.setVisibility(View.VISIBLE);
		mListAdapter.notifyDataSetChanged();
		mAllergyListAdapter.notifyDataSetChanged();
		btnAnalyze.setEnabled(false);
		btnClearAll.setEnabled(false);
		updateDividerColor(false);

		if (tvDrugs != null) {
			tvDrugs.setVisibility(View.GONE);
		}

		if (tvAllergies != null) {
			tvAllergies.setVisibility(View.GONE);
		}

		return true;
	}

	/**
	 * Returns an ArrayList of the global drug ids for the drugs selected in the current
	 * interact selection.
	 */
	private ArrayList<Integer> getGlobalIdsForCurrentSelection() {

		// Allergies are not included; only drug sections are read.
		ArrayList<Integer> globalIds;

		if (!mAnalysisSelection.hasItems()) {
			globalIds = new ArrayList<>();
		} else {

			// Build the list of generic ids from the selected drugs.
			// Some of the drugs do not have valid generic ids. Their IDs will be -1
			// or -2.  Those
			// will be skipped.
			List<Integer> genericIds = new ArrayList<>();
			for (AnalysisSection analysisSection : mAnalysisSelection.getSections()) {
				List<AnalysisItem> analysisItems = analysisSection.getSelection();
				for (AnalysisItem analysisItem : analysisItems) {
					int genericId = analysisItem.getGenericId();
					// Negative ids are skipped, e.g. generic ids 12, -1 and 40 produce the lookup
					// list [12, 40].
					if (genericId >= 0) {
						genericIds.add(genericId);
					}
				}
			}

			// Look up the global ids matching the generic ids.
			globalIds = mApplication.getAccountManager().getInteractDatabase()
					.getGlobalIdForGenericIds(genericIds);
		}

		return globalIds;
	}

	/**
	 * Also invoked directly from updateUI for the open_results intent extra, with btnAnalyze as
	 * the view.
	 */
	private View.OnClickListener btnAnalysisAnalyzeOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (isInteract()) {

				// track that Interact - Analyze button was tapped
				mApplication.getLexiUsageManager().logUsage(LexiUsageEvents.interactAnalyzeTapped());

				// Only drug sections are counted, so a selection holding only allergies logs the
				// tap but does not navigate.
				if (mAnalysisSelection.numberOfItemsInAllSections() >= 1) {
					goToAnalysisPairFragment();
				}
			} else {
				// track that IV Compat - Analyze button was tapped
				mApplication.getLexiUsageManager().logUsage(LexiUsageEvents.IVCAnalyzeTapped());

				// Only section 0 is counted for IV Compat; the product id read next decides
				// between a direct monograph and pair analysis.
				int selectionSize = mAnalysisSelection.countForSection(0);
				ivcProductId = mApplication.getAccountManager().getIVCDatabase().getProductId();

				if (ivcProductId == 200) {

					if (selectionSize >= 1) {
						// With a single drug the results open directly as a monograph, and with
						// two or more drugs the pair fragment is used.
						if (selectionSize == 1) {
							// Show the results
							AnalysisSection osms = null;
							AnalysisSection compats = null;
							AnalysisSection incompats = null;

							// Sections are picked by id 0, 1 and 3; a missing section leaves its
							// variable null and passes null into the document.
							for (AnalysisSection as : mAnalysisSelection.getSections()) {
								if (as.getSectionID() == 0) {
									osms = as;
								} else if (as.getSectionID() == 1) {
									compats = as;
								} else if (as.getSectionID() == 3) {
									incompats = as;
								}
							}

							// The current time serves as the key under which the document is
							// stored, and the same id goes into the monograph intent.
							Long docID = System.currentTimeMillis();
							IVCDrugDocument doc = new IVCDrugDocument(osms != null ? osms.getSelection().get(0) : null,
								2, compats != null ? compats.getSelection() : null,
								incompats != null ? incompats.getSelection() : null);
							ActivityUtils.setSelectedDocument(getActivity(), docID, doc);
							Intent intent = MonographActivity.intentWithBundle(getActivity(), docID, "");
							startActivity(intent);

						} else {
							// Analyze with a pair of drugs
							goToAnalysisPairFragment();
						}
					}
				} else {
					// Original IV Compat behavior
					if (selectionSize > 0) {
						// Analyze with a pair of drugs
						goToAnalysisPairFragment();
					}
				}

			}

		}
	};

	/**
	 * Private inner class to implement ArrayAdapter
	 */
	private class AnalysisListAdapter extends ArrayAdapter<InteractItem> {

		/**
		 * getCount and getView read from the selection, so ArrayAdapter's own item list stays
		 * empty and unused.
		 */
		AnalysisListAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public int getCount() {
			return mAnalysisSelection.numberOfItemsInAllSections();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AnalysisItem item = mAnalysisSelection.itemAtPosition(position);

			View view;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
						Activity.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_button_delete_arrow, nullView);
			} else {
				view = convertView;
			}

			TextView itemTextView = view.findViewById(R.id.tvItemText);
			// Label by generic id: -1 fills the site template, -2 or a solution uses a solution
			// label whose format depends on ivcProductId being 1504, and any other id shows the
			// plain name.
			if (item.getGenericId() == -1) {
				String ivsite = getString(R.string.ivcompat_atsite);
				// The template holds "$1", which is replaced by the drug name.
				itemTextView.setText(ivsite.replace("$1", item.getName()));
			} else if (item.getGenericId() == -2 ||
					item.isSolution()) {
				if (ivcProductId == 1504) {
					itemTextView.setText(getString(R.string.ivcompat_solution) + ": " + item.getName());
				} else {
					String insolution = getString(R.string.ivcompat_insolution);
					itemTextView.setText(insolution.replace("$1", item.getName()));
				}
			} else {
				itemTextView.setText(item.getName());
			}

			ImageView trashIconImage = view.findViewById(R.id.ivTrashIcon);
			// The tag pairs the row's item with its position at bind time, and recycled views are
			// re-tagged, so the delete handler removes the row that is currently shown.
			trashIconImage.setTag(new AnalysisItemPositionHolder(item, position));
			trashIconImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Object tag = v.getTag();
					if (!(tag instanceof AnalysisItemPositionHolder)) {
						Log.w("Lexicomp", "view tag is not of type AnalysisItemPositionHolder! Ignoring event.");
						return;
					}

					AnalysisItemPositionHolder altag = (AnalysisItemPositionHolder) tag;
					// Removes by both item and position, then updates empty-state text, Analyze
					// and the drugs header before the list refreshes.
					mAnalysisSelection.removeItem(altag.item, altag.position);

					if (!mAnalysisSelection.hasItems()) {
						mNoItemTextView.setVisibility(View.VISIBLE);
						btnAnalyze.setEnabled(false);
					}

					if (!mAnalysisSelection.hasDrugs()) {
						getActivity().findViewById(R.id.tvDrugs).setVisibility(View.GONE);
					}

					mListAdapter.notifyDataSetChanged();
				}
			});

			// Recomputed on each row render so button states follow the selection whenever the
			// list redraws; this cannot cover an empty list, which the delete and clear handlers
			// handle themselves.
			updateAnalyzeButtonState();
			updateClearButtonState();

			return view;
		}

	}

	/**
	 * Holder stored as a view tag so one listener can recover the row's item and position.
	 */
	private static class AnalysisItemPositionHolder {

		public AnalysisItem item;
		public int position;

		AnalysisItemPositionHolder(AnalysisItem i, int p) {
			item = i;
			position = p;
		}
	}

	/**
	 * Same pattern as the drug adapter, backed by the allergy sections and using a row layout
	 * without the arrow.
	 */
	private class AllergyListAdapter extends ArrayAdapter<InteractItem> {

		AllergyListAdapter(Context context, int resource) {
			super(context, resource);
		}

		@Override
		public int getCount() {
			return mAnalysisSelection.numberOfItemsInAllAllergySections();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AllergyItem item = mAnalysisSelection.allergyItemAtPosition(position);

			View view;

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
						Activity.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_button_delete, nullView);
			} else {
				view = convertView;
			}

			TextView itemTextView = view.findViewById(R.id.tvItemText);
			itemTextView.setText(item.getName());

			ImageView trashIconImage = view.findViewById(R.id.ivTrashIcon);
			trashIconImage.setTag(new AllergyItemPositionHolder(item, position));
			trashIconImage.setOnClickListener(clickedView -> {
				Object tag = clickedView.getTag();
				if (!(tag instanceof AllergyItemPositionHolder)) {
					Log.w("Lexicomp", "view tag is not of type AllergyItemPositionHolder! Ignoring event.");
					return;
				}

				AllergyItemPositionHolder altag = (AllergyItemPositionHolder) tag;
				// After removal, an empty selection restores the empty-state text and disables
				// Analyze, mirroring the drug delete handler.
				mAnalysisSelection.removeAllergy(altag.item, altag.position);

				if (!mAnalysisSelection.hasItems()) {
					mNoItemTextView.setVisibility(View.VISIBLE);
					btnAnalyze.setEnabled(false);
				}

				if (!mAnalysisSelection.hasAllergies()) {
					// tvAllergies is assigned only in updateUI when allergies are present.
					tvAllergies.setVisibility(View.GONE);
				}

				mAllergyListAdapter.notifyDataSetChanged();
			});

			updateAnalyzeButtonState();
			updateClearButtonState();

			return view;
		}

	}

	/**
	 * Allergy counterpart of AnalysisItemPositionHolder, read back by the allergy delete handler.
	 */
	private static class AllergyItemPositionHolder {

		public AllergyItem item;
		public int position;

		AllergyItemPositionHolder(AllergyItem i, int p) {
			item = i;
			position = p;
		}
	}

	/**
	 * Analyzes the whole selection; no single-drug usage event is logged because no item is
	 * passed.
	 */
	private void goToAnalysisPairFragment() {

		goToAnalysisPairFragment(null);
	}

	/**
	 * A non-null item comes from a list tap; it is logged and passed on so the pair fragment
	 * starts from that drug.
	 */
	private void goToAnalysisPairFragment(AnalysisItem selectedItem) {

		// track
		if (selectedItem != null) {
			mApplication.getLexiUsageManager().logUsage(LexiUsageEvents.interactSingleDrugAnalysisTapped(selectedItem));
		}

		// ivcProductId is assigned only in the IV Compat branch of the analyze click. In interact
		// mode it keeps its default of 0, so this always navigates; in IV Compat mode it holds the
		// product id read at the last analyze.
		if (ivcProductId != 1504) {
			AnalysisPairFragment frag;

			if (selectedItem == null) {
				frag = AnalysisPairFragment.newInstance(mType);
			} else {
				frag = AnalysisPairFragment.newInstance(mType, selectedItem);
			}

			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// Replaces the content container under a fixed tag, so only one pair fragment at a
			// time occupies it.
			ft.replace(R.id.FragmentContent, frag, "ANALYSIS_PAIR_FRAGMENT");

			// Add this to the stack so that the back button works correctly
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * Delegates to DialogUtils, built with the host activity.
	 */
	@SuppressWarnings("unused")
	private void showAboutTrissels() {
		DialogUtils dialogUtils = new DialogUtils(getActivity());
		dialogUtils.showAboutTrissels();
	}

	/**
	 * Logs an add-allergy or add-drug usage event, then opens the list fragment for the same
	 * mType.
	 */
	public void showDrugsOrAllergies(boolean showAllergies) {

		// Stays 0 in both branches; the boolean showAllergies is what tells the list fragment
		// which list to show.
		int drugOrAllergy = 0;

		if (showAllergies) {

			Usage allergyUsage = LexiUsageEvents.globalUsageWithTime(LexiUsageConstants.interactAddAllergy);
			mApplication.getLexiUsageManager().logUsage(allergyUsage);

		} else {

			Usage drugUsage = LexiUsageEvents.globalUsageWithTime(LexiUsageConstants.interactAddDrug);
			mApplication.getLexiUsageManager().logUsage(drugUsage);
		}

		AnalysisDrugListFragment frag = AnalysisDrugListFragment.newInstance(mType,
				drugOrAllergy, showAllergies);

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Uses the same container and back-stack pattern as the pair fragment, so Back returns to
		// this selection.
		transaction.replace(R.id.FragmentContent, frag, "drugList");
		// Add this to the stack so that the back button works correctly
		transaction.addToBackStack(null);
		transaction.commit();
	}

}
