/*
 * Contract for loading one index of a dataset, with an optional modified value defaulting to null.
 */
package com.torretro.android.core.couchbase.domain

import com.torretro.android.core.model.ondemand.DatasetIndex
import com.torretro.android.core.utils.ResultWrapper

interface IndexesUseCase {
    suspend operator fun invoke(
        datasetId: String, indexId: String, modified: String? = null
    ): ResultWrapper<DatasetIndex>
}
