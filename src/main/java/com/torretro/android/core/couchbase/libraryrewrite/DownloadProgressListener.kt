/*
 * Turns raw byte counts from the network layer into percentages that the download manager shows.
 * Also declares the callback and the status strings used to report progress for each item.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import com.torretro.android.core.network.general.ProgressListener

/**
 * Reports the byte progress of one download link of a dataset to the download manager.
 */
class DatasetLinkProgressListener(
    private val manager: CouchbaseDownloadManager,
    private val downloadLinks: List<CouchbaseAvailableDatasetModel.CouchbaseDownloadLinksList>,
    private val index: Int,
    private val model: CouchbaseAvailableDatasetModel
) : ProgressListener {
    /**
     * The percentage is computed from this link's bytes together with the total link count and
     * this link's index, and it is shown under that same index.
     */
    override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
        val percent = manager.getDownloadedPercent(
            bytesRead,
            contentLength,
            downloadLinks.size,
            index
        )
        manager.showProgress(model, percent, index)
    }
}

/**
 * Declared as a fun interface, so a Kotlin lambda can implement it.
 */
fun interface DownloadProgressListener {

    fun onDownloadProgressUpdated(itemId: String, percentage: Int, status: String)

    companion object {
        val DOWNLOADING = "downloading"
        val UNZIPPING = "unzipping"
    }

}
