/*
 * Builds a CouchbaseDownloadManager from a context, data source and modules gateway, so the object
 * can be passed wherever a function of those three arguments is expected.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import android.content.Context
import com.torretro.android.core.couchbase.data.CouchbaseLexiDataSource
import com.torretro.android.core.couchbase.data.ModulesGateway

internal object CouchbaseDownloadManagerFactory : (Context, CouchbaseLexiDataSource, ModulesGateway) -> CouchbaseDownloadManager{
    override fun invoke(
        context: Context,
        dataSource: CouchbaseLexiDataSource,
        modulesGateway: ModulesGateway
    ) : CouchbaseDownloadManager{
        // Each call creates a new manager; none is cached.
        return CouchbaseDownloadManager(context, dataSource, modulesGateway)
    }
}
