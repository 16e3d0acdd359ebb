package com.torretro.android.core.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torretro.android.core.R;
import com.torretro.android.core.activity.PreferencesActivity;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.model.LexiApplication;

import java.util.Calendar;

public class ApplicationInfoFragment extends MenuFragment {
	public ApplicationInfoFragment() {
		super();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.info, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    // Both permission flags are read once, here, when the fragment's activity is created, so a
	    // later change takes effect only after this fragment is recreated.
	    AccountManager manager = ((LexiApplication)getActivity().getApplication()).getAccountManager();
	    boolean userGenContentAllowed = manager.userGenContentAllowed();
	    boolean cloudBackupAllowed = manager.cloudBackupAllowed();
		// Update copyright with current year		
		TextView copyRightTxtView = (TextView)getActivity().findViewById(R.id.tvCopyright);
		Calendar calendar = Calendar.getInstance();
		int year  = calendar.get(Calendar.YEAR); 
		
		String copyrightText =  getResources().getString(R.string.copyright_year_and_company);
	    // The year is turned into text by string concatenation and replaces the "$1" placeholder
	    // in the template; "$2" then becomes the company name, so a template such as "$1 $2"
	    // yields the year followed by the company name.
	    copyrightText = copyrightText.replace("$1", ""+year);
	    copyrightText = copyrightText.replace("$2", getResources().getString(R.string.company_name));

		copyRightTxtView.setText(copyrightText);

		// update version
		TextView lexiVersion = (TextView)getActivity().findViewById(R.id.tvVersion);
		
	    String text =  getResources().getString(R.string.version_info);
	    // The "$1" placeholder in version_info receives the version string supplied by the
	    // application object.
	    text = text.replace("$1", ((LexiApplication)getActivity().getApplication()).getApplicationVersion());
		lexiVersion.setText(text);
		
		Button btnContactInformation = (Button)getActivity().findViewById(R.id.btnContactInformation);
		btnContactInformation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // create new fragment and transaction
				Fragment newFragment = new ContactInformationFragment(); 
			    // Every button here uses the activity's support fragment manager, so the new
			    // screen replaces this one inside the shared FragmentContent container.
			    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

			    // Replace whatever is in the content view with this fragment,
			    transaction.replace(R.id.FragmentContent, newFragment);
			    // Adding the transaction to the back stack makes the back key bring this info
			    // screen back instead of leaving it behind.
			    transaction.addToBackStack(null);

			    // Commit the transaction
			    transaction.commit();
			}
		});
		
		Button btnLicense = (Button)getActivity().findViewById(R.id.btnLicense);
		
		btnLicense.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // create new fragment and transaction
				DisclaimerFragment newFragment = new DisclaimerFragment();
				
			    Bundle args = new Bundle(); 
			    // The license screen receives a boolean argument under the key "CalledFromInfo",
			    // which it can read through getArguments().
			    args.putBoolean("CalledFromInfo", true);
			    newFragment.setArguments(args);
			    
			    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
 			    // Replace whatever is in the content view with this fragment,
			    transaction.replace(R.id.FragmentContent, newFragment);
			    transaction.addToBackStack(null);

			    // Commit the transaction
			    transaction.commit();
			}
		});
		
		Button btnSubscriptions = (Button)getActivity().findViewById(R.id.btnMySubscriptions);
		btnSubscriptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // create new list fragment and transaction
				Fragment newFragment = new MySubscriptionListFragment();
			    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

			    // Replace whatever is in the content view with this fragment,
			    transaction.replace(R.id.FragmentContent, newFragment);
			    transaction.addToBackStack(null);

			    // Commit the transaction
			    transaction.commit();
			}
		});
		
		
		Button btnNotes = (Button)getActivity().findViewById(R.id.btnManageNotes);
		
		// The listener is attached only when both flags hold; if either is false, no navigation is
		// wired.
		if(userGenContentAllowed && cloudBackupAllowed){
			btnNotes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			        // create new fragment and transaction
					Fragment newFragment = new ManageNotesFragment();
				    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

				    // Replace whatever is in the content view with this fragment,
				    transaction.replace(R.id.FragmentContent, newFragment);
				    transaction.addToBackStack(null);

				    // Commit the transaction
				    transaction.commit();
				}
			});
		}else{
			// GONE, rather than INVISIBLE, also removes the space the button would take in the
			// layout.
			btnNotes.setVisibility(View.GONE);
		}
		
		Button btnPreferences = (Button)getActivity().findViewById(R.id.btnPreferences);
		btnPreferences.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  //launch preference activity
		      Intent intent = new Intent(getActivity(), PreferencesActivity.class);
		      // Preferences open as their own activity, so this fragment's back stack is not
		      // touched.
		      startActivity(intent);
			}
		});	
	}	

}
