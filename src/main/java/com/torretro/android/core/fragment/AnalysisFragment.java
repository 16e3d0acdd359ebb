/*
 * Shows the drugs a user has picked for either an interaction check or an IV compatibility check,
 * picked by an int argument, and sends the user onward. The selection lives in LexiApplication and
 * is shared with other screens: onCreate and onResume fetch it, the adapter reads it directly, and
 * the add, delete, clear, analyze and compare actions change or read it, then refresh the buttons
 * and empty text. Navigation swaps fragments in R.id.FragmentContent on the back stack, starts
 * MonographActivity with a document stored under a timestamp, or passes global ids to host
 * callbacks bound only in interact mode.
 */
package com.torretro.android.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torretro.android.core.R;
import com.torretro.android.core.activity.MonographActivity;
import com.torretro.android.core.dao.LibraryDatabase;
import com.torretro.android.core.dao.NotesDatabase;
import com.torretro.android.core.fragment.interact.InteractAlertList;
import com.torretro.android.core.model.DrugToDrugSearchDefinition;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.analysis.AnalysisItem;
import com.torretro.android.core.model.analysis.AnalysisSection;
import com.torretro.android.core.model.analysis.AnalysisSelection;
import com.torretro.android.core.model.analysis.IVCDrugDocument;
import com.torretro.android.core.model.analysis.InteractItem;
import com.torretro.android.core.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class AnalysisFragment extends MenuListFragment {

    /**
     * Argument key for the mode value that newInstance stores and onAttach reads into mType.
     */
    public static final String ANALYSIS_KEY = "analysis_key";

    public static final String ANALYSIS_SECTION_INDEX_KEY = "analysis_section_index_key";

    private LexiApplication mApplication;

    /**
     * Holds INTERACT_KEY or IVCOMPAT_KEY; isInteract treats any value other than INTERACT_KEY as
     * the IV compatibility path.
     */
    private int mType;

    public static final int INTERACT_KEY = 1;

    public static final int IVCOMPAT_KEY = 2;

    private AnalysisListAdapter mListAdapter;

    private TextView mNoItemTextView;

    /**
     * Shared selection owned by the application object, not by this fragment, so changes made here
     * are seen by other screens.
     */
    private AnalysisSelection mAnalysisSelection;

    private TextView btnAnalyze;

    // state for the purpose of interact
    private TextView btnAdd;

    /**
     * Bound only in interact mode and null otherwise, which is why every use is null-checked.
     */
    private TextView btnCompare;

    private ImageView btnMore;

    /**
     * Host activity callbacks, assigned in onAttach only in interact mode and cleared in onDetach.
     */
    private GoToAlertListingListener mGoToAlertListingListener;

    private InteractAlertList.GoToInteractAlertMonographActivity mGoToInteractAlertMonographActivity;
    
    private OnClickListener btnAnalysisAnalyzeOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isInteract()) {
                // Interact analysis needs at least one item in any section; with none the tap does
                // nothing.
                if (mAnalysisSelection.numberOfItemsInAllSections() >= 1) {
                    goToAnalysisPairFragment();
                }
            } else {
                // go to ivc monograph or go to analyze multidrug
                // interaction listing
                // fragment for ivc sections
                int drugCount = mAnalysisSelection.countForSection(0);
                AnalysisSection drugSection = null;
                AnalysisSection solutionSection = null;
                AnalysisSection siteSection = null;
                // Only the drug section, index 0, decides the route: 0 drugs does nothing, 1 opens
                // a monograph, 2 or more opens the pair listing.
                if (drugCount >= 1) {
                    if (drugCount == 1) {
                        // go to monograph
                        for (AnalysisSection as : mAnalysisSelection
                                .getSections()) {
                            if (as
                                    .getSectionID() == 0) {
                                drugSection = as;
                            } else {
                                if (as
                                        .getSectionID() == 1) {
                                    siteSection = as;
                                } else if (as
                                        .getSectionID() == 2) {
                                    solutionSection = as;
                                }
                            }
                        }
                        // The same millis value is both the key under which the document is stored
                        // and the "param_key" extra, so MonographActivity can find it; for example
                        // a value of 5000 is stored under 5000 and sent as param_key 5000.
                        Long timeStamp = System.currentTimeMillis();
                        IVCDrugDocument doc = new IVCDrugDocument(
                                (AnalysisItem) drugSection.getSelection()
                                        .get(0), IVCDrugDocument.IVC_KING_DOCUMENT_KEY, siteSection.getSelection(),
                                solutionSection.getSelection());
                        ActivityUtils.setSelectedDocument(getActivity(),
                                timeStamp, doc);
                        Intent i = new Intent(getActivity(),
                                MonographActivity.class);
                        i.putExtra("param_key", timeStamp);
                        startActivity(i);
                    } else {
                        // go to analysis multi listing fragment
                        goToAnalysisPairFragment();
                    }
                }
            }
        }

    };

    /**
     * Puts the mode into the arguments bundle so it survives re-creation and is read back in
     * onAttach.
     */
    public static AnalysisFragment newInstance(int type) {
        AnalysisFragment frag = new AnalysisFragment();
        Bundle args = new Bundle();
        args.putInt(ANALYSIS_KEY, type);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the fields and listeners set here
        // are not rebuilt on rotation.
        setRetainInstance(true);
        mApplication = (LexiApplication) getActivity().getApplication();
        // Relies on onAttach having set mType already; the framework calls onAttach before
        // onCreate.
        if (isInteract()) {
            mAnalysisSelection = mApplication.getInteractAnalysisSelection();
        } else {
            mAnalysisSelection = mApplication.getAnalysisSelection();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mType = getArguments().getInt(ANALYSIS_KEY);
        // Only interact mode needs the host to implement both callback interfaces; the IV
        // compatibility host is not checked.
        if (isInteract()) {
            try {
                mGoToAlertListingListener = (GoToAlertListingListener) activity;
            } catch (ClassCastException e) {
                // Rethrows with a message naming the host, so a wrongly wired activity fails at
                // attach time rather than at first tap.
                throw new ClassCastException(
                        activity.toString()
                                + " must implement GoToAlertListingListener");
            }
            try {
                mGoToInteractAlertMonographActivity = (InteractAlertList.GoToInteractAlertMonographActivity) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(
                        activity.toString()
                                + " must implement GoToInteractAlertMonographActivity");
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the references to the host activity once it detaches.
        mGoToAlertListingListener = null;
        mGoToInteractAlertMonographActivity = null;
    }
    
    public boolean hasPrimaryDrugCompareDatabaseConfigured() {
    	// A primary compare id of -1 means no drug-to-drug comparison is configured.
    	return mApplication.getAccountManager().getNotesDb().getPrimaryDrugCompareId() != -1;
    }
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate view, register listeners, set listadapter
		View view = null;
		setHasOptionsMenu(true);
		if (isInteract()) {
			// display interact analysis view.
			view = inflater.inflate(R.layout.analysis_interact, null);
			btnAdd = (TextView) view.findViewById(R.id.btnAdd);
			btnAdd.setOnClickListener(new AnalysisSelectionClickListener());
			// Tag 0 is the section index that AnalysisSelectionClickListener passes on, so Add
			// always opens the drug list for the first section.
			btnAdd.setTag(0);
			mNoItemTextView = (TextView) view.findViewById(R.id.tvNoItemAnalysis);
			btnCompare = (TextView) view.findViewById(R.id.btnCompare);
			if (hasPrimaryDrugCompareDatabaseConfigured()) {
				btnCompare.setEnabled(false);
			}
			btnCompare.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// With an empty selection the Compare tap is ignored.
					if (mAnalysisSelection.numberOfItemsInAllSections() != 0) {
						NotesDatabase notes = mApplication.getAccountManager().getNotesDb();
						int primaryDrugCompareId = notes.getPrimaryDrugCompareId();
						// Looks up the stored comparison definition for the primary id; the
						// database is resolved only when that definition exists.
						DrugToDrugSearchDefinition dtdCompare = notes.getDrugToDrugSearch(primaryDrugCompareId);
						LibraryDatabase db = null;
						if (dtdCompare != null) {
							db = mApplication.getAccountManager().getDbByProductId(dtdCompare.getDatabaseId());
						}
						// Check to see if we have a DTD database
						// to delegate to
						if (db == null || db.getDb() == null
								|| !db.exists()) {
							// display error
							String title = getString(R.string.dtd_comparison_alert_title);
							String button = getString(R.string.ok_button_text);
							String message = getString(R.string.dtd_comparison_db_not_in_account);
							AlertDialogFragment adf = AlertDialogFragment.newInstance(title, button, message);
							adf.setAlertDialogFragmentListener(new AlertDialogFragment.AlertDialogFragmentListener() {

								@Override
								public void alertDialogFragmentPositive() {
									// Pressing OK falls back to the plain alert listing for the
									// current selection.
									goToAlertListingFragment();
								}

								@Override
								public void alertDialogFragmentNegative() {
									
								}
							});
							adf.show(getFragmentManager(), "No Database");
						} else {
							// pass on ids to the intercat activity
							ArrayList<Integer> globalIds = getGlobalIdsForCurrentSelection();
							mGoToInteractAlertMonographActivity.onGoToInteractAlertMonographActivity(dtdCompare, globalIds);
						}
					}
				}
			});
			btnMore = (ImageView) view.findViewById(R.id.btnMore);
			btnMore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					AnalysisFragment.this.goToAlertListingFragment();
				}
			});
			mNoItemTextView.setText(getResources().getString(R.string.add_interact_instructions));

		} else {
			// ivcompat
			view = inflater.inflate(R.layout.analysis, null);
			mNoItemTextView = (TextView) view.findViewById(R.id.tvNoItemAnalysis);
			mNoItemTextView.setText(getResources().getString(R.string.add_ivc_instructions));
			// dynamically create analysisselection buttons
			int numberOfSections = mAnalysisSelection.getSections().size();
			for (int i = 0; i < numberOfSections; i++) {
				AnalysisSection section = mAnalysisSelection.getSections()
						.get(i);
				Button btn = new Button(getActivity());
				btn.setId(section.getSectionID());
				btn.setText(section.getAddCellTitle());
				btn.setTag(i);
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.selectionLayout);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				// Weight 1 on every button splits the row equally; with three sections each button
				// gets a third of the width.
				p.weight = 1;
				btn.setLayoutParams(p);
				layout.addView(btn);
				btn.setOnClickListener(new AnalysisSelectionClickListener());
			}
		}
		mListAdapter = new AnalysisListAdapter(getActivity(), R.layout.analysis_select_row);
		setListAdapter(mListAdapter);
		btnAnalyze = (TextView) view.findViewById(R.id.btnAnalyze);
		btnAnalyze.setOnClickListener(btnAnalysisAnalyzeOnClick);
		// This sets the first enabled state of Analyze and Compare from whether the selection has
		// items, overriding the earlier Compare setting.
		if (mAnalysisSelection.hasItems()) {
			btnAnalyze.setEnabled(true);
			if (btnCompare!= null) {
				btnCompare.setEnabled(true);
			}
		} else {
			btnAnalyze.setEnabled(false);
			if (btnCompare != null) {
				btnCompare.setEnabled(false);
			}
		}
		return view;
	}

    private boolean isInteract() {
        // Every mode check in this class goes through this comparison with mType.
        return mType == INTERACT_KEY;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.analysis_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.menu_analysis_clear) {
            // Clearing empties the shared selection, so other screens using it see it empty too;
            // the buttons and empty text are reset to match.
            mAnalysisSelection.clear();
            mNoItemTextView.setVisibility(View.VISIBLE);
            mListAdapter.notifyDataSetChanged();
            btnAnalyze.setEnabled(false);
            if (btnCompare != null) {
            	btnCompare.setEnabled(false);
            }
        } else if (item.getItemId() == R.id.menu_analysis_analyze) {
            // The Analyze menu item opens the pair listing for the whole selection, but only when
            // there is something to analyze.
            if (mAnalysisSelection.hasItems()) {
                // analyze tapped. Go to analysispair fragment
                goToAnalysisPairFragment();
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (isInteract()) {
            // Fetches the selection from the application again on each resume, so the list and
            // empty text reflect the object the application now holds.
            mAnalysisSelection = mApplication.getInteractAnalysisSelection();
            activity.setTitle(getResources().getString(R.string.interact_title));
        } else {
            mAnalysisSelection = mApplication.getAnalysisSelection();
            activity.setTitle(getResources().getString(R.string.ivc_title));
        }
        if (mAnalysisSelection.hasItems()) {
            // The empty-state text is found through the activity's view tree rather than the
            // stored mNoItemTextView.
            activity.findViewById(R.id.tvNoItemAnalysis).setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.tvNoItemAnalysis).setVisibility(View.VISIBLE);
        }
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The item may be null if the position maps to nothing, which the later check allows for.
        AnalysisItem item = mAnalysisSelection.itemAtPosition(position);
        // select the first other item that isn't selected yet
        for (AnalysisSection as : mAnalysisSelection.getSections()) {
            for (AnalysisItem temp : as.getSelection()) {
                if (!temp.isSelected() && temp != item) {
                    temp.setSelected(true);
                    mListAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
        if (item != null && item.isSelected()) {
            if (isInteract()) {
                goToAnalysisPairFragment(item);
            } else {
                Long timeStamp = System.currentTimeMillis();
                // In IV compatibility mode a single tapped item is opened on its own, without site
                // or solution lists, using the same timestamp handoff as the Analyze button.
                IVCDrugDocument doc = new IVCDrugDocument(item, IVCDrugDocument.IVC_KING_DOCUMENT_KEY);
                ActivityUtils.setSelectedDocument(getActivity(),
                        timeStamp, doc);
                Intent i = new Intent(getActivity(),
                        MonographActivity.class);
                i.putExtra("param_key", timeStamp);
                startActivity(i);
            }
        }
    }

    /**
     * Opens the drug list for the section whose index is stored in the tapped view's tag, passing
     * the current mode along.
     */
    private class AnalysisSelectionClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Transition to the Drug List...
            Object privateData = v.getTag();
            // A tag that is not an Integer is logged and ignored, so no drug list is opened.
            if (!(privateData instanceof Integer)) {
                Log.w("Lexicomp",
                        "Button tag isn't of type Integer. Ignoring event!");
            } else {
                Integer analysisSectionIndex = (Integer) privateData;
                AnalysisDrugListFragment drugList = AnalysisDrugListFragment
                        .newInstance(mType, analysisSectionIndex);
                FragmentManager fragmentManager = getActivity()
                        .getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                fragmentTransaction.replace(R.id.FragmentContent, drugList,
                        "drugList");
                /**
                 * Obliterate the current screen, push the new one onto the history.
                 * This way you would be able to go back to delete or add items.
                 */
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Pairs an item with its list position and is stored as the delete icon's tag, so the delete
     * handler knows what to remove without holding onto the row.
     */
    private static class AnalysisItemPositionHolder {

        public AnalysisItem item;

        public int position;

        public AnalysisItemPositionHolder(AnalysisItem item, int position) {
            this.item = item;
            this.position = position;
        }
    }

    /**
     * The adapter keeps no list of its own: getCount and getView read mAnalysisSelection directly,
     * so notifyDataSetChanged is enough to show any change to it.
     */
    private class AnalysisListAdapter extends ArrayAdapter<InteractItem> {

        public AnalysisListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the list ask isEnabled for each position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            AnalysisSection section = mAnalysisSelection
                    .getSectionAtPosition(position);
            // Whether a row can be tapped is decided by the section it belongs to, not by the
            // item.
            return section.areItemsAreSelectable();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // get view, use xml.. need a delete button
            AnalysisItem item = mAnalysisSelection.itemAtPosition(position);
            View row = convertView;
            // Recycled rows are reused as they are; only new rows are inflated.
            if (row == null) {
                LayoutInflater li = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = li.inflate(R.layout.list_item_button_delete, null);

            }
            // setup labels
            TextView tvItemText = (TextView) row.findViewById(R.id.tvItemText);

            // A generic id of -1 gets the "At Site: " prefix and -2 gets "In Solution: "; any
            // other id shows the plain name.
            if (item.getGenericId() == -1) {
                tvItemText.setText("At Site: " + item.getName());
            } else if (item.getGenericId() == -2) {
                tvItemText.setText("In Solution: " + item.getName());
            } else {
                tvItemText.setText(item.getName());
            }

            // listener for button.
            ImageView ivDelete = (ImageView) row
                    .findViewById(R.id.ivTrashIcon);
            // The tag and listener are set again on every bind, so a recycled row always deletes
            // the item it now shows.
            ivDelete.setTag(new AnalysisItemPositionHolder(item, position));
            ivDelete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Object privateData = v.getTag();
                    if (!(privateData instanceof AnalysisItemPositionHolder)) {
                        Log.w("Lexicomp",
                                "view tag is not of type AnalysisItemPositionHolder! Ignoring event.");
                    } else {
                        AnalysisItemPositionHolder holder = (AnalysisItemPositionHolder) privateData;
                        mAnalysisSelection.removeItem(holder.item,
                                holder.position);
                        // When the last item goes, the empty text returns and Analyze and Compare
                        // are disabled.
                        if (!mAnalysisSelection.hasItems()) {
                            mNoItemTextView.setVisibility(View.VISIBLE);
                            btnAnalyze.setEnabled(false);
                            if (btnCompare != null) {
                                btnCompare.setEnabled(false);
                            }
                        }
                        mListAdapter.notifyDataSetChanged();
                    }
                }

            });

            // disable analyze button, if no items.
            if (mAnalysisSelection.hasItems()) {
                btnAnalyze.setEnabled(true);
                if (btnCompare != null) {
                	if (hasPrimaryDrugCompareDatabaseConfigured()) {
                		btnCompare.setEnabled(true);
                	} else {
                		btnCompare.setEnabled(false);
                	}
                }
            } else {
                btnAnalyze.setEnabled(false);
                if (btnCompare != null) {
                    btnCompare.setEnabled(false);
                }
            }
            return row;
        }

        @Override
        public int getCount() {
            // The count is the total across all sections, which is the same numbering
            // itemAtPosition and getSectionAtPosition use.
            return mAnalysisSelection.numberOfItemsInAllSections();
        }
    }

    private void goToAlertListingFragment() {
        // Uses mGoToAlertListingListener, which is assigned only in interact mode, so this route
        // belongs to the interact screen.
        ArrayList<Integer> globalIds = getGlobalIdsForCurrentSelection();
        // forward globalids onto host activity so that it may
        // navigate to alertlisting fragment
        mGoToAlertListingListener.onGoToAlertListingListener(globalIds);
    }
    
    private ArrayList<Integer> getGlobalIdsForCurrentSelection() {
    	ArrayList<Integer> globalIds;
        List<Integer> genericIds;
        // An empty selection gives an empty list without asking the interact database.
        if (!mAnalysisSelection.hasItems()) {
            globalIds = new ArrayList<Integer>();
        } else {
            // get generic id's
            genericIds = new ArrayList<Integer>();
            for (AnalysisSection as : mAnalysisSelection.getSections()) {
                for (AnalysisItem ai : as.getSelection()) {
                    int gid = ai.getGenericId();
                    // Only non-negative generic ids are collected, so the site and solution
                    // entries that getView labels by -1 and -2 are skipped; items 12, -1 and 40
                    // send [12, 40] in section order.
                    if (gid >= 0)
                        genericIds.add(Integer.valueOf(gid));
                }
            }
            // get global id's
            globalIds = mApplication.getAccountManager().getInteractDatabase()
                    .getGlobalIdForGenericIds(genericIds);
        }
        return globalIds;
    }

    // listener interface for alert listings.
    public interface GoToAlertListingListener {
        public void onGoToAlertListingListener(ArrayList<Integer> globalIds);
    }

    private void goToAnalysisPairFragment() {
        goToAnalysisPairFragment(null);
    }

    private void goToAnalysisPairFragment(AnalysisItem item) {
        // With no item the pair fragment covers the whole selection; with an item it is built for
        // that item.
        AnalysisPairFragment fragment = (item == null) ? AnalysisPairFragment
                .newInstance(mType) : AnalysisPairFragment.newInstance(mType,
                item);
        FragmentManager fragmentManager = getActivity()
                .getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.FragmentContent, fragment);
        // Added to the back stack so Back returns to this list.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
