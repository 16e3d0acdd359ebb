/*
 * A WorkManager job that reads a JSON dataset string from its input and passes it to the injected
 * dataset update use case. It reports success with an output marker once that call returns.
 */
package com.torretro.android.core.couchbase.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.torretro.android.core.couchbase.usecase.UpdateDatasetUseCase

import kotlinx.coroutines.CoroutineScope

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ForceDatasetSyncWorker(context: Context, workerParams: WorkerParameters) :
  CoroutineWorker(context, workerParams), KoinComponent, CoroutineScope {

  private val updateDatasetUseCase: UpdateDatasetUseCase by inject()

  override suspend fun doWork(): Result {
    // A missing key gives null, so no update runs but success is still returned; a non-String
    // value makes this cast throw.
    val jsonDatasets = inputData.keyValueMap["work_key_downloaded_datasets"] as String?

    if (!jsonDatasets.isNullOrEmpty()) {
      // The single JSON string is wrapped as a one-element list.
      updateDatasetUseCase.invoke(mutableListOf(jsonDatasets))
    }

    val output = workDataOf("output_key" to "success")

    return Result.success(output)
  }
}
