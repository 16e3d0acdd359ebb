/*
 * Declares suspending monograph lookups by document id, optionally narrowed by dataset code, along
 * with a term search and a check for whether a monograph exists.
 */
package com.torretro.android.core.couchbase.data

import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.model.search.SearchResult

interface DocumentRepository {

    /**
     * The default null dataset code lets callers leave the dataset unspecified.
     */
    suspend fun getMonograph(docId: String, dataSetCode: String? = null): LexiMonograph?

    suspend fun getMonographList(docId: String, dataSetCode: String? = null): List<LexiMonograph>

    suspend fun search(searchTerm: String, dataSetCode: String?): List<SearchResult>

    suspend fun isMonographExists(toString: String, dataSetCode: String): Boolean

}
