/*
 * Hosts the library screen, which lists the databases ("books") and, once one is picked, shows
 * either an index chooser or a filtered list. These appear in the main content area or, when
 * mDualLayout is true, in a right-hand panel. Fragment callbacks for book, favorite, history and
 * new-list selections run fragment transactions that go on the back stack. Back navigation then
 * checks which tagged fragments remain to hide the panel, clear branding, release the database
 * lock and hide the progress bar. mUpdatableDatabase holds the selected book's apply-update lock
 * across these calls, and onCreate must find the branding views before any branding method runs.
 */
package com.torretro.android.core.activity.v2

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Debug
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.torretro.android.core.FilteredTableDataSource
import com.torretro.android.core.R
import com.torretro.android.core.activity.SearchableActivity
import com.torretro.android.core.dao.CalcDatabase
import com.torretro.android.core.dao.DrugIdDatabase
import com.torretro.android.core.dao.IVCDatabase
import com.torretro.android.core.dao.InteractDatabase
import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.databinding.MainBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.enums.SearchType
import com.torretro.android.core.fragment.BookmarksFragment
import com.torretro.android.core.fragment.FilteredListFragment
import com.torretro.android.core.fragment.HistoryFragment
import com.torretro.android.core.fragment.LibraryIndexFragment
import com.torretro.android.core.fragment.LibraryListFragment
import com.torretro.android.core.fragment.SearchFragment
import com.torretro.android.core.managers.NavigationManager

import java.util.EventObject

/**
 * Implements the fragments' callback interfaces so the library list and filtered list fragments
 * send selections, edit-button toggles and search status back to this activity.
 */
class LibraryActivity : SearchableActivity(), LibraryListFragment.OnListItemSelected,
    FilteredListFragment.Callback, LibraryListFragment.ToggleEditButtonListener,
    LibraryListFragment.SearchStatusCallback {
    /**
     * Chooses the container for every fragment transaction: RIGHT_PANEL_ID when true,
     * R.id.FragmentContent when false. It also changes how back presses and update progress are
     * handled.
     */
    private var mDualLayout: Boolean = false
    /**
     * Assigned in onCreate and non-null asserted in setBrandingLogoIfExists and unSetBranding, so
     * those methods must not run before onCreate.
     */
    private var mBrandingLogo: ImageView? = null
    private var mBrandingWatermark: ImageView? = null
    /**
     * Its id locates the right-panel fragment, and it is non-null asserted on every path taken
     * while mDualLayout is true.
     */
    private var mRightLayout: FrameLayout? = null
    /**
     * Set to true in onCreate only when the launch intent carries the kSearchTerm extra.
     */
    private var fromFloatingSearch: Boolean? = false

    /**
     * Assigned in onCreate before createUI runs, because createUI reads binding.noDatabases.
     */
    private lateinit var binding: MainBinding

    override fun currentModule(): Module {
        return Module.Library
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mBrandingLogo = findViewById<View>(R.id.ivBrandingLogo) as ImageView
        mBrandingWatermark = findViewById<View>(R.id.ivBrandingBackground) as ImageView
        // Passes whether this is a fresh start, so the library list fragment is added only once.
        // After recreation the fragment manager restores the earlier fragments.
        createUI(savedInstanceState == null, savedInstanceState?.getBoolean("showRightLayout") ?: false)

        Debug.isDebuggerConnected()

        // A search term passed in the launch intent under kSearchTerm becomes the pending query,
        // and the flag records that the launch came with one.
        if (intent != null && intent.hasExtra(kSearchTerm)) {
            mSearchQuery = intent.getStringExtra(kSearchTerm)
            fromFloatingSearch = true
        }
    }

    /**
     * Looks up two named branding images for db through the account manager. Each view gets its
     * bitmap and becomes visible only if that image exists; a missing image leaves its view
     * unchanged. Callers run unSetBranding first so a previous book's images do not stay visible.
     */
    fun setBrandingLogoIfExists(db: UpdatableDatabase) {
        val logo = mAccountManager.getImageForDatabaseBrandingNamed("mobile_index_header", db)

        if (logo != null) {
            mBrandingLogo!!.setImageBitmap(logo)
            mBrandingLogo!!.visibility = View.VISIBLE
        }

        val watermark = mAccountManager.getImageForDatabaseBrandingNamed("mobile_index_background", db)
        if (watermark != null) {
            mBrandingWatermark!!.setImageBitmap(watermark)
            mBrandingWatermark!!.visibility = View.VISIBLE
        }
    }

    /**
     * Only hides the views and leaves their bitmaps in place; setBrandingLogoIfExists makes them
     * visible again.
     */
    private fun unSetBranding() {
        mBrandingLogo!!.visibility = View.GONE
        mBrandingWatermark!!.visibility = View.GONE
    }

    // Only builds the initial library list on a fresh start; a restored state keeps its fragments.
    private fun createUI(savedInstanceStateNull: Boolean, showRightLayout: Boolean) {
        if (!savedInstanceStateNull) {
            return
        }
        val fragment = LibraryListFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.FragmentContent, fragment, LIBRARY_LIST_FRAGMENT_TAG)
        transaction.commit()
        // With no update items, the "no databases" message is shown behind the freshly added list.
        if (mAccountManager.updateItems.size == 0) {
            binding.noDatabases.visibility = View.VISIBLE
        }
    }

    /**
     * In dual layout, query text changes count as supported only when the right panel holds a
     * FilteredListFragment. In single layout, a fragment found under the filtered-list tag is
     * enough.
     */
    override fun doesFragmentSupportonQueryTextChange(): Boolean {
        if (mDualLayout) {
            val fragment = supportFragmentManager.findFragmentById(mRightLayout!!.id)
            return fragment is FilteredListFragment
        } else {
            val fragment = supportFragmentManager.findFragmentByTag(FILTERED_LIST_FRAGMENT_TAG)
            return fragment != null
        }
    }

    override fun setSearchFocusOnLoad(): Boolean {
        return doesFragmentSupportonQueryTextChange()
    }

    /**
     * Checks fragments in priority order: filtered list, then index, then library list. In single
     * layout with both an index and a filtered list present, the filtered list is returned. In
     * dual layout only the right panel is checked, or the library list tag when the panel is
     * empty.
     */
    override fun getFragmentWithSearchFocus(): SearchFragment? {
        val fragmentManager = supportFragmentManager

        if (mDualLayout) {
            var fragment = fragmentManager.findFragmentById(mRightLayout!!.id)
            if (fragment == null) {
                fragment = fragmentManager.findFragmentByTag(LIBRARY_LIST_FRAGMENT_TAG)
            }

            if (fragment is FilteredListFragment) {
                return fragment
            }

            if (fragment is LibraryIndexFragment) {
                return fragment
            }

            if (fragment is LibraryListFragment) {
                return fragment
            }
        } else {
            if (fragmentManager.findFragmentByTag(FILTERED_LIST_FRAGMENT_TAG) != null) {
                return fragmentManager.findFragmentByTag(FILTERED_LIST_FRAGMENT_TAG) as SearchFragment
            } else if (fragmentManager.findFragmentByTag(INDEX_FRAGMENT_TAG) != null) {
                return fragmentManager.findFragmentByTag(INDEX_FRAGMENT_TAG) as SearchFragment
            }
            if (fragmentManager.findFragmentByTag(LIBRARY_LIST_FRAGMENT_TAG) != null) {
                return fragmentManager.findFragmentByTag(LIBRARY_LIST_FRAGMENT_TAG) as SearchFragment
            }
        }

        return null
    }

    /**
     * Entering edit mode hides the right panel in dual layout, so only the list being edited stays
     * on screen.
     */
    override fun onEditModeSelected() {
        if (mDualLayout) {
            if (mRightLayout!!.visibility == View.VISIBLE) {
                mRightLayout!!.visibility = View.GONE
            }
        }
    }

    /**
     * Does nothing while the search view does not exist yet.
     */
    override fun onToggleEditButtonListener(show: Boolean) {
        if (mSearchView == null) return
        if (show) {
            mSearchView!!.visibility = View.VISIBLE
        } else {
            mSearchView!!.visibility = View.GONE
        }
    }

    /**
     * The back navigation runs first, so the checks below see the fragments that remain after it.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        val fm = supportFragmentManager

        if (!mDualLayout) {
            if (fm.findFragmentByTag(LIBRARY_LIST_FRAGMENT_TAG) != null) {
                // In single layout, this only takes effect when the stack is empty and the library
                // list is showing again. Branding is cleared, the held lock is released and
                // dropped, and the progress bar is hidden.
                if (fm.backStackEntryCount <= 0) {
                    unSetBranding()
                    if (mUpdatableDatabase != null) {
                        mUpdatableDatabase?.releaseApplyUpdateLock(this)
                        mUpdatableDatabase = null
                    }
                    hideProgressBar()
                }
            }
        } else {
            // Close the right panel once it no longer holds an index or a book's filtered list
            if ((fm.findFragmentByTag(INDEX_FRAGMENT_TAG) == null && fm.findFragmentByTag(
                    FILTERED_LIST_FRAGMENT_TAG
                ) == null)
                || (fm.findFragmentById(mRightLayout!!.id) is FilteredListFragment && fm.findFragmentByTag(
                    INDEX_FRAGMENT_TAG
                ) == null)
            ) {
                mRightLayout!!.visibility = View.GONE
                title = getString(R.string.app_name)
                // The cast assumes the library list fragment is still present under its tag
                // whenever the right panel closes.
                val f = fm.findFragmentByTag(LIBRARY_LIST_FRAGMENT_TAG) as LibraryListFragment
                f.unCheckSelection()
                unSetBranding()
            }

            // With an empty stack the held lock is released. Otherwise the progress bar is hidden
            // once one entry or none is left. For example, with one entry left the lock stays held
            // and only the progress bar is hidden.
            if (fm.backStackEntryCount == 0 && mUpdatableDatabase != null) {
                mUpdatableDatabase?.releaseApplyUpdateLock(this)
                mUpdatableDatabase = null
            } else if (fm.backStackEntryCount <= 1) {
                hideProgressBar()
            }
        }
    }

    /**
     * Maps the database subclass to a module and navigates there. The method still goes on to
     * lock, brand and show the book's fragments, and for other subclasses module stays null and no
     * navigation happens.
     */
    override fun onBookSelected(clickedItem: UpdatableDatabase) {
        var module: Module? = null
        if (clickedItem is InteractDatabase) {
            module = Module.Interact
        } else if (clickedItem is IVCDatabase) {
            module = Module.IVCompat
        } else if (clickedItem is CalcDatabase) {
            module = Module.Calculator
        } else if (clickedItem is DrugIdDatabase) {
            module = Module.DrugId
        }

        if (module != null) {
            NavigationManager.goToModule(this, module)
        }

        // Clears the search text without submitting it, so the new book does not open filtered by
        // the previous query.
        mSearchView?.setQuery("", false)

        if (mDualLayout || supportFragmentManager.backStackEntryCount == 0) {
            // Releasing before reassigning keeps one lock held at a time when switching books in
            // the right panel or from the bare library list.
            if (mUpdatableDatabase != null) {
                mUpdatableDatabase?.releaseApplyUpdateLock(this)
            }
        }

        mUpdatableDatabase = clickedItem
        // The selected database keeps its apply-update lock for as long as it stays in
        // mUpdatableDatabase. In dual layout the previous book's lock is released first. In single
        // layout it is released when back navigation empties the stack, or first if it is empty.
        mUpdatableDatabase?.onAcquireApplyUpdateLock(this)

        unSetBranding()
        setBrandingLogoIfExists(clickedItem)

        // A book without indexes stops here, keeping its lock and branding but showing no
        // fragment.
        val indexes = clickedItem.indexes ?: return

        // With several indexes the book is stored as the application's selected book and an index
        // chooser is shown. Otherwise indexes[0] is opened directly as a filtered list.
        if (indexes.size > 1) {
            mApplication.selectedBook = clickedItem

            val fm: FragmentManager
            var ft: FragmentTransaction
            if (mDualLayout) {
                mRightLayout!!.visibility = View.VISIBLE

                fm = supportFragmentManager
                // Clearing the whole back stack first leaves the right panel holding only this
                // book's fragment above an empty history.
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                ft = fm.beginTransaction()
                val f = LibraryIndexFragment.newInstance()

                ft.addToBackStack(null)
                ft.replace(RIGHT_PANEL_ID, f, INDEX_FRAGMENT_TAG).commit()
            } else {
                fm = supportFragmentManager
                ft = fm.beginTransaction()
                val f = LibraryIndexFragment.newInstance()

                ft.replace(R.id.FragmentContent, f, INDEX_FRAGMENT_TAG)
                ft.addToBackStack(null)
                ft.commit()
            }
        } else {
            // The same timestamp goes to both setParam and newInstance, pairing the stored book
            // and data source with the fragment created below.
            val timestamp = System.currentTimeMillis()
            val index = indexes[0]
            // The cast requires a book with a single index to expose it as a
            // FilteredTableDataSource.
            mApplication.setParam(timestamp, clickedItem, index as FilteredTableDataSource)

            val fm: FragmentManager
            var ft: FragmentTransaction
            if (mDualLayout) {
                fm = supportFragmentManager
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }

            val f = FilteredListFragment.newInstance(index.name, clickedItem.title, timestamp)
            f.mSearchType = SearchType.Index

            ft = supportFragmentManager.beginTransaction()

            if (mDualLayout) {
                mRightLayout!!.visibility = View.VISIBLE

                ft.addToBackStack(null)
                ft.replace(RIGHT_PANEL_ID, f, FILTERED_LIST_FRAGMENT_TAG)
            } else {
                ft.replace(R.id.FragmentContent, f, FILTERED_LIST_FRAGMENT_TAG)
                ft.addToBackStack(null)
            }
            ft.commit()
        }
    }

    /**
     * In dual layout, bookmarks open in the right panel after the stack is cleared. In single
     * layout the app navigates to the Bookmarks module instead.
     */
    override fun onFavoriteSelected() {
        unSetBranding()
        val f = BookmarksFragment()
        val fm: FragmentManager
        val ft: FragmentTransaction
        if (mDualLayout) {
            fm = supportFragmentManager
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            mRightLayout!!.visibility = View.VISIBLE
            ft = fm.beginTransaction()

            ft.replace(RIGHT_PANEL_ID, f)
            ft.addToBackStack(null)
            ft.commit()
        } else {
            NavigationManager.goToModule(this, Module.Bookmarks)
        }
    }

    override fun onGlobalSearchSelected() {
        // Global search is handled by opening the search view.
        toggleSearchView(true)
    }

    /**
     * Follows the same layout split as onFavoriteSelected, but with HistoryFragment and the
     * History module.
     */
    override fun onHistorySelected() {
        unSetBranding()
        val fm: FragmentManager
        val ft: FragmentTransaction
        if (mDualLayout) {
            fm = supportFragmentManager
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            mRightLayout!!.visibility = View.VISIBLE
            val f = HistoryFragment()
            ft = fm.beginTransaction()

            ft.replace(RIGHT_PANEL_ID, f)
            ft.addToBackStack(null)
            ft.commit()
        } else {
            NavigationManager.goToModule(this, Module.History)
        }
    }

    /**
     * The library list in the main content area is told about the finished sync only when the base
     * handler returns false. The method always reports the event as handled.
     */
    override fun onCompletedSyncOnStartup(event: EventObject): Boolean {
        if (!super.onCompletedSyncOnStartup(event)) {
            val fragment = supportFragmentManager.findFragmentById(R.id.FragmentContent)
            if (fragment is LibraryListFragment) {
                fragment.onCompleteSyncOnStartup()
            }
        }
        return true
    }

    /**
     * The library list adjusts itself for rotation before the base class handles the configuration
     * change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val fragment = getFragmentWithSearchFocus()
        if (fragment is LibraryListFragment) {
            fragment.handleRotationChange()
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * The query is cleared first so the new list starts unfiltered. The new list then replaces the
     * current content in whichever container the layout uses and goes on the back stack so Back
     * returns to the previous list.
     */
    override fun onNewFilteredListCreated(fragment: FilteredListFragment) {
        mSearchView.setQuery("", false)
        mSearchQuery = ""

        val ft = supportFragmentManager.beginTransaction()
        if (mDualLayout) {
            ft.replace(RIGHT_PANEL_ID, fragment, FILTERED_LIST_FRAGMENT_TAG)
        } else {
            ft.replace(R.id.FragmentContent, fragment, FILTERED_LIST_FRAGMENT_TAG)
        }
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * Search counts as active exactly when the inherited mShowSearchView flag is set.
     */
    override fun isSearchActive(): Boolean = mShowSearchView

    override fun onDatabaseUpdateProgress(event: EventObject) {
        // In dual layout with one back stack entry or none, progress events are dropped. For
        // example, a book's index alone in the right panel gives a count of 1, so no progress is
        // shown.
        if (mDualLayout && supportFragmentManager.backStackEntryCount <= 1) {
            return
        }
        super.onDatabaseUpdateProgress(event)
    }

    /**
     * The options menu is rebuilt once the update service connects.
     */
    override fun onUpdateServiceConnected() {
        super.onUpdateServiceConnected()
        supportInvalidateOptionsMenu()
    }

    /**
     * The options menu is rebuilt after updates are applied.
     */
    override fun onApplyUpdatesCompleted(intent: Intent) {
        super.onApplyUpdatesCompleted(intent)
        supportInvalidateOptionsMenu()
    }

    @Suppress("unused")
    companion object {
        val LEFT_PANEL_ID = 257
        /**
         * Used as the container view ID for every right-panel transaction.
         */
        val RIGHT_PANEL_ID = 258
        /**
         * Extra key read in onCreate. It is a var, so reassigning it changes which extra later
         * launches are checked for.
         */
        var kSearchTerm = "query"
    }
}
