package com.torretro.android.core

import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.torretro.android.core.activity.UpdateActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.couchbase.UpdateWorkerManager
import com.torretro.android.core.managers.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Test

/** Jobs 30 and 61: the legacy module update screen, and the automatic content and module updates that the home screen schedules with WorkManager. */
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

    @Test
    fun withoutContentDeliveryTheDrawerOffersTheUpdateScreen() {
        signIn(this)
        SharedPreferencesManager.getInstance(app).setMcdOverrideStatus(false) // content delivery off, as the developer menu sets it
        val main = launch(MainActivity::class.java)
        idle(200)
        while (nextStarted(main) != null) { /* the screens the start opened */ }
        val list = main.navigationRecyclerView
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(8000, android.view.View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.menu_title)?.text == "Update" }
        row.performClick()
        idle()
        val request = nextStarted(main)!!
        assertEquals(UpdateActivity::class.java.name, request.component?.className)
        val update = launch(UpdateActivity::class.java, request)
        val rows = update.findViewById<android.widget.ListView>(R.id.new_list)
        waitUntil("the account's modules listed") { (rows.adapter?.count ?: 0) >= 4 }
    }
}
