/*
 * Keeps only the module entries from the downloadables, marks each module's database as selected,
 * and then saves them. The async block is awaited at once, so saving finishes before this function
 * returns.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import com.torretro.android.core.couchbase.entities.Downloadable
import com.torretro.android.core.couchbase.entities.DownloadableModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.selectAndSaveModules(impl: CouchbaseDownloadManager, downloadables: List<Downloadable>) {
    val selectedModules = downloadables.filterIsInstance<DownloadableModule>()
        .onEach { it.database.isSelected = true }
    async { saveModules(impl, selectedModules) }.await()
}
