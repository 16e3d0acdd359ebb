/*
 * Search results are either an index with its id or a named entry listing document ids; both share
 * title.
 */
package com.torretro.android.core.activity.ondemand.indexes

sealed class IndexSearchItemDisplay(val title: String) {
    data class IndexDisplay(val name: String, val indexId: String) : IndexSearchItemDisplay(name)
    data class IndexItemDisplay(val name: String, val docIds: List<String>) :
        IndexSearchItemDisplay(name)
}
