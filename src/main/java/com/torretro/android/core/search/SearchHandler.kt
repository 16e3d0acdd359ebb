package com.torretro.android.core.search

import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.ce.view.floatingsearchview.FloatingSearchView
import com.ce.view.floatingsearchview.suggestions.model.SearchSuggestion
import com.torretro.android.core.couchbase.search.SearchResultsActivity

/**
 * Runs the search bar of a screen. While the bar has focus the drawer is locked shut, the dim
 * layer fades in and the callback hears hasFocus; when focus leaves, all of that is undone and the
 * callback hears hasClearedFocus. Submitting a query, or tapping a suggestion, opens the search
 * results for it, within the dataset the screen was opened for when there is one. Built by
 * SearchHandlerBuilder, which calls setup last.
 */
class SearchHandler(
    private val activity: AppCompatActivity,
    private val searchView: FloatingSearchView,
) {
    private var searchHandlerCallBack: SearchHandlerCallBack? = null
    private var drawerLayout: DrawerLayout? = null
    private var drawerLeft: View? = null
    private var dimAnimator: ObjectAnimator? = null

    /**
     * Background for the screen's dim layer: black, transparent while the bar has no focus.
     */
    val dimDrawable: ColorDrawable = ColorDrawable(Color.BLACK).apply { alpha = 0 }

    fun setSearchHandlerCallBack(searchHandlerCallBack: SearchHandlerCallBack) {
        this.searchHandlerCallBack = searchHandlerCallBack
    }

    fun setDrawerLayout(drawerLayout: DrawerLayout?) {
        this.drawerLayout = drawerLayout
    }

    fun setDrawerLeft(drawerLeft: View?) {
        this.drawerLeft = drawerLeft
    }

    fun setup() {
        searchView.setOnFocusChangeListener(object : FloatingSearchView.OnFocusChangeListener {
            override fun onFocus() {
                lockDrawer(true)
                fadeDim(DIM_ALPHA)
                searchHandlerCallBack?.hasFocus()
            }

            override fun onFocusCleared() {
                lockDrawer(false)
                fadeDim(0)
                // The suggestion list closes with the focus, so the search is no longer active.
                searchHandlerCallBack?.hasClearedFocus(false)
            }
        })
        searchView.setOnSearchListener(object : FloatingSearchView.OnSearchListener {
            override fun onSuggestionClicked(searchSuggestion: SearchSuggestion<*>) {
                openSearchResults(searchSuggestion.body)
            }

            override fun onSearchAction(currentQuery: String) {
                openSearchResults(currentQuery)
            }
        })
    }

    /**
     * Back on screen without focus in the bar (e.g. returning from the results), the drawer is
     * usable and the dim layer is clear.
     */
    fun onActivityResume() {
        if (!searchView.isSearchBarFocused) {
            lockDrawer(false)
            dimAnimator?.cancel()
            dimDrawable.alpha = 0
        }
    }

    /**
     * Leaving the screen takes the focus from the bar, which also hides the keyboard.
     */
    fun onActivityPause() {
        dimAnimator?.cancel()
        if (searchView.isSearchBarFocused) {
            searchView.setSearchFocused(false)
        }
    }

    /**
     * A blank query does nothing. Otherwise the bar is cleared and unfocused and the results
     * screen opens for the trimmed query.
     */
    private fun openSearchResults(query: String?) {
        val searchTerm = query?.trim().orEmpty()
        if (searchTerm.isEmpty()) return
        searchView.setSearchFocused(false)
        searchView.clearQuery()
        val datasetName = activity.intent?.getStringExtra(DATASET_NAME_EXTRA)
        activity.startActivity(SearchResultsActivity.createIntentWithBundle(activity, searchTerm, datasetName))
    }

    private fun lockDrawer(locked: Boolean) {
        val drawer = drawerLayout ?: return
        val mode = if (locked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED
        val left = drawerLeft
        if (left != null) drawer.setDrawerLockMode(mode, left) else drawer.setDrawerLockMode(mode)
    }

    private fun fadeDim(alpha: Int) {
        dimAnimator?.cancel()
        dimAnimator = ObjectAnimator.ofInt(dimDrawable, "alpha", dimDrawable.alpha, alpha).apply {
            duration = DIM_DURATION_MS
            start()
        }
    }

    private companion object {
        /** The dim layer's alpha (of 255) while the bar has focus. */
        const val DIM_ALPHA = 150
        const val DIM_DURATION_MS = 250L
        /** The intent extra a dataset screen is opened with, as BaseActivity reads it. */
        const val DATASET_NAME_EXTRA = "DATASET_EXTRA_KEY_NAME"
    }
}
