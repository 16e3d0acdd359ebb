/*
 * Lists the user's favorite documents, which are loaded from the application's favorites database
 * when the fragment attaches. The fragment and its adapter share the mFavorites list: the adapter
 * takes its row count and row contents from it, and the click handler looks up the tapped document
 * in it by position. Each row shows the document's name and its DAO title, in light grey while
 * that DAO is applying an update and in black otherwise. A tap opens MonographActivity by storing
 * the document under a timestamp key and passing that key in the intent. A tap on a greyed row
 * does nothing, and a document whose DAO has no statement id above zero gets an error dialog
 * instead.
 */
package com.torretro.android.core.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torretro.android.core.R;
import com.torretro.android.core.activity.MonographActivity;
import com.torretro.android.core.dao.FavoritesDatabase;
import com.torretro.android.core.model.Document;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.LibraryDocument;
import com.torretro.android.core.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends MenuListFragment {
	FavoritesDatabase mFavoritesDb;
	/**
	 * This list is filled once in onAttach and is not reloaded in onResume.
	 */
	ArrayList<LibraryDocument> mFavorites;
	FavoritesArrayAdapter mListAdapter;
	
	public FavoritesFragment() {
		super();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this call, onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.favorites, null);
	}
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	MenuItem item = menu.findItem(R.id.library_search); //Get the search button
    	// The menu may not contain the search item, so the hide step is skipped when the lookup
    	// returns null.
    	if(item != null){
    		item.setVisible(false);	//Hide the search button
    	}
    	super.onCreateOptionsMenu(menu, inflater);
	}	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mFavoritesDb = ((LexiApplication) activity.getApplication()).getFavoritesDb();
		
		mFavorites = mFavoritesDb.getDocumentsInFavorites();
		
		mListAdapter =  new FavoritesArrayAdapter(activity, mFavorites);
		
		setListAdapter(mListAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		getActivity().setTitle(getResources().getString(R.string.favorite_title));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	    	final Document doc = mFavorites.get(position);
	    	if(doc != null)	{
	    		// This matches the grey rendering in getView: taps on documents whose DAO is
	    		// updating are ignored.
	    		if(!doc.getDAO().isApplyUpdating()){
	    			// A last statement id of zero or less is treated as the document being
	    			// unavailable, so the error dialog is shown instead.
	    			if(doc.getDAO().getLastStatementId() > 0){
						// The same millisecond value is both the key under which ActivityUtils
						// stores the document and the "param_key" extra, which lets
						// MonographActivity find it.
						Long timeStamp = System.currentTimeMillis();
						ActivityUtils.setSelectedDocument(getActivity(), timeStamp, doc);

						Intent intent = new Intent(getActivity(), MonographActivity.class);
						intent.putExtra("param_key", timeStamp); //Pass the key of the selected document
						startActivity(intent);
	    			}else{
	    				AlertDialog error = new AlertDialog.Builder(getActivity()).create();
	    				error.setTitle(getResources().getString(R.string.cant_open_doc_error_title));
	    				String msg = getResources().getString(R.string.favorite_document_doesnt_exist_message);
	    				String tollFree = getResources().getString(R.string.tollFreePhoneNumber);
	    				// The toll-free number replaces the "$1" placeholder in the message.
	    				msg = msg.replace("$1", tollFree);
	    				error.setMessage(msg);
	    				
	    				error.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_button_text),
	    			            new DialogInterface.OnClickListener() {
	    			                @Override
	    			                public void onClick(DialogInterface dialog, int which) {
	    			                    dialog.dismiss();
	    			                }
	    			            });
	    				error.show();
	    			}
	    		}
	    	}
	}

	private class FavoritesArrayAdapter extends ArrayAdapter<LibraryDocument> {

		  public FavoritesArrayAdapter(Context context, List<LibraryDocument> items)
		  {
			  super(context, R.layout.list_two_line_item, items);
		  }

		  @Override
		  public int getCount()
		  {
		    // The count comes straight from the fragment's list, the same object passed to the
		    // constructor in onAttach.
		    return FavoritesFragment.this.mFavorites.size();
		  }
		  
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent)
		  {
			    View row = convertView;
			    
			    // A recycled row is reused when one is available; a new row is inflated only when
			    // none is.
			    if (row == null) {
			    	LayoutInflater li = (LayoutInflater)FavoritesFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    	row = li.inflate(R.layout.list_two_line_item, null);	    	
			      }
			    LibraryDocument doc = FavoritesFragment.this.mFavorites.get(position);
			    if (doc != null) {
					TextView tvDrugName = (TextView) row.findViewById(R.id.textLabel);
					tvDrugName.setText(doc.getName());
					
					TextView tvDatabaseName = (TextView)row.findViewById(R.id.textDescription);
					tvDatabaseName.setText(doc.getDAO().getTitle());
	    			// Both branches set a colour because a recycled row may still carry grey from
	    			// the document it showed earlier.
	    			if(doc.getDAO().isApplyUpdating()){
	    				tvDatabaseName.setTextColor(Color.LTGRAY);
	    				tvDrugName.setTextColor(Color.LTGRAY);
	    			}else{
	    				tvDatabaseName.setTextColor(Color.BLACK);
	    				tvDrugName.setTextColor(Color.BLACK);
	    			}
				}
			    return row;
		  }

	}

}
