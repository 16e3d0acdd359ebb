/*
 * Declares suspending access to a dataset's index list, to one index document by id, and to a
 * filter that reports which of several document ids exist.
 */
package com.torretro.android.core.couchbase.data

import com.torretro.android.core.couchbase.data.model.LexiIndex
import com.torretro.android.core.couchbase.data.model.LexiIndexDocument

interface IndexRepository {

    /**
     * Fetches all indexes for a dataset
     */
    suspend fun indexesForDataset(datasetCode: String): List<LexiIndex>?

    suspend fun indexForDataset(datasetCode: String, indexId: String): LexiIndexDocument?

    suspend fun checkDocuemntExists(docids: Set<String>): List<String>

}
