/*
 * Base fragment for searchable lists. A query string drives a cursor loader, the finished cursor
 * fills an adapter, and an optional header shows the search status and the result count.
 * executeSearchQuery stores mCurFilter and restarts loader 500. onCreateLoader builds a
 * CursorLoader from mCurFilter and mSearchIndex. onLoadFinished swaps the cursor into
 * mSearchAdapter, scrolls to the first begins-with match and updates the header. Subclasses must
 * assign mSearchAdapter and mSearchIndex before a load finishes or resets, and call initSearchUI
 * to bind the header views. The hosting activity must implement SearchShowKeyboardCallback.
 */
package com.torretro.android.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.torretro.android.core.CursorLoader;
import com.torretro.android.core.FilteredTableDataSource;
import com.torretro.android.core.R;
import com.torretro.android.core.enums.SearchType;
import com.torretro.android.core.model.ErrorCursor;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.SearchIndex;
import com.torretro.android.core.usage.LexiUsageManager;

public abstract class SearchFragment extends MenuListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Set true by executeSearchQuery and false by closeSearchQuery, so it marks whether a query is
     * active.
     */
    protected boolean mSearchMode;

    protected ResourceCursorAdapter mSearchAdapter;
    protected ListView mListView;
    protected String mCurFilter;
    protected FilteredTableDataSource mSearchIndex;
 
    /**
     * Assigned from the host activity in onAttach; initSearchUI and onCreateOptionsMenu call it
     * without a null check.
     */
    protected SearchShowKeyboardCallback mSearchShowKeyboardCallbackListener;

    private LexiUsageManager lexiUsageManager;
    /**
     * When false, executeSearchQuery leaves the header alone and closeSearchQuery does not clear
     * it, though onLoadFinished still writes through the null-checked setters.
     */
    protected boolean mShowSearchDisplayResult;
    public SearchType mSearchType = SearchType.Others;
    protected String mHintString = "Search";
    
    /**
     * These stay null until initSearchUI finds them, so header updates made before that call do
     * nothing.
     */
    protected LinearLayout mllSearchResultsLayout;
    protected TextView mtvSearchingTerm;
    protected TextView mtvSearchCount;
    
    
    public void setSearchViewHint(String hint)
    {
    	mHintString = hint;
    }
    
    /**
     * Implemented by the host activity so the fragment can hand it the search hint and the options
     * menu.
     */
    public static interface SearchShowKeyboardCallback 
    {
    	void launchKeyboardOnLoad(String hint, Menu menu);
    	void setHintTextForSearchView(String queryHint);
    }
    
    @Override
	public void onResume() 
    {		
		super.onResume();		
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState); 
        
        mListView = getListView();
        // The cast requires the application object to be a LexiApplication.
        lexiUsageManager = ((LexiApplication) getActivity().getApplication()).getLexiUsageManager();
        
    } 

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // A retained instance keeps mCurFilter, mSearchMode and the adapter across configuration
        // changes.
        setRetainInstance(true);
        
        // Without this flag onCreateOptionsMenu is never called, and the keyboard launch there
        // would not happen.
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onAttach(Activity activity) 
    {
    	super.onAttach(activity);
    	// The check fails at attach time rather than at the first callback, and it is rethrown
    	// with a clearer message.
    	try 
    	{
    		mSearchShowKeyboardCallbackListener = (SearchShowKeyboardCallback) activity;
    		
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SearchShowKeyboardCallbackListener.  Is this fragment contained by the SearchableActivity?");
        }
    }
    
    public boolean executeSearchQuery(String query) 
    {

        // A detached fragment still reports the query as handled, but the filter is not stored and
        // no load starts.
        if (getActivity() == null) { return true; }

        // Store the filter and restart the loader to run a new query with it.
        mSearchMode = true;
        mCurFilter = query;
        
        if (mShowSearchDisplayResult)
        {
	        setSearchResultText(getResources().getString(R.string.search_loading));
	        setSearchResultsCount("");
        
        	showSearchResultsCountLayout(true);
        }
        
        // restartLoader drops any running load with this id and calls onCreateLoader again, which
        // reads mCurFilter, so the filter must be stored first.
        LoaderManager.getInstance(this).restartLoader(500, null, this);
        return true;
    }
    
    protected void showSearchResultsCountLayout(boolean value)
    {
    	if(mllSearchResultsLayout != null)
    	{
	        // VISIBLE is only set from GONE, so a header that is INVISIBLE stays hidden.
	        if(value && mllSearchResultsLayout.getVisibility() == View.GONE)
	        {
	        	mllSearchResultsLayout.setVisibility(View.VISIBLE);        	
	        }
	        else if(!value)
	        {
	        	mllSearchResultsLayout.setVisibility(View.GONE);
	        }
    	}
    }
    
    protected void setSearchResultText(String searchResultString)
    {
    	if(mtvSearchingTerm != null)
    	{
    		mtvSearchingTerm.setText(searchResultString);
    	}
    }
    
    protected void setSearchResultsCount(String searchCount)
    {
    	if(mtvSearchCount != null)
    	{
    		mtvSearchCount.setText(searchCount);
    	}
    }
    
    protected View addExpiredView(View rootView, LayoutInflater inflater, String licenseInfo)
	{   
		View expiredViewRef = super.addExpiredView(rootView, inflater, licenseInfo);

		// The expired view gets the header wiring with result display off and an empty hint.
		initSearchUI(expiredViewRef, false, "");	
		
		return expiredViewRef;
	}
    
    protected void initSearchUI(View rootView, boolean showSearchDisplayResult, String hint)
	{
		mShowSearchDisplayResult = showSearchDisplayResult;
    	mHintString = hint;
    	
    	// This needs onAttach to have run, since the listener is used unchecked.
    	mSearchShowKeyboardCallbackListener.setHintTextForSearchView(mHintString);
    	

    	mllSearchResultsLayout = (LinearLayout) rootView.findViewById(R.id.search_results_header);
        mtvSearchingTerm = (TextView) rootView.findViewById(R.id.searching_term);
        mtvSearchCount = (TextView) rootView.findViewById(R.id.search_count);
        
        // The header starts hidden until executeSearchQuery shows it.
        showSearchResultsCountLayout(false);
        
        postSearchUI(rootView);
	}
    
    /**
     * Hook for subclasses, called after the header views are looked up.
     */
    protected void postSearchUI(View rootView)
    {
    	
    }
    
    public boolean closeSearchQuery()
    {
    	mSearchMode = false;
    	
    	if(mShowSearchDisplayResult)
    	{
	    	setSearchResultsCount("");
	        setSearchResultText("");
    	}
 
    	return false;
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
    {
    	// AnalysisPairFragment is the one subclass that does not open the keyboard when the menu
    	// is built.
    	if(!(this instanceof AnalysisPairFragment))
    	{
    		mSearchShowKeyboardCallbackListener.launchKeyboardOnLoad(mHintString, menu);
    	}

	}

    public Loader<Cursor> onCreateLoader(int id, Bundle args) 
    {
    	// mCurFilter is still null if the loader is created before any query.
    	return new CursorLoader(getActivity(), mCurFilter, mSearchIndex);    
    }

	public void onLoaderReset(Loader<Cursor> loader) 
	{
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed. We need to make sure we are no
        // longer using it.
        mSearchAdapter.swapCursor(null);
		
	}
	
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
    {
    	// An ErrorCursor is never put into the adapter. Type 1 shows the too-many-results message,
    	// and any other type leaves the header as it was.
    	if(data instanceof ErrorCursor)
    	{
    		if(((ErrorCursor) data).getType() == 1)
    		{
    			setSearchResultText(getResources().getString(R.string.search_too_many_results));  
    			setSearchResultsCount("");      			
    		}
    		
    		return;
    	}

    	mSearchAdapter.swapCursor(data);

    	CursorLoader cursorLoader = (CursorLoader) loader;

    	// The CursorLoader reports the row of the first entry that begins with the query, so the
    	// list scrolls there rather than staying at the top.
    	int position = cursorLoader.getFirstBeginsWithPosition(data);
    	
        mListView.setSelection(position);
        
    	// The count is read from the adapter after the swap, so it reflects the new cursor.
    	int totalSearchQueryCount = mSearchAdapter.getCount();
    	
    	if(totalSearchQueryCount == 0)
    	{
    		// "$1" in the resource text is replaced with the quoted filter, so the query abc
    		// appears as "abc".
    		setSearchResultText(getResources().getString(R.string.search_no_results).replace("$1", "\"" + mCurFilter + "\""));
    		setSearchResultsCount("");
	    		TextView emptyView = (TextView) mListView.getEmptyView();
	    		// The empty view text is only replaced when the header is not on screen, since a
	    		// visible header already carries the no-results text.
	    		if(emptyView != null && mllSearchResultsLayout != null && !mllSearchResultsLayout.isShown())
				{
	    			emptyView.setText(getActivity().getString(R.string.no_results_found));						
				}
    	}
    	else
    	{
    		setSearchResultText(getResources().getString(R.string.search_results).replace("$1", "\"" + mCurFilter + "\""));
    		
    		setSearchResultsCount(String.valueOf(totalSearchQueryCount));    		
    	}
    	
    }

	
    /**
     * Cursor adapter for search index rows, with constants for two- and three-line item layouts.
     */
    protected static final class SearchAdapter extends ResourceCursorAdapter 
    {
        public static final int TWO_LINE_LAYOUT = 2;
        /**
         * Evaluates to 3.
         */
        public static final int THREE_LINE_LAYOUT = TWO_LINE_LAYOUT + 1;
        private int mType;
        
        
        public SearchAdapter(Context context, int layout, Cursor c, int type) 
        {
            // The type argument is passed to ResourceCursorAdapter as its flags.
            super(context, layout, c,type);
        }
        
        public SearchAdapter(Context context, int layout, Cursor c, int type, int secondaryFlags){
        	
            super(context, layout, c,type);
            // secondaryFlags is kept in mType, while type still goes to the superclass as its
            // flags.
            mType = secondaryFlags;
        	
        }

	    @Override
		public void bindView(View viewRef, Context context, Cursor cursor) 
	    {
		}
	    
	    private void bindTwoLineLayoutView(View viewRef, Context context, Cursor cursor)
	    {
	    	TextView index_name = (TextView) viewRef.findViewById(R.id.drugNameLabel);
	        TextView index_type = (TextView) viewRef.findViewById(R.id.databaseLabel);
	        
	        // Column indices come from SearchIndex, so the cursor must follow that column order.
	        index_name.setText(cursor.getString(SearchIndex.SEARCH_INDEX_NAME_COLUMN));
	        index_type.setText(cursor.getString(SearchIndex.SEARCH_INDEX_TYPE_COLUMN)); 
	    }
	    
	    private void bindThreeLineLayoutView(View viewRef, Context context, Cursor cursor)
	    {
	    	TextView index_name = (TextView) viewRef.findViewById(R.id.drugNameLabel);
	        TextView index_type = (TextView) viewRef.findViewById(R.id.databaseLabel);
	        TextView subDescription = (TextView) viewRef.findViewById(R.id.textSubDescription);
	        
	        index_name.setText(cursor.getString(SearchIndex.SEARCH_INDEX_NAME_COLUMN));	        
	        index_type.setText(cursor.getString(SearchIndex.SEARCH_INDEX_TYPE_COLUMN));
	        // The third line shows the book name column.
	        subDescription.setText(cursor.getString(SearchIndex.SEARCH_BOOK_NAME_COLUMN));
	         
	    }
	    
    }

    /**
     * Defaults to true; subclasses can override it to report otherwise.
     */
    public boolean shouldEnableInlineSearch()
    {
        return true;
    }
    
}
