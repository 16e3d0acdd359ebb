/*
 * Declares the download operations callers use: download available datasets, download modules from
 * a list of downloadables, and cancel downloads. The two download functions suspend, so they must
 * be called from a coroutine.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import com.torretro.android.core.couchbase.entities.Downloadable
import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel

interface DownloadDatasetAndModulesUseCase {
    suspend fun downloadDatasets(datasets: List<CouchbaseAvailableDatasetModel>)
    suspend fun downloadModules(downloadables: List<Downloadable>)
    fun cancelAllDownloads()
}
