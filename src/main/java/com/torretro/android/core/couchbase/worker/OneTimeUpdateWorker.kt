/*
 * Runs a one-off background update of either datasets or one legacy module, depending on whether
 * the input data carries a module name. Before the update, doWork starts and binds UpdateService.
 * The connection callback hands the service to the modules gateway and completes serviceBound,
 * which doWork awaits. The finally block unbinds that connection whichever way doWork ends, so
 * each run binds and releases its own connection.
 */
package com.torretro.android.core.couchbase.worker

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.torretro.android.core.couchbase.UpdateWorkerManager
import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.couchbase.data.ModulesGatewayImpl
import com.torretro.android.core.couchbase.libraryrewrite.CouchbaseDownloadManager
import com.torretro.android.core.couchbase.usecase.UpdateDatasetUseCase
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedModulesUseCase
import com.torretro.android.core.service.UpdateService
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class OneTimeUpdateWorker(
  context: Context,
  workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams), KoinComponent, CoroutineScope {

  private val getDownloadedModulesUseCase by inject<GetDownloadedModulesUseCase>()
  private val modulesGateway by inject<ModulesGateway>()
  private val updateDatasetUseCase by inject<UpdateDatasetUseCase>()
  private val couchbaseDownloadManager by inject<CouchbaseDownloadManager>()
  /**
   * Completed by onServiceConnected; doWork waits on it so the gateway can hold the service before
   * any update call.
   */
  private val serviceBound = kotlinx.coroutines.CompletableDeferred<Unit>()
  private var serviceConnection: ServiceConnection? = null

  override suspend fun doWork(): Result {
    // A missing entry selects the dataset flow; any value present is compared against module
    // names.
    val updateModule = inputData.keyValueMap["work_key_downloaded_modules"]

    // bindService connects asynchronously, so the update below waits (at most 10 s) until the
    // gateway holds the service.
    setupUpdateService()
    try {
      // withTimeoutOrNull gives null after 10 000 ms instead of throwing, so the update still runs
      // if the service has not connected by then.
      kotlinx.coroutines.withTimeoutOrNull(10_000) { serviceBound.await() }

      if (updateModule == null) {
        // dataset flow
        val updatableDatasets = UpdateWorkerManager.updatableDatasets
        if (updatableDatasets.isNullOrEmpty()) {
          // With no datasets listed, retry makes WorkManager run this work again later.
          return Result.retry()
        }

        // While either download job of the manager is active, the dataset update is skipped, yet
        // the run still reports success.
        if (!couchbaseDownloadManager.isDownloadItemJobActive &&
          !couchbaseDownloadManager.isDownloadDatasetsJobActive
        ) {
          updateDatasetUseCase(updatableDatasets as MutableList<String>)
        }
      } else {
        // module flow
        val downloadedModules =
          getDownloadedModulesUseCase(false, true)
        // Keeps only non-expired modules whose name equals the requested value; an unknown name
        // leaves the list empty.
        val modulesToUpdate = downloadedModules.filter {
          it.name == updateModule && it.isExpired == false
        }

        modulesToUpdate.forEach {
          it.updatableDatabase.isSelected = true
        }

        modulesGateway.checkForUpdates()
        modulesGateway.updateLegacyModule(modulesToUpdate)
      }

      val outputData = workDataOf("output_key" to "success")
      return Result.success(outputData)
    } finally {
      // Runs on normal return, early return and exception alike; clearing the field stops a second
      // unbind of the same connection.
      serviceConnection?.let { applicationContext.unbindService(it) }
      serviceConnection = null
    }
  }

  fun setupUpdateService() {
    val updateServiceIntent = Intent(applicationContext, UpdateService::class.java)
    // The service is started as well as bound, so unbinding in doWork does not by itself stop it.
    applicationContext.startService(updateServiceIntent)

    val connection = object : ServiceConnection {
      override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
        val updateServiceBinder = iBinder as UpdateService.LocalBinder
        val gateway = modulesGateway as? ModulesGatewayImpl
        // Only a ModulesGatewayImpl receives the service; other gateway types are left unchanged,
        // but serviceBound is still completed.
        gateway?.updateService = updateServiceBinder.service
        serviceBound.complete(Unit)
      }

      override fun onServiceDisconnected(componentName: ComponentName?) {
        val gateway = modulesGateway as? ModulesGatewayImpl
        // The gateway drops the service on disconnect, while serviceBound stays completed.
        gateway?.updateService = null
      }
    }

    serviceConnection = connection
    applicationContext.bindService(updateServiceIntent, connection, Context.BIND_AUTO_CREATE)
  }
}
