/*
 * A bound service that hands its own instance to clients through CouchbaseBinder.getService, so
 * they can call updateDatasets to pass the user's channel list on to the data source's
 * updatingDownloadedDatasets.
 */
package com.torretro.android.core.couchbase

import android.os.Binder
import android.os.IBinder
import com.torretro.android.core.couchbase.data.LexiDataSource
import java.sql.ResultSet

open class CouchbaseUpdateDatasetsService : CouchbaseBaseService() {

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Suspends until the data source call returns; open so subclasses can override it.
     */
    open suspend fun updateDatasets(
        userChannels: List<String>,
        lexiDataSource: LexiDataSource<ResultSet>
    ) {
        lexiDataSource.updatingDownloadedDatasets(
            userChannels
        )
    }

    override fun createBinder(): IBinder = CouchbaseBinder()

    inner class CouchbaseBinder : Binder() {
        fun getService(): CouchbaseUpdateDatasetsService = this@CouchbaseUpdateDatasetsService
    }

    private val DATASET_UPDATE_NOTIFICATION_ID = 833897
}
