/*
 * Deletes modules by giving the account manager the updatable database of each item.
 */
package com.torretro.android.core.couchbase.usecase.library

import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem
import com.torretro.android.core.dao.AccountManager

class DeleteModuleUseCaseImpl(private val accountManager: AccountManager) : DeleteModuleUseCase {

    override suspend operator fun invoke(items: List<ModuleDatabaseAdapterItem>) {
        // All databases go over in one call, in input order; an empty input sends an empty list.
        accountManager.deleteBooks(items.map {
            it.updatableDatabase
        })
    }
}
