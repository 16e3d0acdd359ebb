/*
 * Looks up one index document by dataset code and index id through the index repository.
 */
package com.torretro.android.core.couchbase.usecase.index

import com.torretro.android.core.couchbase.data.IndexRepository
import com.torretro.android.core.couchbase.data.model.LexiIndexDocument

class IndexItemUseCaseImpl(private val indexRepository: IndexRepository) : IndexItemUseCase {
    override suspend fun invoke(
        datasetCode: String,
        indexId: String,
    ): LexiIndexDocument? {
        // Named arguments keep the two String parameters from being swapped, and a null result
        // passes through as-is.
        return indexRepository.indexForDataset(
            datasetCode = datasetCode,
            indexId = indexId,
        )
    }
}
