/*
 * Shows the calculator module as a two-tab pager of filtered lists, or a placeholder fragment when
 * the calculator database is missing, expired or being updated. onStart reads the database from
 * the account manager, compares its expired and exists state with the last values seen, and
 * rebuilds the view only when either one changed. When it rebuilds, it registers the database as
 * the inherited mUpdatableDatabase first, because the pager adapter's constructor reads the first
 * two indexes from it and stores them in the application under numeric keys that the list
 * fragments later receive. Search text goes to the fragment chosen by mCurrentFragmentSelected.
 * Opening a filtered list pushes it on the back stack and hides the tabs, and onBackPressed undoes
 * both.
 */
package com.torretro.android.core.activity;

import android.os.Bundle;
import android.os.Debug;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torretro.android.core.FilteredTableDataSource;
import com.torretro.android.core.R;
import com.torretro.android.core.dao.CalcDatabase;
import com.torretro.android.core.fragment.FilteredListFragment;
import com.torretro.android.core.fragment.NoModuleFragment;
import com.torretro.android.core.fragment.SearchFragment;
import com.torretro.android.core.model.Index;
import com.torretro.android.core.model.LexiApplication;

import java.lang.ref.WeakReference;
import java.util.EventObject;
import java.util.List;

/**
 *
 * CalcActivity for displaying all calculators and their categories
  */
public class CalcActivity extends SearchableActivity implements FilteredListFragment.Callback {
    /**
     * Both indexes are set by the pager adapter's constructor and are read back for the tab
     * titles.
     */
    private FilteredTableDataSource calcAllIndex;
    private FilteredTableDataSource calcCategoryIndex;
    /**
     * These start as expired and not existing, so the first onStart with a present, valid database
     * sees a change and builds the tabs. With a null database the new values equal these defaults,
     * so the else branch shows the placeholder instead.
     */
    boolean calcDbExpired = true;
    boolean calcDbExists = false;

    private LexiApplication mApplication;
    private CalcFilteredListPageAdapter adapter;
    private LinearLayout calcListTabView;
    /**
     * Counts the filtered lists pushed over the tabs: 0 means the tabs are showing.
     * getCurrentFragment also uses it to pick a tab, where 0 means all calculators and any other
     * value means categories.
     */
    private int mCurrentFragmentSelected = 0;
    /**
     * Static flag that is true from onStart until onStop.
     */
    public static boolean isCalcRunning = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_single_pane);
        mApplication = (LexiApplication) getApplication();

        // check to see if debugger is attached
        if(Debug.isDebuggerConnected())
        {
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        isCalcRunning = true;
        final CalcDatabase calcDatabase = mApplication.getAccountManager().getCalcDatabase();
        // A null database counts as expired, and below it also counts as not existing.
        final boolean calcDbExpiredNew = ((calcDatabase == null || calcDatabase.isExpired()) ? true: false);
        final boolean calcDbExistsNew = ((calcDatabase != null && calcDatabase.exists()) ? true : false);

        // Rebuilds only on a state change. If nothing changed and the database is still expired,
        // the placeholder fragment is shown again.
        if ( calcDbExpired != calcDbExpiredNew || calcDbExists != calcDbExistsNew) {
            // Must run before loadView, because the adapter created there reads indexes from
            // mUpdatableDatabase.
            setUpdatableDatabase(calcDatabase);
            calcDbExpired = calcDbExpiredNew;
            calcDbExists = calcDbExistsNew;

            // A database that is applying an update keeps the placeholder up even when it is
            // valid.
            final boolean shouldShowUpdateFragment = calcDatabase == null ? false: calcDatabase.isApplyUpdating();
            loadView(shouldShowUpdateFragment);
        } else if(calcDbExpired) {
            goToNoModuleFragment();
        }
    }

    private void loadView(boolean isUpdating) {
        // Removes the previous tab view first, so that a rebuild never leaves two tab views in the
        // container.
        if (calcListTabView != null) {
            ((ViewGroup) findViewById(R.id.FragmentContent)).removeView(calcListTabView);
        }
        if (!calcDbExists || calcDbExpired || isUpdating) {
            goToNoModuleFragment();
        } else {
            final FragmentManager fm = getSupportFragmentManager();
            final List<Fragment> fList = fm.getFragments();

            // Removes the first placeholder fragment found so it no longer covers the tabs.
            for (Fragment currentFragment : fList) {
                if (currentFragment instanceof NoModuleFragment) {
                    fm.beginTransaction().remove(currentFragment).commit();
                    break;
                }
            }

            // Inflated without a parent and added to FragmentContent by hand as a plain view, not
            // as a fragment.
            calcListTabView =  (LinearLayout)getLayoutInflater().inflate(R.layout.calc_tabs, null);

            adapter = new CalcFilteredListPageAdapter(getSupportFragmentManager());

            // Set the adapter onto the view pager
            final ViewPager viewPager = (ViewPager) calcListTabView.findViewById(R.id.pager);
            viewPager.setAdapter(adapter);

            final TabLayout slidingTabLayout = (TabLayout) calcListTabView.findViewById(R.id.sliding_tabs);
            slidingTabLayout.setupWithViewPager(viewPager);

            final FrameLayout fl = findViewById(R.id.FragmentContent);

            fl.addView(calcListTabView);

        }
    }

    private void goToNoModuleFragment() {
        // replace only swaps fragments in FragmentContent. The tab view is a plain child view, so
        // loadView removes it separately.
        final NoModuleFragment fragment = NoModuleFragment.newInstance("Calculators");
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.FragmentContent, fragment, (null!= fragment)?"noModuleFound":"");
        transaction.commit();
    }



    @Override
    public void onStop() {
        super.onStop();
        isCalcRunning = false;
    }

    @Override
    protected SearchFragment getFragmentWithSearchFocus() {
        return getCurrentFragment();
    }

    @Override
    protected boolean setSearchFocusOnLoad() {
        return doesFragmentSupportonQueryTextChange();
    }

    @Override
    protected void executeSearchQuery(String newText) {
        final SearchFragment currentFragment = getCurrentFragment();
        if (currentFragment != null)  {
            currentFragment.executeSearchQuery(newText);
            // The query is recorded only when a fragment actually received it.
            mSearchQuery = newText;
        }
    }

    /**
     * Returns null when no adapter exists yet or when the chosen fragment's weak reference has
     * been cleared.
     */
    private SearchFragment getCurrentFragment() {
        SearchFragment currentFragment = null;
        if (adapter == null) {
            return currentFragment;
        }

        if (mCurrentFragmentSelected == 0) {
            if (adapter.mAllCalcuatorsFragment.get() != null) {
                currentFragment = adapter.mAllCalcuatorsFragment.get();
            }
        } else {
            if (adapter.mCategoriesFragment.get() != null) {
                currentFragment = adapter.mCategoriesFragment.get();
            }
        }
        return currentFragment;
    }


    @Override
    public void onBackPressed() {
        if (mSearchView != null) {
            // Clears the search text, submitting it, before the normal back handling runs.
            mSearchView.setQuery("", true);
        }
        super.onBackPressed();

        // When a filtered list was pushed, this pops it, reopens the search view if the
        // keyboard-search setting is on, and runs an empty query against the fragment that is now
        // current.
        if (mCurrentFragmentSelected > 0) {
            mCurrentFragmentSelected--;
            getSupportFragmentManager().popBackStack();
            final LexiApplication lexiApplication = (LexiApplication) getApplication();
            final boolean searchKeyBoardPopUp = lexiApplication.getAccountManager().getNotesDb().getKeyboardSearch();
            if (searchKeyBoardPopUp) {
                mSearchView.setIconified(false);
            }
            executeSearchQuery("");
        }
        if (calcListTabView != null) {
            calcListTabView.setVisibility(View.VISIBLE);
        }

        // Once the back stack is empty, releases the database's apply-update lock, restores its
        // title and drops the reference.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && mUpdatableDatabase != null) {
            mUpdatableDatabase.releaseApplyUpdateLock(this);
            setTitle(mUpdatableDatabase.getTitle());
            mUpdatableDatabase = null;
        }

    }

    @Override
    public void onNewFilteredListCreated(final FilteredListFragment fragment) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        transaction.replace(R.id.FragmentContent, fragment, FILTERED_LIST_FRAGMENT_TAG);
        transaction.addToBackStack(null);

        // Commit the transaction
        transaction.commit();
        // Requires calcListTabView to exist, meaning loadView has already built the tabs.
        mCurrentFragmentSelected++;
        calcListTabView.setVisibility(View.GONE);
    }

    @Override
    public void onDatabaseUpdateFinished(EventObject event) {
        super.onDatabaseUpdateFinished(event);
    }

    @Override
    protected  com.torretro.android.core.enums.Module currentModule() {
        return com.torretro.android.core.enums.Module.Calculator;
    }

    @Override
    protected boolean doesFragmentSupportonQueryTextChange() {
        return true;
    }

    private class CalcFilteredListPageAdapter extends FragmentStatePagerAdapter {
        /**
         * The keys come from the time the adapter is created, and the category key is one more, so
         * they never collide within one adapter. For example, a time of 5000 gives keys 5000 and
         * 5001. Each loadView makes a new adapter with new keys.
         */
        private Long calcAllIndexKey = System.currentTimeMillis();
        private Long calcCategoryIndexKey = calcAllIndexKey + 1;
        WeakReference<FilteredListFragment> mAllCalcuatorsFragment;
        WeakReference<FilteredListFragment> mCategoriesFragment;


        CalcFilteredListPageAdapter(FragmentManager fm) {
            super(fm);
            // Index 0 is taken as the full calculator list and index 1 as the categories, so the
            // database must supply at least two indexes.
            final List<Index> indexes = mUpdatableDatabase.getIndexes();
            calcAllIndex = indexes.get(0);
            calcCategoryIndex = indexes.get(1);
            // Stores each index in the application under its key. getItem passes only the key to
            // the fragment.
            mApplication.setParam(calcAllIndexKey, mUpdatableDatabase, calcAllIndex);
            mApplication.setParam(calcCategoryIndexKey, mUpdatableDatabase, calcCategoryIndex);
        }




        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either the restored fragment or one built by getItem. The weak
            // reference is replaced on every call, so it tracks the fragment that is current for
            // that page.
            final Object fragment = super.instantiateItem(container, position);
            // Position 0 is all calculators, and every other position is treated as categories.
            if (position == 0) {
                if (mAllCalcuatorsFragment == null) {
                    mAllCalcuatorsFragment = new WeakReference<>((FilteredListFragment) fragment);
                } else {
                    mAllCalcuatorsFragment.clear();
                    mAllCalcuatorsFragment = new WeakReference<>((FilteredListFragment) fragment);
                }
            }
            else {
                if (mCategoriesFragment == null) {
                    mCategoriesFragment = new WeakReference<>((FilteredListFragment) fragment);
                } else {
                    mCategoriesFragment.clear();
                    mCategoriesFragment = new WeakReference<>((FilteredListFragment) fragment);
                }
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            final Fragment fragment;
            if (position == 0) {
                // Both pages get the database title. They differ only in their index key.
                fragment = FilteredListFragment.newInstance(mUpdatableDatabase.getTitle(), calcAllIndexKey);
            } else {
                fragment = FilteredListFragment.newInstance(mUpdatableDatabase.getTitle(), calcCategoryIndexKey);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? calcAllIndex.getName() : calcCategoryIndex.getName();
        }

        @Override
        public int getCount() {
            // Fixed at two pages, to match the two indexes read in the constructor.
            return 2;
        }
    }
}
