/*
 * Hosts one fragment in the single-pane container, chosen by the int "fragment_id" extra, and
 * makes it the search target when it implements SearchFragment. On first creation the fragment is
 * built from the intent extras and put into R.id.FragmentContent; after recreation the existing
 * one is looked up in the same container. Live search on each keystroke is always enabled for this
 * activity.
 */
package com.torretro.android.core.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torretro.android.core.R;
import com.torretro.android.core.enums.Module;
import com.torretro.android.core.fragment.FilteredListFragment;
import com.torretro.android.core.fragment.LibraryIndexWithBookFragment;
import com.torretro.android.core.fragment.SearchFragment;
import com.torretro.android.core.fragment.TrisselsAnalysisFragment;
import com.torretro.android.core.fragment.drugid.DrugIdResultsFragment;

public class SinglePaneActivity extends SearchableActivity implements FilteredListFragment.Callback  {

	/**
	 * Accepted values of the fragment_id extra; any other value leaves mFragment null and onCreate
	 * throws.
	 */
	public static final int FILTERED_LIST_FRAGMENT = 5;
	public static final int LIBRARY_INDEX_LIST = 6;
	public static final int DRUG_ID_RESULT_FRAGMENT = 7;
	public static final int ANALYSIS_FRAGMENT = 8;

	public static final String FRAGMENT_ID_KEY = "fragment_id";
		
	
	public Fragment mFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_single_pane);
		Bundle extras = getIntent().getExtras();
		// Open in single-pane mode (portrait on tablet or phone)

		if (savedInstanceState == null) {
			
			Intent intent = getIntent();
			int fragmentId = intent.getExtras().getInt(FRAGMENT_ID_KEY);
						
			switch (fragmentId) {
				case FILTERED_LIST_FRAGMENT:
				
					mFragment = FilteredListFragment.newInstance(extras.getString("title"), 
								 								 extras.getString("subtitle"), 
																 extras.getLong("ts"));
					break;
					
				case LIBRARY_INDEX_LIST:
					int tab = intent.getExtras().getInt("globalid");
	
			    	// A "globalid" of 0, which is also what getInt returns when the key is
			    	// missing, opens the index without a preset tab.
			    	if (tab!=0) {
						mFragment = LibraryIndexWithBookFragment.newInstance(tab);
			    	}	
					else
				    	mFragment= new LibraryIndexWithBookFragment();
	
				
					break;
				
				case DRUG_ID_RESULT_FRAGMENT:
					
					mFragment = new DrugIdResultsFragment();
					break;
					
				case ANALYSIS_FRAGMENT:
					
					mFragment = TrisselsAnalysisFragment.newInstance(extras.getInt("analysis_key"));
					break;
			} 
			
			if (mFragment != null) {
				FragmentManager fm = getSupportFragmentManager();
		        FragmentTransaction  ft = fm.beginTransaction();
		        ft.replace(R.id.FragmentContent,  mFragment);
		        ft.commit();			
			} else
				throw new RuntimeException("No fragment found. please pass a valid fragment_id!");
		} else {
			// The fragment manager re-adds the fragment on recreation, so it is looked up in the
			// container rather than rebuilt.
			mFragment = getSupportFragmentManager().findFragmentById(R.id.FragmentContent);
		}
		
	}

	
	@Override
	protected Module currentModule() {
		return Module.Separator;
	}


	/**
	 * Each new filtered list replaces the content and is pushed onto the back stack, so Back
	 * returns to the previous list; mFragment keeps the fragment chosen in onCreate.
	 */
	@Override
	public void onNewFilteredListCreated(FilteredListFragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction  ft = fm.beginTransaction();
        ft.replace(R.id.FragmentContent, fragment);
        ft.addToBackStack(null);
        ft.commit();
		
	}


	@Override
	protected boolean doesFragmentSupportonQueryTextChange() {
		return true;
	}


	@Override
	protected SearchFragment getFragmentWithSearchFocus() {
		SearchFragment fragmentWithSearchFocus = null;
		
		// Fragments that do not implement SearchFragment yield null, and SearchableActivity then
		// skips its calls to the fragment.
		if (mFragment instanceof SearchFragment) {
			fragmentWithSearchFocus = (SearchFragment) mFragment;
		} 
		
		return fragmentWithSearchFocus;
	}


	/**
	 * Follows the live-search flag, so launchKeyboardOnLoad always takes the route that depends on
	 * the keyboard-search setting.
	 */
	@Override
	protected boolean setSearchFocusOnLoad() {
		return doesFragmentSupportonQueryTextChange();
	}


}
