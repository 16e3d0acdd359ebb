/*
 * Declares three suspend search operations: a term search returning a nullable map of result
 * lists, an on-demand search over given datasets, and auto-completion over given datasets.
 */
package com.torretro.android.core.couchbase.usecase.search

import com.torretro.android.core.model.AutoCompleteResult
import com.torretro.android.core.model.search.OnDemandSearchResponse
import com.torretro.android.core.model.search.SearchResult

interface SearchTermUseCase {
    suspend operator fun invoke(
        searchTerm: String,
        multipleDatasets: Boolean
    ): LinkedHashMap<String, ArrayList<SearchResult>>?

    suspend fun searchOnDemand(
        searchTerm: String,
        datasetList: List<String>
    ): OnDemandSearchResponse?

    suspend fun autoComplete(searchTerm: String, datasetList: List<String>): AutoCompleteResult
}
