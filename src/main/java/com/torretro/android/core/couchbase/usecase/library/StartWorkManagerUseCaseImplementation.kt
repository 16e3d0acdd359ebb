/*
 * Forwards the periodic flag and the optional module and dataset names to the datasets gateway's
 * work-manager start, in the same order.
 */
package com.torretro.android.core.couchbase.usecase.library

import com.torretro.android.core.couchbase.data.DataSetsGateway

class StartWorkManagerUseCaseImplementation(private val dataSetsGateway: DataSetsGateway) :
    StartWorkManagerUseCase {
    override suspend operator fun invoke(
        periodic: Boolean,
        updatableModuleName: String?,
        datasetToUpdateName: String?,
    ) {
        // Either name may be null; both are passed on without checks.
        dataSetsGateway.startWorkManager(
            periodic,
            updatableModuleName,
            datasetToUpdateName,
        )
    }
}
