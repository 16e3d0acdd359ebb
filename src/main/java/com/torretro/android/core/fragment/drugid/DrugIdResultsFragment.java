package com.torretro.android.core.fragment.drugid;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.torretro.android.core.R;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.drugid.DrugIdDescriptionSelection;
import com.torretro.android.core.model.drugid.DrugIdGlobalIDSelection;
import com.torretro.android.core.model.drugid.DrugIdIdentifierSelection;
import com.torretro.android.core.model.drugid.DrugIdSelection;

/**
 * Represents a LoaderManager Fragment used for displaying the results of a Drug ID search.<br/>
 * <br/>
 * This fragment must be given a DrugIdSelection via the {@link #newInstance} method which
 * indicates which selection was used when searching for the results.
 * 
 * @see DrugIdLoaderManagerFragment
 * @see DrugIdSelection
 * 
 */
public class DrugIdResultsFragment extends DrugIdLoaderManagerFragment {
    
    /**
     * Read from the arguments on every creation, including recreation.
     */
    private boolean mFullMatches;
    
    /**
     * Factory method for instantiating this type of fragment. This is used to instantiate
     * a fragment with a bundle so that the selections can be used for retrieving entries
     * from the Drug ID database based on the query.  
     * 
     * @param drugIdSelection   The selection used for retrieving the results. This can be any subclass
     *                          of DrugIdSelection.
     * 
     * @see DrugIdSelection
     * @see DrugIdIdentifierSelection
     * @see DrugIdDescriptionSelection
     * @see DrugIdGlobalIDSelection
     * 
     * @return Returns a newly instantiated fragment (an instance of {@link DrugIdResultsFragment})
     *         which has its arguments set to the Bundle object passed in.
     */
    public static DrugIdResultsFragment newInstance(DrugIdSelection drugIdSelection, boolean flagFullMatches) {
        DrugIdResultsFragment fragment = new DrugIdResultsFragment();

        // The selection object itself is not put in the Bundle; only a type tag is. onCreate
        // fetches the object back from LexiApplication. An unrecognised subclass leaves an empty
        // tag, which onCreate rejects.
        String selectionType = "";
        
        if(drugIdSelection instanceof DrugIdIdentifierSelection){
        	selectionType = "identifierSelection";
        } else if(drugIdSelection instanceof DrugIdDescriptionSelection){
        	selectionType = "descriptionSelection";
        } else if(drugIdSelection instanceof DrugIdGlobalIDSelection){
        	selectionType = "globalIdSelection";
        }
        Bundle args = new Bundle();
        args.putString("selectionType", selectionType);
        args.putBoolean("fullMatches", flagFullMatches);

        fragment.setArguments(args);
        
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
    	// Indicate that we have an options menu so that Android
    	// calls the appropriate methods.
    	setHasOptionsMenu(true);
    	
           
        // The selection is read from the arguments only on first creation. The match flag is read
        // on every creation.
        if(null == savedInstanceState){

        	LexiApplication application = (LexiApplication)getActivity().getApplication();
        	Bundle args = getArguments();
        	
        	String selectionType = args.getString("selectionType");
        	// A missing tag skips setting a selection without error. Any unknown non-null tag,
        	// including the empty one, throws.
        	if(null != selectionType){
        		if(selectionType.equals("identifierSelection")){
        			if(null == application.getDrugIdIdentifierSelection()){
        				// Fails fast if the application holds no selection of the tagged kind.
        				throw new RuntimeException("No DrugIdSelection found; can not proceed");
        			}
        			setSelection(application.getDrugIdIdentifierSelection());
        		} else if(selectionType.equals("globalIdSelection")){
        			if(null == application.getDrugIdGlobalIDSelection()){
        				throw new RuntimeException("No DrugIdSelection found; can not proceed");
        			}
        			setSelection(application.getDrugIdGlobalIDSelection());
        		} else if(selectionType.equals("descriptionSelection")){
        			if(null == application.getDrugIdDescriptionSelection()){
        				throw new RuntimeException("No DrugIdSelection found; can not proceed");
        			}
        			setSelection(application.getDrugIdDescriptionSelection());
        		}
        		else{
        			throw new RuntimeException("Unknown DrugIdSelection; can not proceed");
        		}
        	}
        	
        }        
        mFullMatches = getArguments().getBoolean("fullMatches");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
     	super.onViewCreated(view, savedInstanceState);
    	
    	// The list adapter is built once the view exists, using the flag read in onCreate.
    	initListAdapter(mFullMatches);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	// do NOT show the clear item
    	MenuItem clearMenuItem = menu.findItem(R.id.menu_drug_id_clear_all);
    	// findItem returns null when the inflated menu lacks this item.
    	if(null != clearMenuItem){
    		clearMenuItem.setVisible(false);
    	}
    }
}
