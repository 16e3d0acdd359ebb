/*
 * Declares a suspending, callable contract that saves a monograph as a favorite using the given
 * account manager.
 */
package com.torretro.android.core.couchbase.usecase.monograph

import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.dao.AccountManager

interface AddToFavoritesUseCase {
    suspend operator fun invoke(monograph: LexiMonograph, accountManager: AccountManager)
}
