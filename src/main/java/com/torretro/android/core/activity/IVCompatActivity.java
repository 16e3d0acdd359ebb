/*
 * Hosts the IV compatibility module. Each onStart checks the account's IV-compat books, chooses a
 * database from the active subscriptions (product ids 200 and 1504) and stores that id in shared
 * preferences. If the database state has changed since the last check, or no analysis selection
 * exists, it replaces the content with an analysis fragment or a no-module fragment; otherwise it
 * only refreshes the existing analysis fragment. With both subscriptions and no recorded choice,
 * it also shows a chooser dialog, whose onIVCDatabaseChanged callback resolves the database again
 * and then relaunches the activity or re-attaches the current fragment.
 */
package com.torretro.android.core.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Debug;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torretro.android.core.R;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.dao.IVCDatabase;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.enums.Module;
import com.torretro.android.core.fragment.IVCompatSelectFragment;
import com.torretro.android.core.fragment.NoModuleFragment;
import com.torretro.android.core.fragment.SearchFragment;
import com.torretro.android.core.fragment.TrisselsAnalysisFragment;
import com.torretro.android.core.model.LexiApplication;

/*
 * This activity hosts the IV compatibility module.
 * (1) It starts the IVCompatSelectFragment dialog fragment to allow the user to select an i.v. compatibility database when it starts up if the user 
 *     has both trissels and handbook subscriptions and has not chosen a database yet.
 * (2) It shows the TrisselsAnalysisFragment when the selected database is usable, otherwise a NoModuleFragment.
 */

public class IVCompatActivity extends SearchableActivity implements IVCompatSelectFragment.OnIVCDatabaseChangeListener {

	// This flag is the status bit to communicate: IVCompat is running
    public static boolean isiVCompatRunning = false;

    /**
     * refreshFragmentUI and onIVCDatabaseChanged find the analysis fragment by this tag, so
     * onStart must use it when adding that fragment.
     */
    protected static final String IVCOMPAT_SELECT_TAG = "ivCompatSelectScreen";
    /**
     * Lets onStart tell a recreated activity apart from a fresh one.
     */
    Bundle mSavedInstanceState;
    
    /**
     * State of the selected book from trissels or handbook
     */
    // Original flag state is expired
    boolean trisselsExpired = true;
    // Original flag is no trissel database found on the device
    boolean trisselsExists = false;
    // Track if trissels is being updated in the background
    boolean trisselsUpdating = false;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_single_pane);
        mSavedInstanceState = savedInstanceState;
        Debug.isDebuggerConnected();
    }
    
    @Override
    protected Module currentModule() {
        return Module.IVCompat;
    } 
    
    /**
     * Pops fragments first and leaves the activity only when the back stack is empty. Once the
     * stack is empty, the database's apply-update lock is released, and the reference is cleared
     * so the release happens once.
     */
    public void onBackPressed(){
    	if (0==getSupportFragmentManager().getBackStackEntryCount()){
    		super.onBackPressed();
    	}
    	else{
    		getSupportFragmentManager().popBackStack();    
    	}
    	
    	if ((0==getSupportFragmentManager().getBackStackEntryCount()) && (null!=mUpdatableDatabase)){
    		mUpdatableDatabase.releaseApplyUpdateLock(this);
    		mUpdatableDatabase = null;
    	}
    }
    
    @Override
    public void onStart() {
        super.onStart();

        isiVCompatRunning = true;

        AccountManager accountManager = ((LexiApplication) getApplication()).getAccountManager();
        UpdatableDatabase db = null;        
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
        boolean hasTrisselSubscription = false;
        boolean hasHandbookSubscription = false;
        // Product 1504 counts whatever its expiry; product 200 counts only while it has not
        // expired.
        for(UpdatableDatabase mDb : accountManager.getIVCompatModuleBooks()) {
            if(mDb.getProductId() == 1504) {
            	hasHandbookSubscription=true;
            } else if(mDb.getProductId() == 200){
                if(!mDb.isExpired()){
                    hasTrisselSubscription = true;
                }
            }
        }
        
        // Both subscriptions use the combined getIVCDatabase; a single one uses that product's
        // database; with neither, db stays null.
        if(hasTrisselSubscription && hasHandbookSubscription){
        	db = accountManager.getIVCDatabase();
        } else if(hasTrisselSubscription){
        	db = accountManager.getUpdatableDatabaseByProductId(200);
        } else if(hasHandbookSubscription){
        	db = accountManager.getUpdatableDatabaseByProductId(1504);
        }
        
        if(hasTrisselSubscription || hasHandbookSubscription){
        	// A stored choice of 200 without an active subscription is removed, along with the
        	// analysis selection. The id is then overwritten with the current database's; db is
        	// non-null here because either flag being true means it was assigned.
        	int dbInPrefs =  sharedPreferences.getInt("ivcompatDatabase", 0);
        	if(dbInPrefs == 200 && !hasTrisselSubscription){
        		SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("ivcompatDatabase");
                editor.apply();
                LexiApplication.getApplication().clearAnalysisSelection();
        	}
	        SharedPreferences.Editor editor = sharedPreferences.edit();
	        editor.putInt("ivcompatDatabase", db.getProductId());
	        editor.apply();
        }

        // On recreation with a selection present, the fragment manager has already restored the
        // fragments, so they are only refreshed.
        if ((null!=mSavedInstanceState) && (!LexiApplication.getApplication().isIVCompatSelectionNull())) { 
        	refreshFragmentUI();
        } else {
        	boolean bExpire = (db==null || db.isExpired());
	        boolean bExists = (db!=null && db.exists());
	        boolean bUpdating = (db!=null && db.isApplyUpdating());
	        // The fields start as expired, absent and not updating, so a fresh activity whose
	        // database exists and has not expired always builds its content. A null database
	        // matches those initial values and is rebuilt only when no selection exists.
	        if ((bExists!=trisselsExists) || (bExpire!=trisselsExpired) ||
	        		(bUpdating!= trisselsUpdating) || LexiApplication.getApplication().isIVCompatSelectionNull()) {
	       		
	        	setUpdatableDatabase(db);
	       		trisselsExists = bExists;
	       		trisselsExpired = bExpire;
	       		trisselsUpdating = bUpdating;
	       		
		        // The chooser appears only with both subscriptions, no recorded choice, and no
		        // dialog already present under tag "none", so repeated starts do not stack
		        // dialogs.
		        if ((false==sharedPreferences.getBoolean("ivcompatDBChosenFlag", false)) && 
		        					    (hasTrisselSubscription && hasHandbookSubscription) &&
		        					    (null==getSupportFragmentManager().findFragmentByTag("none"))){
		        	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		            DialogFragment openDialog = IVCompatSelectFragment.newInstance();
		            openDialog.show(ft, "none");        	
		        }
		        Fragment ivCompatSelectFragment;
		        
		        /**
		         * While the database is being downloaded or updated it cannot be used,
		         * so the no module screen is displayed instead.
		         */
		        if(!bExists || bExpire) {
		        	 ivCompatSelectFragment = NoModuleFragment.newInstance("Trissel's IV Compatibility");
		        } else if(((IVCDatabase) db).updateRequiredBeforeUse() || db.isApplyUpdating()) {
		        	ivCompatSelectFragment = NoModuleFragment.newInstance("Trissel's IV Compatibility");
		        }else{
		        	ivCompatSelectFragment = 
		        			TrisselsAnalysisFragment.newInstance(2, 
		            				getIntent().getBooleanExtra("auto_analyze_from_monograph", false), 
		            				getIntent().getIntExtra("contentId", -1));
		        }
		        
	        	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		        // The tag records which kind of fragment is showing, so onIVCDatabaseChanged can
		        // find either one.
		        ft.replace(R.id.FragmentContent, ivCompatSelectFragment, (ivCompatSelectFragment instanceof NoModuleFragment) ? "noModuleFound" : IVCOMPAT_SELECT_TAG);
		        ft.commit();
	        } else {
	        	refreshFragmentUI();
	        }
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Together with onStart, keeps the static flag true only while the activity is started.
        isiVCompatRunning = false;
    }
    
    /////////////////////////////////////////////////////////////////////////
    // start: implement OnIVCDatabaseChangeListener
	@Override
	public void onIVCDatabaseChanged(int productId) {

        	
        AccountManager accountManager = ((LexiApplication) getApplication()).getAccountManager();        
        
        // Resolves the database again now that the user has chosen one.
        setUpdatableDatabase(accountManager.getIVCDatabase());
        
        FragmentManager fm = getSupportFragmentManager();
       	Fragment fragment = fm.findFragmentByTag(IVCOMPAT_SELECT_TAG);
       	// The analysis fragment's selection is cleared because it was made against the previous
       	// database.
       	if (fragment != null) {
       		((TrisselsAnalysisFragment)fragment).clearSelection();
       	} else {
       		fragment = fm.findFragmentByTag("noModuleFound");
       	}
       	
       	// If the content type has to change (analysis versus no-module), the activity relaunches
       	// with its own intent so onStart rebuilds the content. If it stays the same, detaching and
       	// re-attaching the fragment redraws it, and commitAllowingStateLoss lets that run even
       	// after state has been saved.
       	if (!mUpdatableDatabase.exists() || mUpdatableDatabase.isExpired()) {
       		if (fragment instanceof TrisselsAnalysisFragment) {
	    		Intent intent = getIntent();
	    		startActivity(intent);
	    		finish();
       		} else {
	    		invalidateOptionsMenu();
	    		fm.beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();    
       		}
       	} else {
       		if (fragment instanceof NoModuleFragment) {
	    		Intent intent = getIntent();
	    		startActivity(intent);
	    		finish();

       		}
       		else {
	    		invalidateOptionsMenu();
	    		fm.beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();    
       		}

       	}
	}
	// end: implement OnIVCDatabaseChangeListener
    /////////////////////////////////////////////////////////////////////////

	@Override
	protected SearchFragment getFragmentWithSearchFocus() {
        FragmentManager fm = getSupportFragmentManager();
		// Only a fragment tagged "drugList" takes search focus; otherwise null is returned.
		return (SearchFragment) ((fm.findFragmentByTag("drugList") != null) ? fm.findFragmentByTag("drugList") : null);
	}

	@Override
	protected boolean setSearchFocusOnLoad() {
		return doesFragmentSupportonQueryTextChange();
	}
	
	@Override
	protected boolean doesFragmentSupportonQueryTextChange() {
		return true;
	}

	/**
	 * Does nothing when the content is a NoModuleFragment or no analysis fragment is attached.
	 */
	private void refreshFragmentUI() {
		FragmentManager fm = getSupportFragmentManager();
    	Fragment fragment = fm.findFragmentByTag(IVCOMPAT_SELECT_TAG);
    	if (fragment instanceof TrisselsAnalysisFragment)
    	    ((TrisselsAnalysisFragment)fragment).refreshUI();    	
    }
	
	public void onDestroy(){
		// The analysis selection is cleared each time the activity is destroyed.
		LexiApplication.getApplication().clearAnalysisSelection();
		super.onDestroy();
	}
}
