/*
 * Implements the dataset gateway by forwarding each call elsewhere. Fetching available-dataset
 * metadata and deleting downloads go through three optional service fields, which must be assigned
 * from outside after construction; until then those calls do nothing. The injected repository
 * answers the downloaded and accessible lists. Updating downloaded datasets is handed to the data
 * source the caller passes in. Scheduling goes to UpdateWorkerManager.
 */
package com.torretro.android.core.couchbase.data

import com.couchbase.lite.CouchbaseLiteException
import com.torretro.android.core.couchbase.CouchbaseDatasetDeleteService
import com.torretro.android.core.couchbase.CouchbaseUpdateDatasetsService
import com.torretro.android.core.couchbase.UpdateWorkerManager
import com.torretro.android.core.couchbase.library.DatabaseAdapterItem
import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import com.torretro.android.core.couchbase.session.CouchbaseGetMetadataService
import com.couchbase.lite.ResultSet

class DataSetsGatewayImpl(
    private val dataSetRepository: DataSetRepository
) : DataSetsGateway {

    /**
     * Each of these is null until a caller sets it, and every use goes through ?., so calls that
     * depend on an unset service return without doing work or raising.
     */
    var couchbaseUpdateDatasetsService: CouchbaseUpdateDatasetsService? = null
    var couchbaseGetMetadataService: CouchbaseGetMetadataService? = null
    var couchbaseDatasetDeleteService: CouchbaseDatasetDeleteService? = null

    override suspend fun getAvailableDatasets() {
        couchbaseGetMetadataService?.getAvailableDatasets()
    }

    override suspend fun updateDownloaded(
        userChannels: List<String>,
        lexiDataSource: LexiDataSource<out ResultSet>
    ) {
        lexiDataSource.updatingDownloadedDatasets(userChannels)
    }

    /**
     * The declared CouchbaseLiteException can only come from the delete service; when that field
     * is null, nothing is thrown.
     */
    @Throws(CouchbaseLiteException::class)
    override suspend fun deleteDownloads(item: DatabaseAdapterItem) {
        couchbaseDatasetDeleteService?.delete(item)
    }

    override suspend fun startWorkManager(periodic: Boolean, updatableModuleName: String?, datasetToUpdateName: String?) {
        UpdateWorkerManager.scheduletasks(periodic, updatableModuleName, datasetToUpdateName)
    }

    override suspend fun getDownloadedDatasets(): List<DatabaseAdapterItem>? {
        return dataSetRepository.getDownloadedDatasets()
    }

    override suspend fun getAccessibleDatasets(): List<CouchbaseAvailableDatasetModel> {
        return dataSetRepository.getAllAccessibleDatasets()
    }
}
