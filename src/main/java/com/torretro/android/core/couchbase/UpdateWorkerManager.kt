/*
 * Schedules background content updates through WorkManager. scheduletasks picks one of four
 * request types from its flags. These are a connection-only one-time worker, a unique periodic
 * worker, a dataset force-sync worker and a module one-time worker. The stored update preference
 * is turned into network and battery constraints by setConstraints. Periodic scheduling keeps the
 * server's sync interval in shared preferences, so it can tell whether the existing periodic job
 * must be replaced. updatableDatasets reports the downloaded dataset codes that are not in the
 * account's expired list.
 */
package com.torretro.android.core.couchbase

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.torretro.android.core.couchbase.libraryrewrite.OneTimeNoConstraintUpdateWorker
import com.torretro.android.core.couchbase.worker.ForceDatasetSyncWorker
import com.torretro.android.core.couchbase.worker.OneTimeUpdateWorker
import com.torretro.android.core.couchbase.worker.PeriodicUpdateWorker
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.usage.LexiUsageEvents
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

object UpdateWorkerManager {
    const val SYNC_ON = "Sync On"
    const val SYNC_OFF = "Sync Off"
    /**
     * setConstraints compares the stored preference against this value only. Any other preference
     * value, null included, gets the connected-network constraint.
     */
    const val AUTO_UPDATE_WIFI = "WiFi Only"

    /**
     * These names are added as tags to every request. Only the periodic and test-sync names also
     * serve as unique work names.
     */
    const val WORK_NAME_PERIODIC = "periodic_worker"
    const val WORK_NAME_ONE_TIME = "one_time_worker"
    const val WORK_NAME_NO_CONSTRAINT = "no_constraint_worker"
    /**
     * Input-data keys under which module names and dataset codes are handed to the workers.
     */
    const val WORK_KEY_DOWNLOADED_MODULES = "work_key_downloaded_modules"
    const val WORK_KEY_DOWNLOADED_DATASET = "work_key_downloaded_datasets"
    const val WORK_NAME_TEST_SYNC = "test_sync_worker"
    const val SUCCESS_VALUE = "success"
    const val OUTPUT_KEY = "output_key"

    val errorLiveData = MutableLiveData<String?>()

    @JvmStatic
    fun scheduleTestSyncInSeconds(delaySeconds: Long) {
        val context = LexiUsageEvents.getContext()
        val updatePreference =
            SharedPreferencesManager.getInstance(context).getUpdatePreference()
        val constraint = setConstraints(updatePreference)
        enqueueDelayedOneTimeSync(LexiUsageEvents.getContext(), constraint, delaySeconds)
    }

     /**
      * The flags are checked in a fixed order. withConstraints=false wins over everything, so
      * periodic=true with withConstraints=false still enqueues the connection-only one-time
      * worker. Next comes periodic. Otherwise a non-null dataset code selects the force-sync
      * worker, and with no dataset code the module worker runs.
      */
     fun scheduletasks(
        periodic: Boolean,
        updatableModuleName: String?,
        updatableDatasetCode: String? = null,
        withConstraints: Boolean = true,
        replaceWorker: Boolean = false
    ) {
        val context = LexiUsageEvents.getContext()
        val updatePreference =
            SharedPreferencesManager.getInstance(context).getUpdatePreference()
        val constraint = setConstraints(updatePreference)
        if (!withConstraints) {
            enqueueOneTimeSyncNoConstaint(LexiUsageEvents.getContext(), updatableModuleName)
        } else {
            if (periodic) {
                enqueuePeriodicUpdates(LexiUsageEvents.getContext(), constraint, replaceWorker)
            } else {
                updatableDatasetCode?.let { datasetCode ->
                    enqueueForceDatasetSyncWorker(
                        LexiUsageEvents.getContext(),
                        datasetCode, constraint
                    )
                } ?: run {
                    enqueueOneTimeSyncWithConstraint(
                        LexiUsageEvents.getContext(),
                        updatableModuleName,
                        constraint
                    )
                }
            }
        }
    }

    /**
     * This request only requires a connection, with no battery condition. It uses plain enqueue,
     * so each call adds another request.
     */
    private fun enqueueOneTimeSyncNoConstaint(
        context: Context,
        updatableModuleName: String?
    ) {

        val inputData = workDataOf(WORK_KEY_DOWNLOADED_MODULES to updatableModuleName)

        val oneTimeRequest = OneTimeWorkRequestBuilder<OneTimeNoConstraintUpdateWorker>()
            .setInputData(inputData)
            .addTag(WORK_NAME_NO_CONSTRAINT)
            .setConstraints(getNetworkConstants())
            .build()

        WorkManager.getInstance(context).enqueue(oneTimeRequest)
    }

    private fun enqueuePeriodicUpdates(
        context: Context,
        constraint: Constraints,
        replaceWorker: Boolean
    ) {

        val sharedPreferencesManager =
            SharedPreferencesManager.getInstance(LexiUsageEvents.getContext())
        val serverDataManager = ServerInfoDataManager.getInstance(LexiApplication.getApplication())
        val intervalDuration = serverDataManager.getSyncInterval()
        // If set, the override becomes the request period. The keep-or-replace decision below
        // still compares only the server interval.
        val lastSyncPeriod = sharedPreferencesManager.getSyncIntervalOverride()

        // A negative interval from the server disables syncing altogether
        if (intervalDuration < 0) {
            // This cancels every WorkManager job of the app, including one-time and test-sync
            // requests. It returns before the stored interval is updated.
            WorkManager.getInstance(context).cancelAllWork()
            return
        }

        var existingPeriodicWorkPolicy = ExistingPeriodicWorkPolicy.KEEP
        // The request is replaced when no interval is stored, when the server interval changed, or
        // when the caller asks for it. Otherwise KEEP leaves the running schedule untouched. For
        // example, stored 60, server 60 and override 15 with replaceWorker false gives KEEP, so
        // the old period stays.
        if (sharedPreferencesManager.getSyncInterval() == null || sharedPreferencesManager.getSyncInterval() != intervalDuration || replaceWorker) {
            existingPeriodicWorkPolicy = ExistingPeriodicWorkPolicy.REPLACE
            sharedPreferencesManager.setSyncInterval(intervalDuration)
        }

        // The interval is in minutes. WorkManager clamps periodic intervals below its 15-minute
        // minimum.
        val intervalDurationFinal = lastSyncPeriod ?: intervalDuration

        val workRequest = PeriodicWorkRequestBuilder<PeriodicUpdateWorker>(
            intervalDurationFinal, TimeUnit.MINUTES
        )
            .setBackoffCriteria(BackoffPolicy.LINEAR, 30, TimeUnit.SECONDS)
            .addTag(WORK_NAME_PERIODIC)
            .setConstraints(constraint)
            .build()

        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                WORK_NAME_PERIODIC,
                existingPeriodicWorkPolicy,
                workRequest
            )
    }


    private fun enqueueOneTimeSyncWithConstraint(
        context: Context,
        updatableModuleName: String?,
        constraint: Constraints
    ) {

        // A null module name is stored as a null value under the key, as in the no-constraint
        // path.
        val inputData = workDataOf(WORK_KEY_DOWNLOADED_MODULES to updatableModuleName)

        val oneTimeRequest = OneTimeWorkRequestBuilder<OneTimeUpdateWorker>()
            .setInputData(inputData)
            .addTag(WORK_NAME_ONE_TIME)
            .setConstraints(constraint)
            .build()

        // Plain enqueue, not unique work, so repeated calls for the same module queue separate
        // runs.
        WorkManager.getInstance(context).enqueue(oneTimeRequest)
    }

    private fun enqueueDelayedOneTimeSync(
        context: Context,
        constraint: Constraints,
        delaySeconds: Long
    ) {
        val inputData = workDataOf(WORK_KEY_DOWNLOADED_MODULES to null)

        val oneTimeRequest = OneTimeWorkRequestBuilder<OneTimeUpdateWorker>()
            .setInputData(inputData)
            .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
            .addTag(WORK_NAME_ONE_TIME)
            .addTag(WORK_NAME_TEST_SYNC)
            .setConstraints(constraint)
            .build()

        WorkManager.getInstance(context).enqueueUniqueWork(
            WORK_NAME_TEST_SYNC,
            ExistingWorkPolicy.REPLACE,
            oneTimeRequest
        )
    }

    private fun enqueueForceDatasetSyncWorker(
        context: Context,
        updatableDatasetCode: String,
        constraint: Constraints
    ) {
        // Dataset codes use their own key. The request shares the one-time tag, so queries by that
        // tag see module and dataset runs together.
        val inputData = workDataOf(WORK_KEY_DOWNLOADED_DATASET to updatableDatasetCode)
        val oneTimeRequest = OneTimeWorkRequestBuilder<ForceDatasetSyncWorker>()
            .setInputData(inputData)
            .addTag(WORK_NAME_ONE_TIME)
            .setConstraints(constraint)
            .build()

        WorkManager.getInstance(context).enqueue(oneTimeRequest)
    }

    private fun setConstraints(checkedNetworkType: String?): Constraints {
        return (if (checkedNetworkType == AUTO_UPDATE_WIFI) {
            // "WiFi Only" requires an unmetered network. Both branches also wait until the battery
            // is not low.
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED)
                .setRequiresBatteryNotLow(true)
                .build()
        } else {
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build()
        })
    }

    private fun getNetworkConstants(): Constraints {

        return Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
    }

    /**
     * Returns null when no downloaded codes are stored. Otherwise expired codes are removed:
     * stored [A, B, C] with expired [B] gives [A, C].
     */
    val updatableDatasets: List<String>?
        get() {
            val updatableFlatSectionCodes =
                SharedPreferencesManager.getInstance(LexiApplication.getApplication())
                    .getDownloadedDatasetCodes()?.toMutableList()
            val expiredBookCodes =
                LexiApplication.getApplication().accountManager.expiredBookCodes
            return updatableFlatSectionCodes?.filterNot { expiredBookCodes.contains(it) }
        }

}
