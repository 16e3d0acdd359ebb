/*
 * Holds one search call's hits, suggestions, message, query text and total hit count.
 */
package com.torretro.android.core.model.search

data class OnDemandSearchResponse(
    val hits: List<Dataset>,
    val suggestions: List<Suggestion>,
    val message: Message,
    val searchText: String,
    val totalHits: Double
)
