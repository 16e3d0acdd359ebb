/*
 * Contract for removing a monograph from favorites, given the account context it needs.
 */
package com.torretro.android.core.couchbase.usecase.monograph

import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.dao.AccountManager

interface RemoveFromFavoritesUseCase {
    suspend operator fun invoke(
        monograph: LexiMonograph,
        accountManager: AccountManager
    )
}
