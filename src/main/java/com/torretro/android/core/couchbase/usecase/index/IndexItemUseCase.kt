package com.torretro.android.core.couchbase.usecase.index

import com.torretro.android.core.couchbase.data.model.LexiIndexDocument

interface IndexItemUseCase {
    /**
     * The index document for this dataset and id, or null when there is none.
     */
    suspend operator fun invoke(
        datasetCode: String,
        indexId: String,
    ): LexiIndexDocument?
}
