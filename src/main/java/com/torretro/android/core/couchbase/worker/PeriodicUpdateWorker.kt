/*
 * Runs a background update pass for downloaded modules and datasets. It returns retry while any of
 * four tool activities reports itself running. Otherwise it binds UpdateService and waits for it,
 * since the connection callback hands the service to the modules gateway and then completes
 * serviceBound. It then updates unexpired modules and pending datasets. The finally block unbinds
 * the connection that setupUpdateService stored and clears the field.
 */
package com.torretro.android.core.couchbase.worker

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
import com.torretro.android.core.couchbase.UpdateWorkerManager
import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.couchbase.data.ModulesGatewayImpl
import com.torretro.android.core.couchbase.libraryrewrite.CouchbaseDownloadManager
import com.torretro.android.core.couchbase.usecase.UpdateDatasetUseCase
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedModulesUseCase
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.service.UpdateService
import com.torretro.android.core.utils.Log

import kotlinx.coroutines.CoroutineScope

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PeriodicUpdateWorker(
    context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams), KoinComponent, CoroutineScope {

    private val getDownloadedModulesUseCase: GetDownloadedModulesUseCase by inject()
    private val modulesGateway: ModulesGateway by inject()
    private val couchbaseDownloadManager: CouchbaseDownloadManager by inject()
    private val updateDatasetUseCase: UpdateDatasetUseCase by inject()
    /**
     * Completed only after a LocalBinder with a non-null service arrives; if binding fails or the
     * binder is unexpected, it stays incomplete.
     */
    private val serviceBound = kotlinx.coroutines.CompletableDeferred<Unit>()
    private var updateConnection: ServiceConnection? = null

    override suspend fun doWork(): Result {
        val pref = SharedPreferencesManager.getInstance(applicationContext)
        pref.shouldReschedulePeriodicUpdate

        // Retry later while one of the tool activities is in use
        if (InteractActivity.interactRunning
            || IVCompatActivity.isiVCompatRunning
            || CalcActivity.isCalcRunning
            || DrugIDActivity.isDrugIdRunning
        ) {
            return Result.retry()
        }

        UpdateWorkerManager.scheduletasks(true, null)

        // Binding is asynchronous: the callbacks arrive later on the main thread, so the steps
        // below wait (at most 10 s) for the service.
        setupUpdateService()
        try {
            // On timeout the null result is ignored, so the update still runs, just without the
            // gateway having been given the service.
            kotlinx.coroutines.withTimeoutOrNull(10_000) { serviceBound.await() }

            // The comparison with false also drops modules whose isExpired is null. Each remaining
            // module is marked selected, and takeIf turns an empty list into null so nothing is
            // checked or updated.
            getDownloadedModulesUseCase(false, true)
                .filter { it.isExpired == false }
                .onEach { it.updatableDatabase.isSelected = true }
                .takeIf { it.isNotEmpty() }
                ?.let {
                    // Module updates are skipped entirely while a module download job is active,
                    // rather than queued.
                    if (!couchbaseDownloadManager.isDownloadModuleJobActive) {
                        modulesGateway.checkForUpdates()
                        modulesGateway.updateLegacyModule(it)
                    }
                }

            val datasets: List<String>? = UpdateWorkerManager.updatableDatasets
            // A null or empty list skips the dataset step; with datasets present it still needs
            // both the item and dataset download jobs to be idle.
            if (datasets?.isNotEmpty() == true) {
                if (!couchbaseDownloadManager.isDownloadItemJobActive && !couchbaseDownloadManager.isDownloadDatasetsJobActive) {
                    updateDatasetUseCase(datasets as MutableList<String>)
                }
            }

            return Result.success()
        } finally {
            // Running in finally releases the binding whether the pass succeeds, throws or is
            // cancelled.
            updateConnection?.let { applicationContext.unbindService(it) }
            updateConnection = null
        }
    }

    private fun setupUpdateService() {
        val serviceIntent = Intent(applicationContext, UpdateService::class.java)
        val updateConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                // Any binder that is not UpdateService.LocalBinder, including null, is logged and
                // ignored, leaving serviceBound pending.
                val binder = service as? UpdateService.LocalBinder ?: run {
                    val serviceName = service?.javaClass?.canonicalName
                    Log.e(
                        "PeriodicUpdateWorker",
                        "Unexpected service type: $serviceName"
                    )
                    return
                }

                val updateService = binder.service ?: run {
                    Log.e(
                        "PeriodicUpdateWorker",
                        "Binder's service is null"
                    )
                    return
                }

                (modulesGateway as? ModulesGatewayImpl)?.updateService = updateService
                // Completing only after the gateway holds the service ensures the awaiting doWork
                // sees it already set.
                serviceBound.complete(Unit)
            }

            // Only the gateway reference is cleared; serviceBound stays completed.
            override fun onServiceDisconnected(name: ComponentName?) {
                (modulesGateway as? ModulesGatewayImpl)?.updateService = null
            }
        }

        applicationContext.bindService(serviceIntent, updateConnection, Context.BIND_AUTO_CREATE)
        // The local connection is copied into the field so doWork's finally block can unbind it.
        this.updateConnection = updateConnection
    }
}
