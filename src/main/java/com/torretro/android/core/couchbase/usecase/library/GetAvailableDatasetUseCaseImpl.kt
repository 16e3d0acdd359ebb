/*
 * Triggers the datasets gateway's available-dataset fetch; this use case returns nothing, so no
 * gateway result is passed on.
 */
package com.torretro.android.core.couchbase.usecase.library

import com.torretro.android.core.couchbase.data.DataSetsGateway

class GetAvailableDatasetUseCaseImpl(private val dataSetsGateway: DataSetsGateway) :
    GetAvailableDatasetUseCase {
    override suspend operator fun invoke() {
        dataSetsGateway.getAvailableDatasets()
    }
}
