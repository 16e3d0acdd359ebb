package com.torretro.android.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Debug;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

import com.torretro.android.core.FilteredTableDataSource;
import com.torretro.android.core.R;
import com.torretro.android.core.SyncOnStartupEventListener;
import com.torretro.android.core.activity.CalcActivity;
import com.torretro.android.core.activity.MonographActivity;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.DocumentIndex;
import com.torretro.android.core.model.IndexItem;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.LibraryDocument;
import com.torretro.android.core.usage.LexiUsageConstants;
import com.torretro.android.core.usage.LexiUsageEvents;
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.views.AppContextualMenu;
import com.wk.usage.models.Usage;

import java.util.EventObject;
import java.util.List;

/** Display a filterable list based on passed in column and table
 *
 *  Optionally, if only 1 article exists for the user selection, that article
 *  is directly shown rather than forcing the user to click on the single
 *  article.
 *
 */
public class FilteredListFragment extends SearchFragment implements SyncOnStartupEventListener {

    /**
     * Bundle keys for the title and subtitle. The subtitle is absent when the two-argument
     * newInstance is used, which leaves mSubTitle null.
     */
    public static final String TITLE_PARAM = "title";
    public static final String SUB_TITLE_PARAM = "subtitle";

    /**
     * When true, onCreateView returns no view, and onActivityCreated and onResume return before
     * doing any work.
     */
    private boolean mStopExecution = false;

    private Callback mCallback;
    private UpdatableDatabase mSelectedBook;
    private AppContextualMenu mAppContextualMenu;

    /** Title to put on the pane */
    private String mTitle;

    /** Subtitle to put on the pane */
    private String mSubTitle;

    /**
     * Ensures the loader is restarted only once per attachment. onDetach clears it so the next
     * attach reloads.
     */
    private boolean mInitialize = false;

    /**
     * Interface to report back to parent of new fragment and allow it to handle displaying the fragment
     */
    public interface Callback {
        /** Called when a new filtered list fragment is created */
        void onNewFilteredListCreated(FilteredListFragment fragment);
    }

    /** Construct a new instance
     *
     * @param title the title of the filtered sub-list
     * @param paramId Long Id to retrieve the params (index and document
     * @return new instance of a FilteredListFragment
     */
    public static FilteredListFragment newInstance(String title, Long paramId) {
        // paramId is unboxed by putLong, so it must not be null. Params must already be stored
        // under this id through ActivityUtils.setParams, because a fresh onCreate reads them from
        // there.
        FilteredListFragment fragment = new FilteredListFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_PARAM,title);
        args.putLong("param_key",paramId);
        fragment.setArguments(args);
        return fragment;
    }

    /** Construct a new instance
     *
     * @param title the title of the filtered sub-list
     * @param subtitle subtitle to show on the page (e.g., section name)
     * @param paramId Long Id to retrieve the params (index and document
     *
     * @return new instance of a FilteredListFragment
     */
    public static FilteredListFragment newInstance(String title,String subtitle,Long paramId) {
        FilteredListFragment fragment = new FilteredListFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_PARAM,title);
        args.putString(SUB_TITLE_PARAM,subtitle);
        args.putLong("param_key",paramId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // Only ids are saved. On recreation onCreate rebuilds the book and index from them instead
        // of reading the stored params.
        if (mSelectedBook!=null)
            outState.putInt("bookId",mSelectedBook.getProductId());

        if (mSearchIndex!=null)
            outState.putInt("indexId",mSearchIndex.getItemId());
    }

    /** Load our list view
     *
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments are required, so the fragment must be built through newInstance.
        if (args==null)
            throw new NullPointerException("args is null");
        else {
            // getLong gives 0 when the key is missing.
            Long paramsId = args.getLong("param_key");
            mTitle = (String) args.get(TITLE_PARAM);
            mSubTitle = (String) args.get(SUB_TITLE_PARAM);
            // On first creation the index and book come from the params stored under paramsId. On
            // recreation the book is looked up by its saved product id and the index by its saved
            // item id.
            if (savedInstanceState==null) {
                LexiApplication.Params params = ActivityUtils.getParams(getActivity(),paramsId);
                mSearchIndex = params.getIndex();
                mSelectedBook = params.getDatabase();
            } else {
                mSelectedBook = ((LexiApplication)getActivity().getApplication()).getAccountManager().
                        getUpdatableDatabaseByProductId(savedInstanceState.getInt("bookId"));
                mSearchIndex = mSelectedBook.getIndex(savedInstanceState.getInt("indexId"));
            }
        }

        // The adapter starts with no cursor. Rows arrive through the loader restarted in
        // onActivityCreated.
        mSearchAdapter = new DrugListAdapter(getActivity(), null);
    }

    /** Inflate the search list, or the expired view if the book has expired
     *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mStopExecution)
            return null;

        // tvStatusText is set before the expired check because onActivityCreated hides it for an
        // expired book.
        View v = inflater.inflate(R.layout.search_list, null);
        tvStatusText = (TextView) v.findViewById(R.id.new_empty);
        // An expired book gets the expired view, and the search UI is never initialised.
        if(mSelectedBook.isExpired()){
            return addExpiredView(v, inflater, mSelectedBook.getTitle());
        }

        // "$1" in the hint is replaced by the book title.
        String hint = getString(R.string.search_index_hint).replace("$1", mSelectedBook.getTitle());
        initSearchUI(v,false, hint);

        mAppContextualMenu = (AppContextualMenu) v.findViewById(R.id.app_contextual_menu);
        // The Java literal "\\" is a single backslash, giving "Subtitle\Title".
        mAppContextualMenu.getTitleTextView().setText(mSubTitle != null ? mSubTitle + "\\" + mTitle : mTitle);
        // The contextual menu is hidden when hosted by CalcActivity.
        if (getActivity() instanceof CalcActivity) {
            mAppContextualMenu.setVisibility(View.GONE);
        }
        return v;
    }


    /** Keep the attached activity as the callback.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement Callback, or attaching fails with a
            // ClassCastException naming the host.
            mCallback = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FilteredListFragment.Callback!");
        }
    }


    /** Set the appropriate list adapter
     *
     * @param savedInstanceState state information about the grid
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mStopExecution)
            return;

        // An expired book shows neither the status text nor the list, and no loader is started.
        if (mSelectedBook!=null && mSelectedBook.isExpired()){
            tvStatusText.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        } else{
            if (!mInitialize) {
                getLoaderManager().restartLoader(0, null, this);
                mInitialize = true;
            }

            // Set the list to use the list adapter to display items
            setListAdapter(mSearchAdapter);
        }
    }

    /**
     * Swaps the data source, then refreshes the title and reloads rows so the cursor matches the
     * new index's columns.
     */
    public void onIndexChange(FilteredTableDataSource lookup){
        mSearchIndex = lookup;
        refreshFragment();
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * With no book this does nothing. Otherwise the title is mTitle plus " / " and mSubTitle when
     * present, such as "A / B". Without a title it is the app name, and for an expired book it is
     * the book title.
     */
    private void refreshFragment(){
        if(mSelectedBook == null){
            return;
        }
        if(!mSelectedBook.isExpired()) {
            String title;
            if (mTitle != null) {
                title = mTitle;
                if (mSubTitle != null) {
                    title += " / " + mSubTitle;
                }
            } else {
                title = getResources().getString(R.string.app_name);
            }
            getActivity().setTitle(title);
        }else{
            getActivity().setTitle(mSelectedBook.getTitle());
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if (mStopExecution)
            return;
        refreshFragment();
    }
    /** Cleanup and unbind from fragment of parent
     *
     */
    @Override
    public void onDetach() {
        super.onDetach();

        // Reset so a later attach restarts the loader, and the host is no longer referenced as
        // callback.
        mInitialize = false;
        mCallback = null;
    }


    // Open the selected document, or a sub-list when the item has several documents
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        mSearchAdapter.notifyDataSetChanged();
        Cursor cursor = (Cursor) mSearchAdapter.getItem(position);
        FilteredTableDataSource index = mSearchIndex;
        // For an IndexItem each row is already one document, so it opens directly in
        // MonographActivity. Column positions come from the index, so the cursor layout must match
        // it.
        if (index instanceof IndexItem) {
            // Get the current IndexItem and move to the List of documents so
            // the user can select a document associated with the current item
            int itemIdx = index.getIdColumnIndex();
            int nameIdx = index.getNameColumnIndex();
            int globalIdx = ((IndexItem)index).getGlobalColumnIndex();
            LibraryDocument lastSelectedDocument = new LibraryDocument(index.getDAO(),
                    cursor.getInt(itemIdx), cursor.getInt(globalIdx), cursor.getString(nameIdx));
            // The current time in milliseconds is the key under which the document is handed to
            // the started activity.
            Long id_bundle = System.currentTimeMillis();
            ActivityUtils.setSelectedDocument(getActivity(), id_bundle, lastSelectedDocument);
            Intent intent = MonographActivity.intentWithBundle(getActivity(), id_bundle,"");
            startActivity(intent);
        } else if (index instanceof DocumentIndex) {
            // Handle a list of documents...
            IndexItem docItem = new IndexItem(mSearchIndex.getDAO(),
                    cursor.getInt(mSearchIndex.getIdColumnIndex()),
                    cursor.getString(mSearchIndex.getNameColumnIndex()));

            // Inside CalcActivity a non-blank search query is logged as a calc-search usage event,
            // along with the item text and the product id and code.
            if (this.getActivity() instanceof CalcActivity) {
                String searchQuery = ((CalcActivity)getActivity()).getSearchQuery();
                if (searchQuery != null && !searchQuery.isBlank()) {
                    String idxItemText = docItem.getItemText();
                String productId = docItem.getDb().getProductId().toString();
                String productCode = docItem.getDb().getProductCode();
                Usage calcSearchUsage = LexiUsageEvents.basicSearchUsage(LexiUsageConstants.calcSearch,
                        searchQuery, idxItemText, productId, productCode);
                    ((LexiApplication) this.getActivity().getApplication()).getLexiUsageManager().logUsage(calcSearchUsage);
                }
            }

            Debug.isDebuggerConnected();

            // More than one document opens a sub-list, and exactly one opens that document. Null
            // or empty leaves the screen unchanged.
            List<LibraryDocument> docs = docItem.getDocuments();
            if(docs != null) {
                if (docs.size() > 1) {
                    // Create a new sub-list...
                    Long id_bundle = System.currentTimeMillis();
                    // Params must be stored before the sub-fragment's onCreate reads them by
                    // id_bundle.
                    ActivityUtils.setParams(getActivity(),id_bundle,mSelectedBook,docItem);
                    // The sub-list takes the item text as title and the book title as subtitle.
                    FilteredListFragment sub = FilteredListFragment.newInstance(docItem.getItemText(), mSelectedBook.getTitle(), id_bundle);
                    mCallback.onNewFilteredListCreated(sub);
                } else if (docs.size()==1) {
                    // Only one document so we go directly to the document
                    Long id_bundle = System.currentTimeMillis();
                    LibraryDocument lastSelectedDocument = docs.get(0);
                    ActivityUtils.setSelectedDocument(getActivity(), id_bundle, lastSelectedDocument);
                    Intent intent = MonographActivity.intentWithBundle(getActivity(), id_bundle,"");
                    startActivity(intent);
                }
            }
        }
    }

    // Display our list of drugs
    private class DrugListAdapter extends ResourceCursorAdapter {

        DrugListAdapter(Context context, Cursor cur) {
            // Flags 0 means the adapter registers no auto-requery or content observer.
            super(context, R.layout.small_listview_row, cur, 0);
        }

        @Override
        public void bindView(View row, Context context, Cursor cursor) {
            // The row is the entire row in the listview, thus we assign its
            // description to the value in our cursor at its stored index
            TextView name = row.findViewById(R.id.tvItemText);
            // The name column is read through the current mSearchIndex, so the cursor must come
            // from that same index.
            name.setText(cursor.getString(mSearchIndex.getNameColumnIndex()));
        }
    }

    @Override
    public boolean onCompletedSyncOnStartup(EventObject event) {
        // Reports the startup sync as handled without doing anything.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as consumed, so nothing reaches other handlers.
        return true;
    }
}
