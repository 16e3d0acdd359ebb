/*
 * Saves a monograph as a favorite by mapping its fields onto the four values that
 * FavoritesDatabase.storeDocument takes. The work runs in a private extension on the injected
 * database, and the account manager passed to invoke is the one that extension uses.
 */
package com.torretro.android.core.couchbase.usecase.monograph

import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.data.model.getProdListInfo
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.dao.FavoritesDatabase
import com.torretro.android.core.dao.LibraryDatabase

class AddToFavoritesUseCaseImpl(
    private val favoritesDatabase: FavoritesDatabase,
    private val accountManager: AccountManager
): AddToFavoritesUseCase {
    override suspend fun invoke(monograph: LexiMonograph, accountManager: AccountManager) {
        favoritesDatabase.add(monograph, accountManager)
    }

    private fun FavoritesDatabase.add(monograph: LexiMonograph, accountManager: AccountManager) {
        // Id and global id are passed as strings, or null when absent. The product-list info is
        // cast to LibraryDatabase, so any other type throws ClassCastException before anything is
        // stored.
        storeDocument(
            monograph.title,
            monograph.id?.toString(),
            monograph.globalId?.toString(),
            (monograph.getProdListInfo(accountManager) as LibraryDatabase).getTitle()
        )
    }
}
