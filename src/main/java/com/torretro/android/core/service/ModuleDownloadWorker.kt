package com.torretro.android.core.service

import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.BackoffPolicy
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.service.update.DownloadWorker
import com.torretro.android.core.utils.FirebaseAnalyticsManager
import com.torretro.android.core.utils.Log
import java.util.concurrent.TimeUnit

/**
 * Observers registered here are bound to ProcessLifecycleOwner, so they stay active for the life
 * of the process. Each call adds another observer.
 */
class ModuleDownloadWorker {
    /**
     * This stays 0 unless monitorDownloadWorker found no tagged work and started a download, and is
     * reset to 0 once the timing event is logged. While it is 0, completeDownload skips the timing event.
     */
    private var startTime: Long = 0

    /**
     * Monitors the module download worker.
     *
     * First check if a download is already in progress, if not kick off a new download
     * if one is in progress then just update the status indicator
     *
     * @param modules list of modules to download
     */
    fun monitorDownloadWorker(
        modules: List<String>,
        context: Context,
        onComplete: (() -> Unit)? = null
    ) {
        val workManager = WorkManager.getInstance(context)

        workManager.getWorkInfosByTagLiveData(DOWNLOAD_TAG)
            .observe(ProcessLifecycleOwner.get()) { workInfos ->
                val preferences = SharedPreferencesManager.getInstance(context)
                // With no work under DOWNLOAD_TAG, the in-progress flag is cleared and timing
                // starts before a fresh download is enqueued.
                if (workInfos.isNullOrEmpty()) {
                    preferences.setDownloadInProgress(context, false)
                    startTime = System.currentTimeMillis()
                    startDownloadWorker(modules, context, null)
                } else {
                    // Only the first WorkInfo carrying the tag is inspected.
                    when (workInfos[0].state) {
                        WorkInfo.State.SUCCEEDED -> {
                            Log.i("Lexi", "Download is successful")
                            completeDownload(context, onComplete)
                        }
                        WorkInfo.State.RUNNING -> {
                            Log.i("Lexi", "Download is running")
                            preferences.setDownloadInProgress(context, true)
                        }

                        // Failure and cancellation only clear the in-progress flag. The
                        // modules-downloaded flag and onComplete are left untouched.
                        WorkInfo.State.CANCELLED, WorkInfo.State.FAILED -> {
                            preferences.setDownloadInProgress(context, false)
                            Log.e("Lexi", "Download failed or cancelled")
                        }

                        else -> {
                            // ENQUEUED and BLOCKED land here and leave the preferences unchanged.
                            Log.e("Lexi", "Download is in an unknown state") // if enqueued
                        }
                    }
                }
            }
    }

    private fun completeDownload(context: Context, onComplete: (() -> Unit)?) {
        if (startTime > 0) {
            // The elapsed time is truncated to whole seconds, e.g. 95,400 ms gives 95.
            val totalTime = (System.currentTimeMillis() - startTime) / 1000
            FirebaseAnalyticsManager.logModulesDownloadTime(totalTime)
            startTime = 0
        }

        val preferences = SharedPreferencesManager.getInstance(context)
        preferences.setModulesDownloaded(context, true)
        preferences.setDownloadInProgress(context, false)
        onComplete?.let { it() }
    }

    /**
     * Starts the module download worker
     * @param modules list of modules to download
     */
    fun startDownloadWorker(modules: List<String>, context: Context) {
        startDownloadWorker(modules, context, null)
    }

    fun startDownloadWorker(
        modules: List<String>,
        context: Context,
        onComplete: (() -> Unit)? = null
    ) {
        val workManager = WorkManager.getInstance(context)
        // DownloadWorker receives the list under the "modules" key.
        val inputData = Data.Builder()
            .putStringArray("modules", modules.toTypedArray())
            .build()
        // With linear backoff, a retry waits 10 s times the attempt count: 10 s, 20 s, 30 s and so
        // on.
        val downloadWorkRequest = OneTimeWorkRequest.Builder(DownloadWorker::class.java)
            .setInputData(inputData)
            .addTag(DOWNLOAD_TAG)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 10L, TimeUnit.SECONDS)
            .build()
        workManager.enqueue(downloadWorkRequest)

        // This observer is separate from the tag observer in monitorDownloadWorker. When started
        // from there, both observers see SUCCEEDED and both call completeDownload.
        workManager.getWorkInfoByIdLiveData(downloadWorkRequest.id)
            .observe(ProcessLifecycleOwner.get()) { workInfo ->
                if (workInfo?.state == WorkInfo.State.SUCCEEDED) {
                    completeDownload(context, onComplete)
                }
            }
    }

    companion object {
        const val DOWNLOAD_TAG = "module_download"
    }
}
