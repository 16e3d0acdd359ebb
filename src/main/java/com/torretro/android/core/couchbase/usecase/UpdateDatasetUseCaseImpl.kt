/*
 * Passes the codes straight to the gateway's updateDownloaded, together with the injected data
 * source. No filtering or dispatcher switching happens here.
 */
package com.torretro.android.core.couchbase.usecase

import com.torretro.android.core.couchbase.data.DataSetsGateway
import com.torretro.android.core.couchbase.data.LexiDataSource
import com.couchbase.lite.ResultSet

class UpdateDatasetUseCaseImpl(
    private val dataSetsGateway: DataSetsGateway,
    private val lexiDataSource: LexiDataSource<out ResultSet>
) : UpdateDatasetUseCase {
    override suspend fun invoke(datasetCodes: List<String>) {
        dataSetsGateway.updateDownloaded(datasetCodes, lexiDataSource)
    }
}
