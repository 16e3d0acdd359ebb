/*
 * Shows the results of a Drug ID search. onCreate takes the selection from those the application
 * holds, or from a parcelled copy in the bundle. It then takes one of three paths: a loaded
 * selection is shown at once; an unloaded one goes to DrugIdResultLoader behind a progress dialog;
 * a description selection that is not yet initialized is first rebuilt by
 * RestoreDrugIdDescriptionSelection, which then starts the loader. Once loaded, the result count
 * picks a no-results view, a direct jump to the monograph, or a tabbed pager of full and partial
 * matches. The activity, the loader and the pager adapter all work on the same selection object.
 */
package com.torretro.android.core.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torretro.android.core.R;
import com.torretro.android.core.ThreadPoolAsyncTask;
import com.torretro.android.core.dao.DrugIdDatabase;
import com.torretro.android.core.enums.Module;
import com.torretro.android.core.fragment.drugid.DrugIdResultsFragment;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.drugid.DrugIdDescriptionSelection;
import com.torretro.android.core.model.drugid.DrugIdResult;
import com.torretro.android.core.model.drugid.DrugIdSelection;
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.utils.Log;
import com.torretro.android.core.views.AppContextualMenu;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class DrugIDResultActivity extends BaseActionBarActivity implements LoaderManager.LoaderCallbacks<DrugIdSelection> {

	/**
	 * Value of the SELECTION_TYPE extra that picks the application's global-ID selection; the
	 * other accepted values are "descriptionSelection" and "identifierSelection".
	 */
	public static final String GLOBAL_ID_SELECTION = "globalIdSelection";
	public static final String SELECTION_TYPE = "selectionType";
	LinearLayout mListTabView;
	DrugIdResultListPageAdapter adapter;
	/**
	 * Filled in place by the loader and restore task, so callers read results from this field
	 * rather than from what the loader delivers.
	 */
	private DrugIdSelection mSelection;
	private DrugIdDatabase mDatabase;
	private LexiApplication mApplication;
	/**
	 * Created lazily by showDialog and reused for later loads; dismissed when a load finishes and
	 * in onDestroy.
	 */
	ProgressDialog progress;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_single_pane);

		getSupportActionBar().setTitle(getResources().getString(R.string.drugid_title));
        mApplication = (LexiApplication) getApplication();
		mDatabase = mApplication.getAccountManager().getDrugIdDatabase();

        setUpdatableDatabase(mDatabase);

		Bundle selectionExtra;
		// Saved state wins over the intent because onSaveInstanceState writes both the selection
		// and its type into it.
		if (null != savedInstanceState)
			selectionExtra = savedInstanceState;
		else
			selectionExtra = getIntent().getExtras();
		
		mSelection = getDrugIdSelection(selectionExtra);
		
		// A null selection means neither the application nor the bundle held one, so the activity
		// closes without showing anything.
		if (mSelection == null) {
			finish();
		} else if (mSelection instanceof DrugIdDescriptionSelection) {
			DrugIdDescriptionSelection descriptionSelection = (DrugIdDescriptionSelection)mSelection;
			// A description selection has three states: loaded (show now), initialized (load its
			// documents), or neither (rebuild it in the background, then load).
			if (descriptionSelection.isLoaded()) {
				onDrugIdResultsLoaded();			
			}
			else if (descriptionSelection.isInitialized()) {
				// Loader id 0 is the only loader here; initLoader reconnects to an existing loader
				// with that id instead of starting another.
				getSupportLoaderManager().initLoader(0, null, this);
			}			
			else {
                RestoreDrugIdDescriptionSelection task = new RestoreDrugIdDescriptionSelection(this, (DrugIdDescriptionSelection)mSelection);
                task.executeOnThreadPool();
			}
		}
		else {
			if (mSelection.isLoaded()) {
				onDrugIdResultsLoaded();			
			}
			else {
				getSupportLoaderManager().initLoader(0, null, this);
			}
		}	
	}

    /**
     * Example: a count of 1 opens the monograph and finishes this screen, while a count of 5
     * builds the match tabs.
     */
    private void onDrugIdResultsLoaded() {
        // If the result count is 0 then we display 'No Results messages'
        if (mSelection.getResultCount() == 0) {
        	showNoResultsFound();
        }
        else if (mSelection.getResultCount() == 1) {
			gotoMonographActivity();
        }
        // If result count is more than 1 then we show the tabs (with or without full match)
        else {
            addDrugIdResultMatchTabs();
        }
    }

    /**
     * The button only goes back, returning the user to the previous screen to change the search.
     */
    private void showNoResultsFound() {
        FrameLayout container = (FrameLayout) findViewById(R.id.FragmentContent);
        View view = getLayoutInflater().inflate(R.layout.no_result_found, null);
        Button tryAgainButton = (Button) view.findViewById(R.id.noResultFoundButton);
        TextView tvNoResultFound = (TextView) view.findViewById(R.id.tvNoResultFound);
        tvNoResultFound.setText(getResources().getString(R.string.no_results_found));
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrugIDResultActivity.this.onBackPressed();
            }
        });
        container.addView(view);
    }

    /**
     * The adapter creates one page for each non-empty match list, and the tab strip takes its
     * labels from the adapter's page titles.
     */
    private void addDrugIdResultMatchTabs() {
        mListTabView = (LinearLayout) getLayoutInflater().inflate(R.layout.calc_tabs, null);
        adapter = new DrugIdResultListPageAdapter(getSupportFragmentManager(), this, mSelection);

        ViewPager pager = (ViewPager) mListTabView.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        TabLayout tabs = (TabLayout) mListTabView.findViewById(R.id.sliding_tabs);
        tabs.setupWithViewPager(pager);
        AppContextualMenu appContextualMenu = (AppContextualMenu)mListTabView.findViewById(R.id.app_contextual_menu);
        TextView titleTextView = appContextualMenu.getTitleTextView();
        titleTextView.setText(R.string.drug_id_short_name);
        FrameLayout container = (FrameLayout) findViewById(R.id.FragmentContent);
        container.addView(mListTabView);
    }
	
	/**
	 * When a type is given, the matching selection held by the application is used. If that is
	 * null, or no type was given, the parcelled "selection" extra is used and handed back to the
	 * application, even when it is null. Throws if the bundle is null or the type string is not
	 * one of the three known values.
	 */
	private DrugIdSelection getDrugIdSelection(Bundle extras) {
		if(extras == null) throw new RuntimeException("Bundle is null, Cannot proceed");
		DrugIdSelection selection = null;
		if(null != extras.getString(SELECTION_TYPE)){
			String selectionType = extras.getString(SELECTION_TYPE);
			if(selectionType.equals(GLOBAL_ID_SELECTION)){
				selection = (mApplication.getDrugIdGlobalIDSelection() != null)? mApplication.getDrugIdGlobalIDSelection() : null;
			}else if(selectionType.equals("descriptionSelection")){
				selection = (mApplication.getDrugIdDescriptionSelection() != null)? mApplication.getDrugIdDescriptionSelection() : null;
			}else if(selectionType.equals("identifierSelection")){
				selection = (mApplication.getDrugIdIdentifierSelection() != null)? mApplication.getDrugIdIdentifierSelection() : null;
			}
			else {
				throw new RuntimeException("No SelectionType passed in. Cannot proceeded");
			}
		}
		
		// Fall back to the parcelled selection when the application holds none
		if(null == selection) {
			selection = extras.getParcelable("selection");
			if(null == selection) {
				Log.e("Lexicomp", "Cannot find selection. Need to finish the activity. mSelection is null");
			}
			mApplication.setDrugIdSelection(selection);
		}
		
		return selection;
	}
	
	/**
	 * Runs on the main thread after the restore task has re-initialized the description selection;
	 * only then can its documents be loaded.
	 */
	public void onRestoreFromParcelCompletion() {
		getSupportLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Parcelling the selection lets getDrugIdSelection recover it when the application holds
		// none on recreation.
		bundle.putParcelable("selection", mSelection);
		// The type is copied from the launching intent so the restored bundle resolves the same
		// way.
		bundle.putString("selectionType", getIntent().getExtras().getString("selectionType"));
	}

    /**
     * false shows the indeterminate progress indicator while background work runs; true hides it.
     */
    public void setEnabledUIDuringBackgroundTask(boolean enabled) {
        setSupportProgressBarIndeterminateVisibility(!enabled);
    }  

	@Override
	public Loader<DrugIdSelection> onCreateLoader(int id, Bundle args) {
        // onCreateLoader runs only when no loader with id 0 exists yet, so the dialog appears once
        // per new load.
        this.setEnabledUIDuringBackgroundTask(false);
        showDialog();
		return new DrugIdResultLoader(this, mDatabase, mSelection);
	}

	@Override
	public void onLoadFinished(Loader<DrugIdSelection> loader, DrugIdSelection data) {
        this.setEnabledUIDuringBackgroundTask(true);
        hideDialog();
        // data is the same object as mSelection, so the results are read through the field.
        onDrugIdResultsLoaded();
	}

	@Override
	public void onLoaderReset(Loader<DrugIdSelection> arg0) {
	}

	/**
	 * Rebuilds a description selection. On a worker thread it fetches a fresh selection from the
	 * database, copies the saved state into it with initWithSelection and recomputes the result
	 * count; back on the main thread it tells the activity to start loading. The activity is held
	 * weakly, and both callbacks do nothing once it has been collected.
	 */
	private static class RestoreDrugIdDescriptionSelection extends ThreadPoolAsyncTask<Void,Void,DrugIdDescriptionSelection> {
		private DrugIdDatabase mDrugIdDatabase;
		private DrugIdDescriptionSelection mSavedSelection;
		private WeakReference<Activity> activityRef;

		RestoreDrugIdDescriptionSelection(Activity activity, DrugIdDescriptionSelection savedSelection) {
			 this.activityRef = new WeakReference<>(activity);
			mDrugIdDatabase = ((LexiApplication)activity.getApplication()).getAccountManager().getDrugIdDatabase();
			mSavedSelection = savedSelection;
		}
		
		@Override
		protected void onPreExecute() {
			final Activity activity = activityRef.get();
			if (activity != null) {
				activity.setProgressBarIndeterminateVisibility(true);
			}
		}
		
		@Override
		protected DrugIdDescriptionSelection doInBackground(Void... params) {
			DrugIdDescriptionSelection initSelection = mDrugIdDatabase.createDrugIdDescriptionSelection();
			mSavedSelection.initWithSelection(initSelection);
			mDrugIdDatabase.updateResultCountForSelection(mSavedSelection);
			return mSavedSelection;
		}
		
		@Override
		protected void onPostExecute(DrugIdDescriptionSelection result) {
			final Activity activity = activityRef.get();
			if (activity != null) {
				((DrugIDResultActivity)activity).onRestoreFromParcelCompletion();
			}
		}

		@Override
		protected void onProgressUpdate(Void...values) {			
		}
		
	}
	
	/**
	 * Fills the selection's result documents in the background and delivers that same selection
	 * object.
	 */
	private static class DrugIdResultLoader extends AsyncTaskLoader<DrugIdSelection> {
		
		private DrugIdDatabase mDatabase;
		private DrugIdSelection mSelection;
		/**
		 * onStartLoading runs on every start of the loader; this flag limits forceLoad, and so the
		 * database query, to the first start.
		 */
		private boolean mStarted = false;
		
		DrugIdResultLoader(Context context, DrugIdDatabase database, DrugIdSelection selection) {
			super(context);
			mDatabase = database;
			mSelection = selection;
		}

		@Override
		public DrugIdSelection loadInBackground() {
			mDatabase.loadResultDocumentsForSelection(mSelection);
			
			return mSelection;
		}
		
	    @Override
	    protected void onStartLoading() {
	    	if(!mStarted){
		        mStarted = true;
		    	forceLoad();
			}
	    }
	    
	}
	
	/**
	 * The dialog cannot be cancelled, so the user cannot dismiss it mid-load, and the isShowing
	 * check keeps a second show from stacking.
	 */
	private void showDialog(){
    	if(progress == null){
    		progress = new ProgressDialog(this);
        	progress.setMessage("Loading...");
        	progress.setCancelable(false);
    	}
    	
		if(!progress.isShowing()){
			progress.show();
		}
    }
    
    private void hideDialog(){
    	if(progress != null && progress.isShowing()){
    		progress.dismiss();
    	}
	}

	@Override
	protected void onDestroy() {
		// Dismissing first keeps a dialog shown during loading from staying attached to a
		// destroyed activity.
		hideDialog();
		super.onDestroy();
	}

	/**
	 * Reached only when the result count is 1. A single full match is used; otherwise the first
	 * partial match is. Example: full list empty and partial list [A] gives A. The timestamp keys
	 * the stored document, and the same value is passed to MonographActivity.
	 */
	private void gotoMonographActivity() {
		Long timestamp = System.currentTimeMillis();
		DrugIdResult result;
		// Prefer the single full match, otherwise take the first partial match
		if(mSelection.getFullMatchResultDocuments() != null && mSelection.getFullMatchResultDocuments().size() == 1) {
			result = (DrugIdResult) mSelection.getFullMatchResultDocuments().get(0);
		}
		else {
			result = (DrugIdResult) mSelection.getPartialMatchResultDocuments().get(0);
		}
		ActivityUtils.setSelectedDocument(this, timestamp, result);
		Intent intent = MonographActivity.intentWithBundle(this, timestamp, "");
		// Finishing takes this single-result screen off the back stack, so Back from the monograph
		// skips it.
		finish();
		startActivity(intent);
	}

	@Override
	protected Module currentModule() {
		return Module.DrugId;
	}
	
	private static class DrugIdResultListPageAdapter extends FragmentStatePagerAdapter {

		/**
		 * Title array, indexed 0 for full matches and 1 for partial matches.
		 */
		String mTitles[];
		String mMatchLabel;
		DrugIdSelection mSelection;
		
		DrugIdResultListPageAdapter(FragmentManager fragmentManager, Activity activity, DrugIdSelection selection) {
			super(fragmentManager);
			Resources r = activity.getResources();
	        mTitles = r.getStringArray(R.array.drugid_result_fragments);
	        mMatchLabel = r.getString(R.string.drug_id_matches_label_no_colon);
	        mSelection = selection;
		}

		/**
		 * Returns 0 to 2 pages, one for each non-empty list. Example: 3 full and 0 partial matches
		 * gives 1.
		 */
		@Override
		public int getCount() {
			int count = 0;
			if(mSelection.getFullMatchResultDocuments() != null && mSelection.getFullMatchResultDocuments().size() > 0)
				count ++;
			if(mSelection.getPartialMatchResultDocuments() != null && mSelection.getPartialMatchResultDocuments().size() > 0)
				count ++;
			return count;
		}

		boolean hasFullMatches() {
			return (mSelection.getFullMatchResultDocuments() != null && mSelection.getFullMatchResultDocuments().size() > 0);
		}

		/**
		 * Page 0 shows full matches when there are any, and partial ones otherwise; page 1 is
		 * always partial, so the flag is true only for page 0 with full matches.
		 */
		@Override
		public Fragment getItem(int position) {
			if(position == 0) {
				return DrugIdResultsFragment.newInstance(mSelection, hasFullMatches());
			}
			return DrugIdResultsFragment.newInstance(mSelection, false);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			int matchCount;
			String title;
			
			// With full matches, positions map straight onto the titles; without them, the only
			// page is partial and uses mTitles[1].
			if(hasFullMatches()) {
				title = mTitles[position];
				if(position == 0) {
					matchCount = mSelection.getFullMatchResultDocuments().size();
				}
				else {
					matchCount = mSelection.getPartialMatchResultDocuments().size();
				}
			}
			else {
				title = mTitles[1];
				matchCount = mSelection.getPartialMatchResultDocuments().size();
			}
			// With a single tab, non-description selections use the generic matches label, e.g.
			// "label (4)"; Locale.US keeps the digits fixed whatever the device locale.
			if ( getCount() == 1 )
			{
				if(!(mSelection instanceof DrugIdDescriptionSelection)) {
					return String.format(Locale.US, "%s (%d)", mMatchLabel, matchCount);
				}
			}
			
			return String.format(Locale.US, "%s (%d)", title, matchCount);
		}
	}

}
