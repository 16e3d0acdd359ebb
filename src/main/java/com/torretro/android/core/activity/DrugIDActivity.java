/*
 * Shows the Drug ID module as a pager with a description page and an identifier-entry page, or a
 * placeholder fragment when the database is missing, expired, in an old format, or being updated.
 * onStart registers the database each time and rebuilds the view only when its expired or exists
 * state changed. Choosing a page records its index and invalidates the options menu, so that
 * postSearchSetup offers the search item only on the identifier page. Submitting a search writes
 * the text into the identifier fragment's selection, then either shows an alert or opens
 * DrugIDResultActivity. The query survives recreation through onSaveInstanceState and the saved
 * bundle that loadView reads.
 */
package com.torretro.android.core.activity;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torretro.android.core.R;
import com.torretro.android.core.dao.DrugIdDatabase;
import com.torretro.android.core.fragment.NoModuleFragment;
import com.torretro.android.core.fragment.drugid.DrugIdDescriptionFragment;
import com.torretro.android.core.fragment.drugid.DrugIdIdentifierInputFragment;
import com.torretro.android.core.model.drugid.DrugIdIdentifierSelection;
import com.torretro.android.core.ui.SavedTextSearchView;
import com.torretro.android.core.utils.Log;
import com.torretro.android.core.views.AppContextualMenu;

import java.lang.ref.WeakReference;
import java.util.List;

public class DrugIDActivity extends BaseActionBarActivity  {

    /**
     * Current identifier text. loadView restores it from saved state, postSearchSetup puts it back
     * into the search view, and executeSearchQuery overwrites it on submit.
     */
    private String mSearchQuery;
    private SavedTextSearchView mSearchView;
    private DrugIdFilteredListPageAdapter adapter;
    /**
     * Index of the selected pager page. It starts at 0, the description page, where no search item
     * is shown.
     */
    private int mCurrentSelectedFragmentIndex;
    /**
     * These start as expired and not existing, so the first onStart with a usable database sees a
     * change. With a null database nothing changes and the else branch shows the placeholder.
     */
    boolean drugIDExpired = true;
    boolean drugIDExists = false;
    LinearLayout mListTabView;
    /**
     * Kept from onCreate because loadView, which runs later from onStart, reads the saved query
     * from it.
     */
    Bundle mSavedInstanceState;

    public static boolean isDrugIdRunning = false;
    MenuItem mSearchMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_single_pane);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.drugid_title));

        mSavedInstanceState = savedInstanceState;

        // check to see if debugger is attached
        if(Debug.isDebuggerConnected())
        {
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        isDrugIdRunning = true;
        final DrugIdDatabase tmpDrugIdDatabase = getMAccountManager().getDrugIdDatabase();
        // Registered on every onStart, before the state is compared, so onBackPressed has a
        // database to release even when no rebuild happens.
        setUpdatableDatabase(tmpDrugIdDatabase);
        final boolean drugIDExpiredNew = ((tmpDrugIdDatabase == null || tmpDrugIdDatabase.isExpired()) ? true: false);
        boolean drugIDExistsNew = ((tmpDrugIdDatabase != null && tmpDrugIdDatabase.exists()) ? true : false);
        // A database in the old format is treated as missing, which leads to the placeholder
        // fragment.
        if (drugIDExistsNew && tmpDrugIdDatabase.isOldDrugIdDatabase()) {
            drugIDExistsNew = false;
        }

        if ( drugIDExpired != drugIDExpiredNew || drugIDExists != drugIDExistsNew) {
            drugIDExpired = drugIDExpiredNew;
            drugIDExists = drugIDExistsNew;

            // A database that is applying an update keeps the placeholder even when it is valid.
            final boolean shouldShowUpdateFragment = tmpDrugIdDatabase == null ? false: tmpDrugIdDatabase.isApplyUpdating();
            loadView(shouldShowUpdateFragment);
        } else if(drugIDExpired) {
            goToNoModuleFragment();
        }
    }

    private void loadView(boolean isUpdating) {
        // Removes the previous tab view first, so that a rebuild never stacks two of them.
        if (mListTabView != null) {
            ((ViewGroup) findViewById(R.id.FragmentContent)).removeView(mListTabView);
        }
        if (!drugIDExists || drugIDExpired || isUpdating) {
            goToNoModuleFragment();
        } else {
            final FragmentManager fm = getSupportFragmentManager();
            final List<Fragment> fList = fm.getFragments();

            // Removes the first placeholder fragment found so the pager is visible.
            for (Fragment currentFragment : fList) {
                if (currentFragment instanceof NoModuleFragment) {
                    fm.beginTransaction().remove(currentFragment).commit();
                    break;
                }
            }

            getMAccountManager().getNotesDb().getSelectedDrugIDSearchIndex();

            // Uses the same tab layout as the calculator screen, inflated without a parent and
            // added to FragmentContent below.
            mListTabView =  (LinearLayout)getLayoutInflater().inflate(R.layout.calc_tabs, null);
            adapter = new DrugIdFilteredListPageAdapter(getSupportFragmentManager(), this);

            // Set the adapter onto the view pager
            final ViewPager viewPager = (ViewPager) mListTabView.findViewById(R.id.pager);
            viewPager.setAdapter(adapter);
            // The selected page decides whether the search item (identifier page) is offered.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                // Invalidating the menu makes onCreateOptionsMenu run again, so the search item
                // follows the newly selected page.
                @Override public void onPageSelected(int position) { mCurrentSelectedFragmentIndex = position; invalidateOptionsMenu(); }
            });

            final TabLayout slidingTabLayout = (TabLayout) mListTabView.findViewById(R.id.sliding_tabs);
            slidingTabLayout.setupWithViewPager(viewPager);

            final FrameLayout fl = findViewById(R.id.FragmentContent);

            fl.addView(mListTabView);

            // Restores the query saved under SearchManager.QUERY by onSaveInstanceState.
            if (mSavedInstanceState != null) {
                mSearchQuery = mSavedInstanceState.getString(SearchManager.QUERY);
            }

            // Sets the title on the inherited contextual menu view that is found in the layout.
            appContextualMenu = findViewById(R.id.app_contextual_menu);
            appContextualMenu.getTitleTextView().setText(R.string.drugid_title);
        }
    }

    private void goToNoModuleFragment() {
        final NoModuleFragment fragment = NoModuleFragment.newInstance("Drug ID");
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.FragmentContent, fragment, (null!= fragment)?"noModuleFound":"");
        transaction.commit();
    }

    @Override
    public void onStop() {
        super.onStop();
        isDrugIdRunning = false;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mSearchView != null) {
            // Saved under the same key that loadView reads after the activity is recreated.
            outState.putString(SearchManager.QUERY, mSearchView.getQuery().toString());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Once the back stack is empty, releases the apply-update lock and drops the database
        // reference.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && mUpdatableDatabase != null) {
            mUpdatableDatabase.releaseApplyUpdateLock(this);
            mUpdatableDatabase = null;
        }
    }

    //header and search handling methods

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The search menu is inflated only while the drawer is closed. When the drawer is open,
        // every item is hidden.
        if(!isDrawerOpen()) {
            // hook up search
            final MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.drugid_search_menu, menu);
            postSearchSetup(menu);
        }
        else {
            for (int i=0; i<menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected  com.torretro.android.core.enums.Module currentModule() {
        return com.torretro.android.core.enums.Module.DrugId;
    }


    private void postSearchSetup(Menu menu) {
        // On the description page the search item is removed and setup stops. mSearchView keeps
        // whatever it held before.
        if (mCurrentSelectedFragmentIndex == 0) {
            menu.removeItem(R.id.library_search);
            return;
        }
        mSearchMenuItem = menu.findItem(R.id.library_search);
        mSearchView = (SavedTextSearchView) MenuItemCompat.getActionView(mSearchMenuItem);
        // Adds flags that keep the keyboard from taking over the screen in an extract or
        // full-screen editor.
        mSearchView.setImeOptions( mSearchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        final String hint  = getResources().getString(R.string.drug_id_identifier);
        // The hint template's "$1" placeholder is replaced with the identifier label. The "%s"
        // format returns that text unchanged.
        mSearchView.setQueryHint(String.format("%s", getResources().getString(R.string.search_index_hint).replace("$1", hint)));
        mSearchView.setSavedQuery(mSearchQuery);

        // Collapsing the action view only clears focus from the search view. Both callbacks return
        // true so that expanding and collapsing go ahead.
        MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                closeSearchQuery();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        // Only a submit runs the search. Returning false lets SearchView continue with its default
        // submit handling, and text changes are ignored.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                executeSearchQuery(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Enable the action expand so that the
        // action will be expanded by default.
        MenuItemCompat.expandActionView(mSearchMenuItem);
        // The item is expanded and the view de-iconified, so the search field opens ready for
        // typing, and the saved query is then placed in it without submitting.
        mSearchView.setIconified(false);

        // Set the default or pre-existing query, if available.
        mSearchView.setQuery(mSearchQuery, false);
    }

    /**
     * The query is recorded before the page check, so it is kept even when no search runs.
     */
    protected void executeSearchQuery(String searchQuery) {
        mSearchQuery = searchQuery;
        // Only the identifier page, index 1, accepts searches. Any other page just logs a warning.
        if (mCurrentSelectedFragmentIndex == 1) {
            final Fragment fragment = adapter.getDrugIdentifierFragment();
            if(fragment instanceof DrugIdIdentifierInputFragment) {
                final DrugIdIdentifierInputFragment inputFragment = (DrugIdIdentifierInputFragment) fragment;
                final DrugIdIdentifierSelection drugIdSelection = inputFragment.getDrugIdSelection();
                drugIdSelection.setIdentifier(searchQuery);

                // A selection below the minimum gets an alert whose message comes from the
                // selection and which has a single OK button to dismiss it.
                if(!drugIdSelection.doesMeetMinimumSearchRequirement()) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(getResources().getString(R.string.drugid_title));
                    alertDialog.setMessage(drugIdSelection.getDoesNotMeetMinimumSearchRequirementMessage(getResources()));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_button_text),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    alertDialog.show();
                } else {
                    // Otherwise the selection is cleared and the result screen is started with the
                    // identifier selection type as an extra.
                    drugIdSelection.clearSelection();
                    final Intent intent = new Intent(this, DrugIDResultActivity.class);
                    intent.putExtra("selectionType", "identifierSelection");
                    startActivity(intent);
                }
            } else {
                Log.w("Lexicomp", "selected fragment is not of type DrugIdIdentifierInputFragment");
            }
        } else{
            Log.w("Lexicomp", "selected index doesn't support searching");
        }
    }

    private void closeSearchQuery() {
        mSearchView.clearFocus();
    }



    /**
     * A static nested class, so it holds no reference to the activity. The page titles are read
     * once from a string array, and their count sets the number of pages.
     */
    private static class DrugIdFilteredListPageAdapter extends FragmentStatePagerAdapter {
        String[] mTitles;

        WeakReference<Fragment> mDrugIdDescriptionFragmentRef;
        WeakReference<Fragment> mDrugIdIdentifierFragmentRef;

        DrugIdFilteredListPageAdapter(FragmentManager fm, DrugIDActivity activity) {
            super(fm);
            mTitles = activity.getResources().getStringArray(R.array.drugid_fragments);
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Object fragment = super.instantiateItem(container, position);
            // Position 1 is the identifier page, and every other position is treated as the
            // description page. The old reference is cleared and replaced on each call.
            if (position == 1) {
                if (mDrugIdIdentifierFragmentRef == null) {
                    mDrugIdIdentifierFragmentRef = new WeakReference<Fragment>((Fragment) fragment);
                } else {
                    mDrugIdIdentifierFragmentRef.clear();
                    mDrugIdIdentifierFragmentRef = new WeakReference<Fragment>((Fragment) fragment);
                }
            } else {
                if (mDrugIdDescriptionFragmentRef == null) {
                    mDrugIdDescriptionFragmentRef = new WeakReference<Fragment>((Fragment) fragment);
                } else {
                    mDrugIdDescriptionFragmentRef.clear();
                    mDrugIdDescriptionFragmentRef = new WeakReference<Fragment>((Fragment) fragment);
                }
            }
            return fragment;
        }


        /**
         * Returns null if the fragment has been collected. It relies on instantiateItem having
         * already run for position 1.
         */
        Fragment getDrugIdentifierFragment() {
            return mDrugIdIdentifierFragmentRef.get();
        }

        @Override
        public Fragment getItem(int position) {
            final Fragment fragment;
            // Position 0 builds the description page, and any other position builds the identifier
            // input page.
            if (position == 0) {
                fragment = new DrugIdDescriptionFragment();
            } else {
                fragment = new DrugIdIdentifierInputFragment();
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title comes from the same array that sets getCount, so every valid position has
            // one.
            return mTitles[position];
        }
    }

}
