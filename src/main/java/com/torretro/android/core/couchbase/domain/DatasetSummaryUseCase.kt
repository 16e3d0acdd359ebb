/*
 * Contract for loading a dataset's summary by id, wrapped in a ResultWrapper outcome.
 */
package com.torretro.android.core.couchbase.domain

import com.torretro.android.core.model.ondemand.DatasetSummary
import com.torretro.android.core.utils.ResultWrapper

interface DatasetSummaryUseCase {
    suspend operator fun invoke(datasetId: String): ResultWrapper<DatasetSummary>
}
