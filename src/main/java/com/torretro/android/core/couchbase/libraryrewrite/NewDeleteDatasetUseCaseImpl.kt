/*
 * Implements the delete use case by passing every call, with its arguments unchanged, to the
 * injected CouchbaseDeleteManager. Lists go through exactly as given, so how empty lists or
 * duplicate items are treated is decided by that manager and not here.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.couchbase.library.DatabaseAdapterItem
import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem

class NewDeleteDatasetUseCaseImpl(
    private val couchbaseDeleteManager: CouchbaseDeleteManager
) : NewDeleteDatasetUseCase {
    override suspend fun deleteDataset(datasetAdapterItem: DatabaseAdapterItem) {
        couchbaseDeleteManager.deleteDataset(datasetAdapterItem)
    }

    override suspend fun deleteAllDatasets(datasetAdapterItems: List<DatabaseAdapterItem>) {
        couchbaseDeleteManager.deleteAllDatasets(datasetAdapterItems)
    }

    override suspend fun deleteModulesAndDatasets(
        modules: List<DatabaseAdapterItem>,
        datasets: List<DatabaseAdapterItem>,
        modulesGateway: ModulesGateway
    ) {
        // The caller's modulesGateway is passed straight through, and this class keeps no gateway
        // of its own.
        couchbaseDeleteManager.deleteModulesAndDatasets(modules, datasets, modulesGateway)
    }

    override suspend fun deleteModules(moduleDatabaseAdapterItems: List<ModuleDatabaseAdapterItem>) {
        couchbaseDeleteManager.deleteModules(moduleDatabaseAdapterItems)
    }
}
