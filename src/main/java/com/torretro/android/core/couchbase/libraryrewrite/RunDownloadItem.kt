/*
 * Downloads one dataset item in two steps: first it fetches the item's datasets, then it
 * replicates the item using that result. Each async is awaited at once, so the steps run one after
 * the other. An exception from the first step is rethrown, and the second step then never starts.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.runDownloadItem(
    impl: CouchbaseDownloadManager,
    item: CouchbaseAvailableDatasetModel
) {
    val finalDatasets = async { impl.downloadDatasetsForItem(item) }.await()
    async { impl.replicateDatasetForItem(item, finalDatasets) }.await()
}
