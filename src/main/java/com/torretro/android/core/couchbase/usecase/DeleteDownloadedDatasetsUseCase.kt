/*
 * Declares the contract for deleting a downloaded dataset, which may throw CouchbaseLiteException.
 */
package com.torretro.android.core.couchbase.usecase

import com.couchbase.lite.CouchbaseLiteException
import com.torretro.android.core.couchbase.library.DatabaseAdapterItem

interface DeleteDownloadedDatasetsUseCase {
    @Throws(CouchbaseLiteException::class)
    suspend operator fun invoke(item: DatabaseAdapterItem)
}
