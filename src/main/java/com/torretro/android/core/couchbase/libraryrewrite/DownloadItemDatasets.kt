/*
 * Downloads and unzips a single item's dataset by delegating to downloadAndUnzipDataset.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import java.io.File
import java.util.HashMap

internal suspend fun CouchbaseDownloadManager.downloadDatasetsForItem(
    item: CouchbaseAvailableDatasetModel
): HashMap<File?, String?>? {
    return downloadAndUnzipDataset(item)
}
