/*
 * Implements the download use case by passing each call, with its arguments unchanged, to the
 * injected CouchbaseDownloadManager. It adds no logic of its own, so ordering, errors and
 * cancellation all come from that manager.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import com.torretro.android.core.couchbase.entities.Downloadable
import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel

class DownloadDatasetAndModulesUseCaseImpl(private val couchbaseDownloadManager: CouchbaseDownloadManager):
    DownloadDatasetAndModulesUseCase {
    override suspend fun downloadDatasets(datasets: List<CouchbaseAvailableDatasetModel>) {
        couchbaseDownloadManager.downloadDatasets(datasets)
    }

    override suspend fun downloadModules(downloadables: List<Downloadable>) {
        couchbaseDownloadManager.downloadModules(downloadables)
    }

    /**
     * This one does not suspend, so it can be called outside a coroutine.
     */
    override fun cancelAllDownloads() {
        couchbaseDownloadManager.cancelAllDownloads()
    }
}
