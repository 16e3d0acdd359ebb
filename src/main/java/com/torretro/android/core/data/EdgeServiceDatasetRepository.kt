/*
 * Declares the contract for reading on-demand dataset content. It holds a selected index item
 * between calls and offers suspend lookups for an index, a document by id or by global id, and a
 * dataset summary, each wrapped in a ResultWrapper.
 */
package com.torretro.android.core.data

import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.model.ondemand.DatasetIndex
import com.torretro.android.core.model.ondemand.DatasetIndexMultiItem
import com.torretro.android.core.model.ondemand.DatasetSummary
import com.torretro.android.core.utils.ResultWrapper

interface EdgeServiceDatasetRepository {
    fun selectIndexItem(datasetIndexMultiItem: DatasetIndexMultiItem)
    fun getSelectedIndexItem(): DatasetIndexMultiItem?

    suspend fun getIndex(
        datasetId: String,
        cachedIndex: DatasetIndex? = null,
        indexId: String? = null
    ): ResultWrapper<DatasetIndex>

    suspend fun getDocument(datasetId: String, documentId: String): ResultWrapper<LexiMonograph>

    suspend fun getDocumentByGlobalId(
        globalId: String, datasetId: String
    ): ResultWrapper<LexiMonograph>


    /**
     * cachedDatasetSummary has no default, so callers must pass null explicitly when nothing is
     * cached. getIndex differs, because its cache and index id arguments default to null.
     */
    suspend fun getDatasetSummary(
        datasetId: String,
        cachedDatasetSummary: DatasetSummary?
    ): ResultWrapper<DatasetSummary>
}
