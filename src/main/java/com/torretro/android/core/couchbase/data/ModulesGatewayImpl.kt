/*
 * Routes module update, download and cancel requests to an UpdateService that is obtained by
 * binding. The first downloadLegacyDatabase call made without a service starts and binds it. That
 * call and any later ones are queued in pendingDownloads until the connection arrives, and the
 * queue is then drained. Every other method uses updateService through ?., so it does nothing
 * while the service is unbound. Downloads run in fire-and-forget coroutines, and their errors are
 * printed rather than rethrown.
 */
package com.torretro.android.core.couchbase.data

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.torretro.android.core.couchbase.entities.DownloadableModule
import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem
import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.UpdateService
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ModulesGatewayImpl : ModulesGateway {

    override fun cancelDownloads() {
        updateService?.cancelWork()
    }

    override fun forceImmediateModuleUpdate() {

    }

    override fun getModuleUpdateService(): UpdateService? {
        return updateService
    }

    /**
     * Assigned in onServiceConnected and cleared in onServiceDisconnected; being public, it can
     * also be set externally.
     */
    var updateService: UpdateService? = null

    /**
     * Keeps repeated calls from issuing more than one bind. It is never reset here, so after a
     * disconnect, new requests are queued and wait for the existing binding to reconnect.
     */
    private var bindRequested = false

    /**
     * Holds one entry per queued call, drained in arrival order once the service connects.
     */
    private val pendingDownloads = mutableListOf<List<UpdatableDatabase>>()

    override fun checkForUpdates() {
        // Any Throwable from the check is printed and swallowed, so callers never see a failure.
        try {
            updateService?.checkForUpdates()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun updateModule(downloadableModule: List<DownloadableModule>) {
        // Runs on the caller's thread; the false flag distinguishes this path from the legacy one
        // below, which passes true.
        updateService?.performUpdatesBlocking(downloadableModule.map { it.database }, false)
    }

    override fun updateLegacyModule(moduleDatabaseAdapterItem: List<ModuleDatabaseAdapterItem>) {
        updateService?.performUpdatesBlocking(moduleDatabaseAdapterItem.map { it.updatableDatabase }, true)
    }

    override fun downloadLegacyDatabase(databases: List<out UpdatableDatabase>) {
        val application = LexiApplication.getApplication()
        if (updateService == null) {
            pendingDownloads.add(databases)
            if (bindRequested) return
            bindRequested = true
            val updateServiceIntent = Intent(application, UpdateService::class.java)

            // Start the service explicitly before binding to it.
            application.startService(updateServiceIntent)
            application.bindService(updateServiceIntent, object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder) {
                    // The service is assigned before the queue is drained, so the queued downloads
                    // see a non-null service.
                    updateService = (service as UpdateService.LocalBinder).service
                    pendingDownloads.forEach { downloadModule(it) }
                    pendingDownloads.clear()
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    updateService = null
                }

            }, 1)
        } else {
            downloadModule(databases)
        }
    }

    private fun downloadModule(databases: List<out UpdatableDatabase>) {
        // Launched in GlobalScope, so the work is not tied to any lifecycle and outlives the
        // caller; the caller does not wait for it.
        GlobalScope.launch {
            try {
                updateService?.verifyAndPerformUpdates(databases)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }


}
