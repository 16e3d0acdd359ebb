/*
 * Replicates one model's downloaded files on the bulk path by delegating to replicateDataset.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import java.io.File
import java.util.HashMap

internal fun CouchbaseDownloadManager.replicateDatasetForAll(
    model: CouchbaseAvailableDatasetModel,
    datasets: HashMap<File?, String?>?
) {
    replicateDataset(model, datasets)
}
