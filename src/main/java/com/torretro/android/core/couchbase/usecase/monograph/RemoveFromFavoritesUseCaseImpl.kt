/*
 * Deletes a monograph's favorites entry. It first resolves which library database the monograph
 * belongs to, then uses that library's title to build the delete key.
 */
package com.torretro.android.core.couchbase.usecase.monograph

import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.data.model.getProdListInfo
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.dao.FavoritesDatabase
import com.torretro.android.core.dao.LibraryDatabase

class RemoveFromFavoritesUseCaseImpl(
    private val favoritesDatabase: FavoritesDatabase,
    private val accountManager: AccountManager,
) : RemoveFromFavoritesUseCase {

    override suspend operator fun invoke(
        monograph: LexiMonograph,
        accountManager: AccountManager
    ) {
        // The injected favoritesDatabase is used. The lookup inside remove uses the constructor's
        // accountManager.
        remove(favoritesDatabase, monograph)
    }

    private fun remove(
        favoritesDatabase: FavoritesDatabase,
        lexiMonograph: LexiMonograph
    ) {
        // The cast is a hard `as`, so a non-LibraryDatabase result throws ClassCastException to
        // the caller before anything is deleted.
        val libraryDatabase: LibraryDatabase = lexiMonograph.getProdListInfo(accountManager) as LibraryDatabase
        libraryDatabase.let {
            // The entry is matched by monograph title, id and globalId as strings (null when
            // absent), plus the library title.
            favoritesDatabase.deleteDocument(
                lexiMonograph.title,
                lexiMonograph.id?.toString(),
                lexiMonograph.globalId?.toString(),
                libraryDatabase.title,
            )
        }
    }
}
