/*
 * Contract for listing downloaded, unexpired modules as adapter items.
 */
package com.torretro.android.core.couchbase.usecase.library

import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem

interface GetDownloadedModulesUseCase {
    suspend operator fun invoke(
        includeHistoryAndFavorites: Boolean,
        ordered: Boolean,
    ): List<ModuleDatabaseAdapterItem>

    /**
     * Non-suspending variant, so it can be called outside a coroutine.
     */
    fun getUnexpiredModules(): List<ModuleDatabaseAdapterItem>
}
