/*
 * Downloads and unzips one model's dataset on the bulk path by delegating to
 * downloadAndUnzipDataset.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import java.io.File
import java.util.HashMap

internal suspend fun CouchbaseDownloadManager.downloadDatasetsForAll(
    model: CouchbaseAvailableDatasetModel
): HashMap<File?, String?>? {
    return downloadAndUnzipDataset(model)
}
