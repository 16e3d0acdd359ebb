/*
 * Exposes live search to the UI layer: it forwards a search term and dataset code to the injected
 * use case and returns its result, which may be null.
 */
package com.torretro.android.core.activity.v2

import androidx.lifecycle.ViewModel
import com.torretro.android.core.couchbase.usecase.search.LiveSearchUseCase
import com.torretro.android.core.model.search.SearchResultMap

class BaseViewModel(private val liveSearchUseCase: LiveSearchUseCase): ViewModel() {

    suspend fun liveSearch(
        searchTerm: String,
        datasetCode: String
    ): SearchResultMap? {
        return liveSearchUseCase(searchTerm, datasetCode)
    }
}
