/*
 * Runs one model through download, then replication, while holding a permit of the manager's
 * shared semaphore. Replication gets the map the download returned, and the permit is released
 * even when either step throws.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CouchbaseDownloadManager.downloadAllModel(
    model: CouchbaseAvailableDatasetModel
) {
    // Limits how many datasets are downloaded and replicated at once
    requestSemaphore.acquire()
    try {
        val datasets = withContext(Dispatchers.IO) { downloadDatasetsForAll(model) }
        // Replication runs only after the download has returned its map.
        withContext(Dispatchers.IO) { replicateDatasetForAll(model, datasets) }
    } finally {
        requestSemaphore.release()
    }
}
