package com.torretro.android.core.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SearchView

/**
 * SearchView that keeps a saved query: when the view is expanded as an action view, it shows the
 * saved query again instead of the empty field SearchView starts with.
 */
open class SavedTextSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.searchViewStyle
) : SearchView(context, attrs, defStyleAttr) {

    private var savedQuery: String? = null

    /**
     * The query shown the next time the view is expanded; null or empty leaves the field empty.
     */
    fun setSavedQuery(query: String?) {
        savedQuery = query
    }

    override fun onActionViewExpanded() {
        super.onActionViewExpanded()
        val query = savedQuery
        if (!query.isNullOrEmpty()) {
            setQuery(query, false)
        }
    }
}
