package com.torretro.android.core.couchbase.usecase.index

import com.torretro.android.core.couchbase.data.model.LexiIndexDocument

interface IndexItemUseCase {
    /**
     * The return is non-null: one index document for this dataset and id.
     */
    suspend operator fun invoke(
        datasetCode: String,
        indexId: String,
    ): LexiIndexDocument
}
