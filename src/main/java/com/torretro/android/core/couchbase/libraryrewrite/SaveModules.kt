/*
 * Saves modules by passing the whole list to updateModule on the download manager's
 * modulesGateway, in a single call.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import com.torretro.android.core.couchbase.entities.DownloadableModule

internal fun saveModules(impl: CouchbaseDownloadManager, modules: List<DownloadableModule>) {
    impl.modulesGateway.updateModule(modules)
}
