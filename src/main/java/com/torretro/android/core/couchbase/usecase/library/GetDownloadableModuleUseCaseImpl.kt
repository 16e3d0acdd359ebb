/*
 * Builds the downloadable list from the account manager's updatable modules, mapping each one
 * through the libraries mapper.
 */
package com.torretro.android.core.couchbase.usecase.library

import com.torretro.android.core.couchbase.entities.Downloadable
import com.torretro.android.core.couchbase.mappers.LibrariesMapper
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.utils.AccountManagerUtils

class GetDownloadableModuleUseCaseImpl(
    private val accountManager: AccountManager,
    private val librariesMapper: LibrariesMapper,
) : GetDownloadableModuleUseCase {

    /**
     * The result keeps the helper's order and size, one mapped entry per updatable module.
     */
    override suspend operator fun invoke(): List<Downloadable> = AccountManagerUtils.getUpdatableModules(
        accountManager
    ).map {
        librariesMapper.map(it)
    }
}
