/*
 * Starts one coroutine per model in the receiver scope and returns at once, without waiting for
 * any of them.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal fun CoroutineScope.downloadAllItems(
    manager: CouchbaseDownloadManager,
    list: List<CouchbaseAvailableDatasetModel>
) {
    list.forEach { model ->
        this.async { manager.downloadAllModel(model) }
    }
}
