/*
 * Shows a filterable list of fields from one product's library database and reports the tapped
 * field to the host activity. onCreate builds a FieldIndex from the product ID and optional field
 * IDs; each change to the search box updates mCurFilter and restarts loader 1, whose
 * onCreateLoader builds a CursorLoader over that filter and index. Finished cursors are swapped
 * into FieldAdapter, which reads the name column that mIndex reports, and a tap turns the row into
 * a DocumentField for OnFieldSelectedListener. The host activity must implement that listener, or
 * attaching fails.
 */
package com.torretro.android.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.torretro.android.core.CursorLoader;
import com.torretro.android.core.FilteredTableDataSource;
import com.torretro.android.core.R;
import com.torretro.android.core.dao.LibraryDatabase;
import com.torretro.android.core.model.DocumentField;
import com.torretro.android.core.model.FieldIndex;
import com.torretro.android.core.model.LexiApplication;

import java.util.ArrayList;

public class AddFieldFragment extends MenuListFragment implements TextWatcher,
        LoaderManager.LoaderCallbacks<Cursor> {

    // *******************************
    //** Instance variables fields **
    // *******************************
    private OnFieldSelectedListener mOnFieldSelectedListener;
    /**
     * Supplies both the loader's data and the ID and name column positions used when reading rows,
     * so the adapter and the click handler read the same columns the query returns.
     */
    private FilteredTableDataSource mIndex;
    private FieldAdapter mListAdapter;

    // Interface for field selected event
    public interface OnFieldSelectedListener {
        /**
         * Receives the field built from the tapped row; the host activity is cast to this type in
         * onAttach.
         */
        public void onFieldSelected(DocumentField field);
    }

	private EditText etSearchText;
    private TextView tvEmptyTextMessage;
    /**
     * Current search text; onCreateLoader reads it each time loader 1 is created, so it must be
     * updated before the loader restarts.
     */
    private String mCurFilter;
    private ArrayList<DocumentField> mFieldItems;

    /**
     * Only the product ID goes into the arguments; without fieldsIncluded, onCreate gives
     * FieldIndex an empty array.
     */
    public static AddFieldFragment newInstance(int productId) {
        AddFieldFragment customFieldFragment = new AddFieldFragment();

        Bundle args = new Bundle();
        args.putInt("dbId", productId);
        customFieldFragment.setArguments(args);

        return customFieldFragment;
    }
    
    /**
     * fieldsIncluded is stored next to the product ID and later passed to FieldIndex as it is.
     */
    public static AddFieldFragment newInstance(int productId, int[] fieldsIncluded) {
        AddFieldFragment customFieldFragment = new AddFieldFragment();
        
        Bundle args = new Bundle();
        args.putInt("dbId", productId);
        args.putIntArray("fieldsIncluded", fieldsIncluded);
        customFieldFragment.setArguments(args);
        
        return customFieldFragment;
    }    

    @Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("fieldItems", mFieldItems);
		// The filter text is saved so onActivityCreated can put it back into the search box after
		// recreation.
		outState.putString("searchString", mCurFilter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        try{
        	// A host that does not implement OnFieldSelectedListener fails here with a
        	// ClassCastException naming the activity, rather than later on a tap.
        	mOnFieldSelectedListener = (OnFieldSelectedListener) activity;
        }catch(ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFieldsSelectedListener.");
        }
    }

    @Override
    public void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        int productId = args.getInt("dbId");

        mFieldItems = new ArrayList<DocumentField>();

        mCurFilter = "";
        
        // A missing key yields an empty array rather than null, so FieldIndex always receives an
        // array.
        final int[] fieldsIncluded =(args.containsKey("fieldsIncluded")) ? 
                args.getIntArray("fieldsIncluded") : new int[0];

        //set index for filter
        LibraryDatabase db = ((LexiApplication)getActivity().getApplication()).getAccountManager().
                getDbByProductId(productId);
        // The product ID picks the database through the account manager; the index keeps that
        // database and the field IDs for every later query.
        mIndex = new FieldIndex(db, fieldsIncluded);

        // A retained instance skips onCreate on configuration changes, so the index survives while
        // the view is rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root gets no layout params from container.
        View view = inflater.inflate(R.layout.add_field, null);

        //get handle to edit text widget and use this class for the listener
        etSearchText = (EditText)view.findViewById(R.id.etSearchText);
		etSearchText.addTextChangedListener(this);
		// The "$1" placeholder in the shared search hint string is replaced with "Fields".
		etSearchText.setHint(getResources().getString(R.string.filtered_list_search_text).replace("$1", "Fields"));
		tvEmptyTextMessage = (TextView) view.findViewById(R.id.tvEmptyListMessage);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Setting the restored text fires onTextChanged, which reads the box back into mCurFilter
        // and restarts loader 1 with it.
        if (savedInstanceState != null) {
            mCurFilter = savedInstanceState.getString("searchString");
            etSearchText.setText(mCurFilter);
        }
        
        //set the list adapter
        mListAdapter = new FieldAdapter(this.getActivity(), null);
        setListAdapter(mListAdapter);
        // Loader ID 1 is the same one onTextChanged restarts, so each text change replaces this
        // loader's query instead of adding another loader.
        getLoaderManager().initLoader(1, null, this);

        this.getActivity().setTitle(getActivity().getResources().getString(R.string.dtd_field_list_title));
    }

    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
    	
    	mListAdapter.notifyDataSetChanged();

        // Hide the soft keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearchText.getWindowToken(), 0);

        // The adapter item is the cursor moved to the clicked row, so its columns are read at the
        // positions mIndex gives.
        Cursor c = (Cursor) mListAdapter.getItem(position);
        //get name and ID of the field that was just selected and pass the info to the call back
        int idColumnIndex = mIndex.getIdColumnIndex();
        int nameColumnIndex = mIndex.getNameColumnIndex();
        // ID and name come from the same columns FieldAdapter uses, so the reported field matches
        // the row the user saw.
        DocumentField field = new DocumentField(c.getInt(idColumnIndex), c.getString(nameColumnIndex), true);
        mOnFieldSelectedListener.onFieldSelected(field);
    }

    //**********************************
  	// TextWatcher interface methods
	// *******************************************************************************************    
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every keystroke restarts the loader, so a new query runs for each change to the text.
        mCurFilter = etSearchText.getText().toString();
        getLoaderManager().restartLoader(1, null, this);
    }

    public void afterTextChanged(Editable s) {
    }
    
    // *******************************************************************************************
    // LoaderManager.LoaderCallbacks<Cursor> interface methods
    // *******************************************************************************************   
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The CursorLoader captures the filter as it is at creation, which is why onTextChanged
        // updates mCurFilter before restarting.
        return new CursorLoader(getActivity(), mCurFilter, mIndex);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The new cursor replaces the adapter's old one; a null or empty result then shows the
        // empty-list message, and any rows hide it.
        mListAdapter.swapCursor(data);
        
        //toggle empty list view
        if (data == null || data.getCount() == 0) {
        	tvEmptyTextMessage.setVisibility(View.VISIBLE);
        } else {
            tvEmptyTextMessage.setVisibility(View.GONE);
        }

        //get the position of the first item that begins with the search string
        int itemPosition = ((CursorLoader)loader).getFirstBeginsWithPosition(data);
        getListView().setSelection(itemPosition);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor stops the adapter from reading one the loader is releasing.
        mListAdapter.swapCursor(null);
    }

    //a custom adapter to go between the database cursor and the list view
    private class FieldAdapter extends ResourceCursorAdapter {
    	
        public FieldAdapter(Context context, Cursor c) {
            // Rows use the shared small list row layout; flags 0 turn off automatic requery and
            // content observation.
            super(context, R.layout.small_listview_row, c, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            //get the name of the field
            TextView fieldText = (TextView) view.findViewById(R.id.tvItemText);
            // Only the name column is shown, at the position mIndex reports for its query.
            int nameColumnIndex = mIndex.getNameColumnIndex();
            fieldText.setText(cursor.getString(nameColumnIndex));
        }

    }
}
