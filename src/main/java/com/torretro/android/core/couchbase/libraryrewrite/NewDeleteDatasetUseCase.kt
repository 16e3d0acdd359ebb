/*
 * Declares deletion operations for dataset adapter items, one at a time or as a list, and for
 * module items. deleteModulesAndDatasets takes a ModulesGateway as a parameter, so each caller
 * supplies the gateway used for that call.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.couchbase.library.DatabaseAdapterItem
import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem

interface NewDeleteDatasetUseCase {
    suspend fun deleteDataset(datasetAdapterItem: DatabaseAdapterItem)
    suspend fun deleteAllDatasets(datasetAdapterItems: List<DatabaseAdapterItem>)

    suspend fun deleteModulesAndDatasets(
        modules: List<DatabaseAdapterItem>,
        datasets: List<DatabaseAdapterItem>,
        modulesGateway: ModulesGateway
    )

    suspend fun deleteModules(moduleDatabaseAdapterItems: List<ModuleDatabaseAdapterItem>)
}
