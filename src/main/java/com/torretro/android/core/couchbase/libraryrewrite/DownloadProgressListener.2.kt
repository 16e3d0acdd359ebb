package com.torretro.android.core.couchbase.libraryrewrite

/**
 * A fun interface, so a lambda can serve as the listener.
 */
fun interface DownloadProgressListener {

    fun onDownloadProgressUpdated(itemId: String, percentage: Int, status: String)

    companion object {
        val DOWNLOADING = "downloading"
        val UNZIPPING = "unzipping"
    }

}
