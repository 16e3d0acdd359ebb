/*
 * Lists drugs or allergies that can be added to one section of an analysis, filtered through the
 * search UI inherited from SearchFragment, and adds the tapped entry to that section. Analysis
 * type 1 uses the interaction database and the application's interaction selection; any other type
 * uses the IVC database and the application's analysis selection. AnalysisFilteredDataSource
 * queries the chosen database for the current filter and section, AnalysisItemAdapter marks rows
 * already in the section, and a tap adds a new item, logs a search usage event when a filter was
 * typed and goes back. onCreate must run first because it picks the database and sections that the
 * view, adapter and data source all read.
 */
package com.torretro.android.core.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.fragment.app.FragmentActivity;

import com.torretro.android.core.FilteredTableDataSource;
import com.torretro.android.core.R;
import com.torretro.android.core.activity.SearchableActivity;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.dao.AnalysisDatabase;
import com.torretro.android.core.dao.InteractDatabase;
import com.torretro.android.core.dao.LibraryDatabase;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.analysis.AllergyItem;
import com.torretro.android.core.model.analysis.AllergySection;
import com.torretro.android.core.model.analysis.AnalysisItem;
import com.torretro.android.core.model.analysis.AnalysisSection;
import com.torretro.android.core.usage.LexiUsageConstants;
import com.torretro.android.core.usage.LexiUsageEvents;
import com.wk.usage.models.Usage;

public class AnalysisDrugListFragment extends SearchFragment {

    /**
     * Position of the item name in the cursor the data source returns; the ID sits in column 0.
     */
    private static final int NAME_COLUMN = 1;

    /**
     * Without a section key, onCreate reads section ID 0 from the arguments.
     */
    public static AnalysisDrugListFragment newInstance(int type) {
        AnalysisDrugListFragment analysisDrugFragment = new AnalysisDrugListFragment();

        Bundle args = new Bundle();
        args.putInt("analysis_key", type);
        analysisDrugFragment.setArguments(args);

        return analysisDrugFragment;
    }
    /**
     * id is unboxed when stored, so a null Integer throws NullPointerException here.
     */
    public static AnalysisDrugListFragment newInstance(int type, Integer id) {
        AnalysisDrugListFragment analysisDrugFragment = new AnalysisDrugListFragment();

        Bundle args = new Bundle();
        args.putInt("analysis_key", type);
        args.putInt("analysis_section_index_key", id);
        analysisDrugFragment.setArguments(args);

        return analysisDrugFragment;
    }
    /**
     * allergy true switches the list, the clicks and the row binding to the allergy section.
     */
    public static AnalysisDrugListFragment newInstance(int type, Integer id, boolean allergy) {
        AnalysisDrugListFragment analysisDrugFragment = new AnalysisDrugListFragment();

        Bundle args = new Bundle();
        args.putInt("analysis_key", type);
        args.putInt("analysis_section_index_key", id);
        args.putBoolean("allergy", allergy);
        analysisDrugFragment.setArguments(args);

        return analysisDrugFragment;
    }

    /**
     * For interactions, the section at list position id; for other types, the section whose ID
     * equals id, or null when none matches.
     */
    private AnalysisSection mAnalysisSection;
    /**
     * Set only for interactions, to the first allergy section; it stays null otherwise.
     */
    private AllergySection mAllergySection;

    /**
     * Analysis type from the arguments; 1 takes the interaction path through isInteract.
     */
    private int mType;

    /**
     * Whether the list shows allergies instead of analysis items.
     */
    private boolean mAllergy;

    /**
     * Interaction or IVC database depending on the type; it supplies the expiry state, product
     * data, row-to-item conversion and the section query.
     */
    private AnalysisDatabase mDatabase;

    AccountManager mAccountManager;
    LexiApplication mApplication;

    /**
     * Keeps the loader from being restarted when onActivityCreated runs again on this same
     * instance.
     */
    private boolean mInitialize = false;

    /**
     * A typed null parent for inflate, so the layout root gets no parent layout params.
     */
    final ViewGroup nullView = null;
    
    //**********************************************************************************************
    // Override Fragment callback methods
    //**********************************************************************************************

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize data adapter/source
        mSearchAdapter = new AnalysisItemAdapter(getActivity(), null);
        // Both must exist before the loader starts in onActivityCreated; the data source reads
        // mDatabase and the section chosen below.
        mSearchIndex = new AnalysisFilteredDataSource();

        mApplication = (LexiApplication) getActivity().getApplication();

        mAccountManager = mApplication.getAccountManager();

        Bundle args = getArguments();
        // A missing key defaults to false, so the two shorter factories always list analysis
        // items.
        mAllergy = args.getBoolean("allergy", false);
        mType = args.getInt("analysis_key");
        int id = args.getInt("analysis_section_index_key");

        if (isInteract()) {
            mDatabase = mAccountManager.getInteractDatabase();
            // Here id is a list position, not a section ID; an id past the end throws
            // IndexOutOfBoundsException.
            mAnalysisSection = (AnalysisSection) mApplication.getInteractAnalysisSelection().getSections().get(id);

            mAllergySection = (AllergySection) mApplication.getInteractAnalysisSelection().getAllergySections().get(0);
        } else {
            mDatabase = mAccountManager.getIVCDatabase();

            // Every section is checked, so if two share the ID the last one wins.
            for (AnalysisSection section : mApplication.getAnalysisSelection().getSections()) {
                if (section.getSectionID() == id) {
                    mAnalysisSection = section;
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_list, nullView);

        tvStatusText = (TextView) view.findViewById(R.id.new_empty);

        // An expired database gets the expired view, named with the database title, instead of the
        // search UI.
        if (mDatabase.isExpired()) {
            return addExpiredView(view, inflater, mDatabase.getTitle());
        }

        // The search hint is the shared template with "$1" replaced by the chosen section's search
        // title.
        if (mAllergy) {
            initSearchUI(view, false, getString(R.string.filtered_list_search_text).replace("$1", mAllergySection.getSearchTitle()));
        } else {
            initSearchUI(view, false, getString(R.string.filtered_list_search_text).replace("$1", mAnalysisSection.getSearchTitle()));
        }

        return view;

    }

    // type 1 is the interactions analysis
    private boolean isInteract(){
        return mType == 1;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = getListView();

        // Example: the first onActivityCreated restarts loader 0 and sets the flag; later calls
        // only reattach the adapter.
        if (!mInitialize) {
            getLoaderManager().restartLoader(0, null, this);
            mInitialize = true;
        }

        setListAdapter(mSearchAdapter);
    }
    
	@Override
	public void onResume() {
		super.onResume();

        // The generic search title stays only when the database is expired; otherwise it is
        // replaced by the analysis title.
        this.getActivity().setTitle(getResources().getString(R.string.search));


        if (!mDatabase.isExpired()) {
            if (isInteract()) {
                this.getActivity().setTitle(getResources().getString(R.string.interact_title));
            } else {
                this.getActivity().setTitle(getResources().getString(R.string.ivc_title));
            }
        }
	}
	
    //**********************************************************************************************
    // Override ListFragment callback methods
    //**********************************************************************************************
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter item is the cursor moved to the tapped row.
        Cursor c = (Cursor) mSearchAdapter.getItem(position);
        String name;
        Usage usage = null;

        String productName = mDatabase.getProductName();
        String productId = mDatabase.getProductId().toString();
        // A null filter becomes empty so isBlank can be called; a blank filter logs no usage
        // event.
        String filter = mCurFilter != null ? mCurFilter : "";

        if (mAllergy) {
            // Allergy mode casts mDatabase to InteractDatabase, which the type 1 path sets in
            // onCreate.
            AllergyItem item = ((InteractDatabase) mDatabase).getAllergyIndexItem(c);
            name = item.getName();

            if (!filter.isBlank()) {
                usage = LexiUsageEvents.basicSearchUsage(LexiUsageConstants.interactSearchAllergy,
                        filter, name, productId, productName);
            }

            // An item already in the section is not added again and the screen stays open, though
            // a usage event may still be logged below.
            if (!mAllergySection.contains(item)) {
                // clear before adding items
                if (isInteract()) {
                    // The temporary interaction selection is cleared before the section changes.
                    mApplication.clearTmpInteractSelection();
                }

                mAllergySection.addItem(item);

                FragmentActivity activity = getActivity();
                if(activity instanceof SearchableActivity){
                	((SearchableActivity) activity).closeSearchView();
                }
                
                //go back
                requireActivity().onBackPressed();

            }
        } else {
            AnalysisItem item = mDatabase.getIndexItem(c);
            name = item.getName();

            // Interaction searches log a drug usage; for other types only section IDs 0 and 4 log
            // one. Example: section 4 with filter "dex" logs ivcSearchSolution with the tapped
            // name, while section 2 logs nothing.
            if (isInteract() && !filter.isBlank()) {
                usage = LexiUsageEvents.basicSearchUsage(LexiUsageConstants.interactSearchDrug,
                        filter, name, productId, productName);
            } else if (!filter.isBlank()) {
                switch (mAnalysisSection.getSectionID()) {
                    case 0:
                        usage = LexiUsageEvents.basicSearchUsage(LexiUsageConstants.ivcSearchDrug, filter,
                                name, productId, productName);
                        break;
                    case 4:
                        usage = LexiUsageEvents.basicSearchUsage(LexiUsageConstants.ivcSearchSolution, filter,
                                name, productId, productName);
                        break;
                }
            }

            if (!mAnalysisSection.contains(item)) {
                // clear before adding items
                if (isInteract()) {
                    mApplication.clearTmpInteractSelection();
                } else {
                    // For the other analysis type, the selection cleared is the one
                    // clearTmpTrisselsSelection handles.
                    mApplication.clearTmpTrisselsSelection();
                }

                mAnalysisSection.addItem(item);

                FragmentActivity activity = getActivity();
                if(activity instanceof SearchableActivity){
                    ((SearchableActivity) activity).closeSearchView();
                }

               // Going back returns to the screen that shows the updated section.
               requireActivity().onBackPressed();
            }
        }

        // Logging runs after any navigation, so tapping an existing item with a filter still
        // records the search.
        if (usage != null) {
            mApplication.getLexiUsageManager().logUsage(usage);
        }
    }

    /**
     * Selected rows get list_row_text_color and a visible checkmark; other rows get
     * list_row_text_color_selected with the checkmark hidden.
     */
    private void setListItem(boolean selected, TextView label, ImageView check) {
        if (selected) {
            label.setTextColor(ContextCompat.getColor(requireContext(), R.color.list_row_text_color));
            check.setVisibility(View.VISIBLE);
        }
        else {
            label.setTextColor(ContextCompat.getColor(requireContext(), R.color.list_row_text_color_selected));
            check.setVisibility(View.GONE);
        }
    }

    //**********************************************************************************************
    //ResourceCursorAdapter implementation methods
    private class AnalysisItemAdapter extends ResourceCursorAdapter {
        AnalysisItemAdapter(Context context, Cursor c) {
            super(context, R.layout.small_listview_row, c, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView row = (TextView) view.findViewById(R.id.tvItemText);
            ImageView check = (ImageView) view.findViewById(R.id.interact_checkmark);

            String name;
            if (mAllergy) {
                // Allergy rows show the description column and other rows the name column, each
                // looked up by column name rather than by NAME_COLUMN.
                name = cursor.getString(cursor.getColumnIndex("description"));

                // Each bound row becomes an item so the checkmark shows whether the section
                // already contains it.
                AllergyItem item = ((InteractDatabase) mDatabase).getAllergyIndexItem(cursor);

                row.setText(name);
                setListItem(mAllergySection.contains(item), row, check);

            } else {
                name = cursor.getString(cursor.getColumnIndex("name"));

                AnalysisItem item = mDatabase.getIndexItem(cursor);

                row.setText(name);
                setListItem(mAnalysisSection.contains(item), row, check);
            }
            
        }

    }

    //**********************************************************************************************
    //FilteredTableDataSource implementation
    private final class AnalysisFilteredDataSource implements FilteredTableDataSource {
        //Methods for communication between interface and the SQLite DB        
        public LibraryDatabase getDAO() { return null; }
        /**
         * The argument is not used; the query takes the fragment's current filter, the section ID
         * and the allergy flag, reading mAnalysisSection's ID even in allergy mode.
         */
        public Cursor getIndexItemsCursor(String filterString) {
            return mDatabase.getItemCursorForSection(mCurFilter, mAnalysisSection.getSectionID(), mAllergy);
        }
        /**
         * This overload, the DAO, the name and the item ID return fixed null or -1 values.
         */
        public Cursor getIndexItemsCursor(String filterString, int sectionIndexPosition, int sectionLength){ return null;}
        public String getName() {return null;}
        public int getItemId() { return -1; }

        /**
         * Fixed column positions: ID at 0, section at 1, name at NAME_COLUMN.
         */
        public int getIdColumnIndex() { return 0; }
        public int getSectionColumnIndex() { return 1; }
        public int getNameColumnIndex() { return NAME_COLUMN; }
    }

}
