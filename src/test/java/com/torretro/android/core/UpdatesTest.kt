package com.torretro.android.core

import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.couchbase.UpdateWorkerManager
import com.torretro.android.core.managers.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 61: the automatic content and module updates that the home screen schedules with WorkManager. */
class UpdatesTest : PlatformTestBase() {
    private fun periodic(): WorkInfo? = WorkManager.getInstance(app)
        .getWorkInfosForUniqueWork(UpdateWorkerManager.WORK_NAME_PERIODIC).get()
        .lastOrNull { !it.state.isFinished }

    @Test
    fun homeSchedulesPeriodicUpdatesThatFollowTheWifiPreference() {
        signIn(this)
        launch(MainActivity::class.java)
        idle(200)
        waitUntil("the periodic update work") { periodic() != null }
        assertEquals(NetworkType.CONNECTED, periodic()!!.constraints.requiredNetworkType)
        assertEquals(15L * 60_000, periodic()!!.periodicityInfo!!.repeatIntervalMillis)

        // Wi-Fi only, as the offline screen's preference sets it: the periodic work is replaced under the new constraint.
        SharedPreferencesManager.getInstance(app).setUpdatePreference(UpdateWorkerManager.AUTO_UPDATE_WIFI)
        waitUntil("the Wi-Fi-only periodic work") { periodic()?.constraints?.requiredNetworkType == NetworkType.UNMETERED }
    }
}
