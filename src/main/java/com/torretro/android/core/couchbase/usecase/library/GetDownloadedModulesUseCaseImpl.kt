/*
 * Lists unexpired modules from the account manager and maps each one through the modules mapper
 * into adapter items. The suspending entry lets the caller choose whether history and favorites
 * are included and whether the list is ordered, and passes both flags to the helper in that order.
 */
package com.torretro.android.core.couchbase.usecase.library

import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem
import com.torretro.android.core.couchbase.mappers.ModulesMapper
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.utils.AccountManagerUtils

class GetDownloadedModulesUseCaseImpl(
    private val accountManager: AccountManager,
    private val modulesMapper: ModulesMapper,
) : GetDownloadedModulesUseCase {

    override suspend operator fun invoke(
        includeHistoryAndFavorites: Boolean,
        ordered: Boolean,
    ): List<ModuleDatabaseAdapterItem> = AccountManagerUtils.getUnexpiredModules(
        accountManager,
        includeHistoryAndFavorites,
        ordered,
    ).map {
        modulesMapper.map(it)
    }

    /**
     * Fixes both flags to false, so it yields the same list as invoke(false, false) but without
     * suspending.
     */
    override fun getUnexpiredModules(): List<ModuleDatabaseAdapterItem> =
        AccountManagerUtils.getUnexpiredModules(
            accountManager,
            false,
            false,
        ).map {
            modulesMapper.map(it)
        }
}
