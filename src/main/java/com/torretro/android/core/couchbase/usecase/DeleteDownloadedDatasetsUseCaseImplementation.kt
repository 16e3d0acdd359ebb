/*
 * Deletes a downloaded dataset by dropping its code from the stored downloaded list, then having
 * DataSetsGateway delete the item's downloads.
 */
package com.torretro.android.core.couchbase.usecase

import com.couchbase.lite.CouchbaseLiteException
import com.torretro.android.core.couchbase.data.DataSetsGateway
import com.torretro.android.core.couchbase.library.DatabaseAdapterItem
import com.torretro.android.core.managers.SharedPreferencesManager

class DeleteDownloadedDatasetsUseCaseImplementation(
    private val dataSetsGateway: DataSetsGateway,
    private val sharedPreferencesManager: SharedPreferencesManager
) : DeleteDownloadedDatasetsUseCase {
    @Throws(CouchbaseLiteException::class)
    override suspend operator fun invoke(item: DatabaseAdapterItem) {
        // This runs first, so if deleteDownloads throws a CouchbaseLiteException, the preference
        // entry has already been removed.
        sharedPreferencesManager.removeDownloadedDataset(item.code.toString())
        dataSetsGateway.deleteDownloads(item)
    }
}
