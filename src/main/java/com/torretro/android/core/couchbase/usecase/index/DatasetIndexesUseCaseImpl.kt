/*
 * Fulfils the dataset-indexes contract by handing the code straight to the index repository's
 * per-dataset lookup.
 */
package com.torretro.android.core.couchbase.usecase.index

import com.torretro.android.core.couchbase.data.IndexRepository
import com.torretro.android.core.couchbase.data.model.LexiIndex

class DatasetIndexesUseCaseImpl(private val indexRepository: IndexRepository) :
    DatasetIndexesUseCase {
    override suspend fun invoke(datasetCode: String): List<LexiIndex>? {
        // A null from the repository reaches the caller unchanged.
        return indexRepository.indexesForDataset(datasetCode)
    }
}
