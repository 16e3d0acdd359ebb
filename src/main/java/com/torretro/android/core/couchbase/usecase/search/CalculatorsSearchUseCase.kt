/*
 * Contract for searching calculators by term and checking whether the calculator database is
 * available.
 */
package com.torretro.android.core.couchbase.usecase.search

import com.torretro.android.core.model.search.SearchResult

interface CalculatorsSearchUseCase {
    suspend operator fun invoke(searchTerm: String): LinkedHashMap<String, ArrayList<SearchResult>>?
    fun isCalcDbAvailable(): Boolean
}
