/*
 * Contract for searching one dataset, identified by its code, for a term.
 */
package com.torretro.android.core.couchbase.usecase.search

import com.torretro.android.core.model.search.SearchResultMap

interface LiveSearchUseCase {
    suspend operator fun invoke(
        searchTerm: String,
        datasetCode: String
    ): SearchResultMap?
}
