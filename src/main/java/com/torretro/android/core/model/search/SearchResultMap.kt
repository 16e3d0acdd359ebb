/*
 * Groups search results into lists under string keys in one mutable map.
 */
package com.torretro.android.core.model.search

data class SearchResultMap(
    val map: MutableMap<String, ArrayList<SearchResult>>,
)
