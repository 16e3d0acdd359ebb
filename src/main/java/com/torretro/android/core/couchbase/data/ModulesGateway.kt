/*
 * Declares the operations for checking, updating, downloading and cancelling module database work,
 * and for exposing the UpdateService that performs it.
 */
package com.torretro.android.core.couchbase.data

import com.torretro.android.core.couchbase.entities.DownloadableModule
import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem
import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.service.UpdateService

interface ModulesGateway {

    fun checkForUpdates()

    fun updateModule(downloadableModule: List<DownloadableModule>)

    fun updateLegacyModule(moduleDatabaseAdapterItem: List<ModuleDatabaseAdapterItem>)

    fun downloadLegacyDatabase(databases: List<out UpdatableDatabase>)

    fun cancelDownloads()

    fun forceImmediateModuleUpdate()

    fun getModuleUpdateService(): UpdateService?
}
