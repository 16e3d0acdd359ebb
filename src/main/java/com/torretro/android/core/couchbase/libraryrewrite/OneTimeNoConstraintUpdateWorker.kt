/*
 * A WorkManager coroutine worker that updates downloaded modules that are not expired. doWork asks
 * for a retry while any of four activities reports it is running; otherwise it binds UpdateService
 * and waits for the connection callback to complete serviceBound. It then marks the kept modules
 * as selected and, unless a module download job is already active, runs the gateway's update check
 * followed by the legacy module update. The connection stored in updateServiceConnection is
 * unbound in a finally block on every exit after binding starts.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.torretro.android.core.activity.CalcActivity
import com.torretro.android.core.activity.DrugIDActivity
import com.torretro.android.core.activity.IVCompatActivity
import com.torretro.android.core.activity.InteractActivity
import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.couchbase.data.ModulesGatewayImpl
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedModulesUseCase
import com.torretro.android.core.service.UpdateService
import com.torretro.android.core.utils.Log
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class OneTimeNoConstraintUpdateWorker(
    context: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams), KoinComponent, CoroutineScope {

    /**
     * The injected dependencies are resolved lazily from Koin on first access.
     */
    private val modulesGateway: ModulesGateway by inject()
    private val couchbaseDownloadManager: CouchbaseDownloadManager by inject()
    private val getDownloadedModulesUseCase: GetDownloadedModulesUseCase by inject()
    /**
     * Completed only from onServiceConnected, and only when a non-null UpdateService arrives; any
     * later completion has no effect.
     */
    private val serviceBound = kotlinx.coroutines.CompletableDeferred<Unit>()
    /**
     * Kept so the finally block unbinds exactly the connection this run bound.
     */
    private var updateServiceConnection: ServiceConnection? = null

    override suspend fun doWork(): Result {

        // Returning retry makes WorkManager schedule the work again later instead of updating
        // while one of these screens is open.
        if (InteractActivity.interactRunning || IVCompatActivity.isiVCompatRunning
            || CalcActivity.isCalcRunning || DrugIDActivity.isDrugIdRunning
        ) {
            return Result.retry()
        }
        // The bound service is handed to the gateway in onServiceConnected (waited for, at most 10 s).
        setupUpdateService()
        try {
            // withTimeoutOrNull returns null instead of throwing on timeout, so the run continues
            // even if the service never connected.
            kotlinx.coroutines.withTimeoutOrNull(10_000) { serviceBound.await() }

            // The filter `isExpired == false` drops expired modules and also modules whose flag is
            // null.
            val modulesToUpdate = getDownloadedModulesUseCase
                .invoke(false, true)
                .filter { module -> module.isExpired == false }

            // Selection happens before both the empty check and the active-download check, so
            // flags are set even on runs that update nothing.
            modulesToUpdate.forEach { module -> module.updatableDatabase.isSelected = true }

            if (modulesToUpdate.isNotEmpty()) {
                // When a download job is already running, the run reports success without
                // updating, and finally still unbinds the service.
                if (couchbaseDownloadManager.isDownloadModuleJobActive) return Result.success()

                // checkForUpdates runs first; updateLegacyModule then receives the same filtered
                // list.
                modulesGateway.checkForUpdates()
                modulesGateway.updateLegacyModule(modulesToUpdate)
            }

            return Result.success()
        } finally {
            // Unbinding in finally releases the binding on success, on early return and when an
            // exception is thrown.
            updateServiceConnection?.let { applicationContext.unbindService(it) }
            updateServiceConnection = null
        }
    }

    private fun setupUpdateService() {
        // If the binder is not an UpdateService.LocalBinder, or its service is null, the callback
        // only logs, and doWork waits until the timeout.
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // If modulesGateway is not a ModulesGatewayImpl, the as? cast yields null and the
                // assignment is skipped, but serviceBound still completes.
                if (service is UpdateService.LocalBinder) {
                    val updateService = service.service
                    if (updateService != null) {
                        (modulesGateway as? ModulesGatewayImpl)?.updateService = updateService
                        serviceBound.complete(Unit)
                    } else {
                        Log.e("OneTimeNoConstraintUpdateWorker", "Binder's service is null")
                    }
                } else {
                    Log.e(
                        "OneTimeNoConstraintUpdateWorker",
                        "Unexpected service type: ${service?.javaClass?.canonicalName}"
                    )
                }
            }

            // Clears the gateway's reference so it no longer holds a service that has
            // disconnected.
            override fun onServiceDisconnected(name: ComponentName?) {
                (modulesGateway as? ModulesGatewayImpl)?.updateService = null
            }
        }

        applicationContext.let {
            val serviceIntent = Intent(applicationContext, UpdateService::class.java)

            // BIND_AUTO_CREATE starts the service if it is not running; the connection callbacks
            // arrive asynchronously after this call returns.
            it.bindService(
                serviceIntent,
                connection,
                Context.BIND_AUTO_CREATE
            )
            // Stored right after binding so doWork's finally block can unbind it.
            updateServiceConnection = connection
        }
    }
}
