/*
 * Replicates a single item's downloaded files by delegating to replicateDataset.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import java.io.File
import java.util.HashMap

internal fun CouchbaseDownloadManager.replicateDatasetForItem(
    item: CouchbaseAvailableDatasetModel,
    datasets: HashMap<File?, String?>?
) {
    replicateDataset(item, datasets)
}
