/*
 * Declares the suspend operations for refreshing, listing and deleting downloaded datasets. It
 * also declares scheduling of background work, either periodic or one-off, for named modules or
 * datasets.
 */
package com.torretro.android.core.couchbase.data

import com.couchbase.lite.CouchbaseLiteException
import com.torretro.android.core.couchbase.library.DatabaseAdapterItem
import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import com.couchbase.lite.ResultSet

interface DataSetsGateway {
    suspend fun updateDownloaded(
        userChannels: List<String>, lexiDataSource: LexiDataSource<out ResultSet>
    )

    suspend fun getAvailableDatasets()

    suspend fun getAccessibleDatasets(): List<CouchbaseAvailableDatasetModel>

    suspend fun getDownloadedDatasets(): List<DatabaseAdapterItem>?

    suspend fun startWorkManager(
        periodic: Boolean, updatableModuleName: String?, datasetToUpdateName: String?
    )

    @Throws(CouchbaseLiteException::class)
    suspend fun deleteDownloads(item: DatabaseAdapterItem)

}
