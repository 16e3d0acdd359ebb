/*
 * Returns the datasets gateway's downloaded datasets exactly as given, null included.
 */
package com.torretro.android.core.couchbase.usecase.library

import com.torretro.android.core.couchbase.data.DataSetsGateway
import com.torretro.android.core.couchbase.library.DatabaseAdapterItem

/**
 * The gateway is a public property here, so callers can reach it directly.
 */
class GetDownloadedDatasetsUseCaseImplementation(val dataSetsGateway: DataSetsGateway) :
    GetDownloadedDatasetsUseCase {
    override suspend operator fun invoke(): List<DatabaseAdapterItem>? {
        return dataSetsGateway.getDownloadedDatasets()
    }
}
