package com.torretro.android.core.fragment.drugid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torretro.android.core.R;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.drugid.DrugIdIdentifierSelection;

/**
 * Represents a Fragment that is used as input for picking a Drug ID by
 * Identifier part of the Drug ID feature. This fragment displays help text
 * to indicate where the user is entering data.
 */
public class DrugIdIdentifierInputFragment extends Fragment {

	/** Help {@link TextView}. */
    private TextView mHelpTextView;
    
    /** Holds a reference to the DrugIdIdentifierSelection object. Saved between orientation changes. */
    private DrugIdIdentifierSelection mSelection;
    
    /** Holds a reference to the LexiApplication object. */
    private LexiApplication mApplication;

    /**
     * Default constructor. A fragment needs a public empty constructor when restoring the state.
     */
    public DrugIdIdentifierInputFragment() {
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, so onCreate runs once across configuration changes. The same
        // selection survives rotation instead of being recreated.
        this.setRetainInstance(true);
        
    	mApplication = (LexiApplication)getActivity().getApplication();
    	// Each new fragment makes a fresh selection and registers it on the application, replacing
    	// any earlier one, so other screens can reach it.
    	mSelection = mApplication.getAccountManager().getDrugIdDatabase().createDrugIdIdentifierSelection();
        
    	// Store the new selection in the LexiApplication object.
    	mApplication.setDrugIdSelection(mSelection);
    }
    
    /**
     * Returns a DrugIdIdentifierSelection for the user's selections.
     * 
     * @return DrugIdSelection that represents the selection that the user made.  
     */
    public DrugIdIdentifierSelection getDrugIdSelection() {
    	return this.mSelection;
    }
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View fragmentView = inflater.inflate(R.layout.drugid_id_search, null);
        
        // Set up the bullet text for explaining the supported ID's
        mHelpTextView = (TextView)fragmentView.findViewById(R.id.tvHelp);
        // Builds the help text as the label, a line break, and a three-space indent before the
        // single supported-ID entry.
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.drugid_id_search_supported_label));
        sb.append("\n");
        sb.append("   ");
        sb.append(getResources().getString(R.string.drugid_id_search_ndc_11_text));
        mHelpTextView.setText(sb.toString());
        
        return fragmentView;
        
    }
}
