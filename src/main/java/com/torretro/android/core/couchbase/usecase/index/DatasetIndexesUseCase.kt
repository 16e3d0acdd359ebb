/*
 * Suspending contract that maps a dataset code to its indexes, possibly null.
 */
package com.torretro.android.core.couchbase.usecase.index

import com.torretro.android.core.couchbase.data.model.LexiIndex

interface DatasetIndexesUseCase {
    suspend operator fun invoke(datasetCode: String): List<LexiIndex>?
}
