package com.torretro.android.core

import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.torretro.android.core.activity.UpdateActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.activity.v2.UpdateHistoryActivity
import com.torretro.android.core.couchbase.library.DownloadedModuleAdapter
import com.torretro.android.core.couchbase.UpdateWorkerManager
import com.torretro.android.core.managers.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.database.sqlite.SQLiteDatabase
import com.torretro.android.core.dao.CalcDatabase
import com.torretro.android.core.dao.LibraryDatabase
import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.service.ModuleDownloadWorker
import java.io.File
import android.content.Context
import com.couchbase.lite.Database
import com.torretro.android.core.couchbase.data.LexiDataSource
import com.torretro.android.core.couchbase.usecase.library.StartWorkManagerUseCase
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import java.sql.ResultSet

/** What the update work's constraints read: a battery that is not low, and a validated connection. */
fun updateConstraintsMet(app: Context) {
    app.sendStickyBroadcast(android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED)
        .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 90).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100))
    val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
    org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        .apply { org.robolectric.Shadows.shadowOf(this).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
}

/** The legacy module update screen (listing, applying a newer module), the update history, and the automatic updates the app schedules with WorkManager (scheduling, the periodic and one-time work runs). */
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
        // the check answers each listed item, the datasets (Lexi-Drugs, Pediatric, ...) too: none failed
        val begin = update.findViewById<android.widget.Button>(R.id.btnBeginUpdates)
        waitUntil("the check done (the modules not on the device selected)") { begin.isEnabled }
        assertEquals(emptyList<String>(), (0 until rows.adapter.count).map { rows.adapter.getItem(it) as UpdatableDatabase }
            .filter { it.statusCode == UpdatableDatabase.UPDATE_FAILED }.map { it.title })
    }

    /** Update History: after a module download, the screen lists that module with the time it was last updated. */
    @Test
    fun updateHistoryListsTheDownloadedModule() {
        downloadCalc()
        val history = launch(UpdateHistoryActivity::class.java)
        val rows = history.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerViewUpdatedModulesHistory).adapter as DownloadedModuleAdapter
        waitUntil("calc listed") { rows.dataSource.any { it.code == "calc" } }
        val calc = rows.dataSource.single { it.code == "calc" }
        assertEquals("Calculators", calc.name)
        assertTrue(calc.updatableDatabase.lastUpdated.startsWith(app.getString(R.string.last_updated) + " "))
    }

    private val calcDb get() = File(app.filesDir, "calc/calc.db")
    private fun calcVersion(): Int = SQLiteDatabase.openDatabase(calcDb.path, null, SQLiteDatabase.OPEN_READONLY)
        .use { d -> d.rawQuery("select version_id from version", null).use { it.moveToFirst(); it.getInt(0) } }
    private fun calcTitle(): String = SQLiteDatabase.openDatabase(calcDb.path, null, SQLiteDatabase.OPEN_READONLY)
        .use { d -> d.rawQuery("select title from document where id = 1", null).use { it.moveToFirst(); it.getString(0) } }

    /** Signs in and downloads calc (version 3 on the server). */
    private fun downloadCalc() {
        for (type in listOf(CalcDatabase::class.java, LibraryDatabase::class.java))
            (type.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        signIn(this)
        ModuleDownloadWorker().startDownloadWorker(listOf("calc"), app)
        waitUntil("calc downloaded", 40) {
            WorkManager.getInstance(app).getWorkInfosByTag(ModuleDownloadWorker.DOWNLOAD_TAG).get()
                .any { it.state == WorkInfo.State.SUCCEEDED } && calcDb.exists()
        }
    }

    /** Downloads calc, then leaves on the device what last release's calc held: version 2, a title as it was then. */
    private fun calcFromLastRelease() {
        downloadCalc()
        SQLiteDatabase.openDatabase(calcDb.path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("update version set version_id = 2"); it.execSQL("update document set title = 'Old title' where id = 1")
        }
    }

    /** The update screen finds the server's newer calc, and Begin update replaces the device's copy. */
    @Test
    fun updateScreenAppliesANewerModuleDatabase() {
        calcFromLastRelease()
        val update = launch(UpdateActivity::class.java)
        val begin = update.findViewById<android.widget.Button>(R.id.btnBeginUpdates)
        waitUntil("the newer calc found and selected") { begin.isEnabled }
        begin.performClick()
        waitUntil("calc replaced", 60) { calcDb.exists() && runCatching { calcVersion() }.getOrNull() == 3 }
        assertEquals("Creatinine Clearance (Cockcroft-Gault)", calcTitle())
    }

    /** The periodic work, as the app schedules it, runs its body through WorkManager and brings the outdated calc up to date. */
    @Test
    fun periodicWorkUpdatesAnOutdatedModule() {
        calcFromLastRelease()
        updateConstraintsMet(app)
        UpdateWorkerManager.scheduletasks(true, "")
        waitUntil("calc updated by the periodic work", 60) { calcDb.exists() && runCatching { calcVersion() }.getOrNull() == 3 }
        assertEquals("Creatinine Clearance (Cockcroft-Gault)", calcTitle())
    }

    /** The home screen's once-per-start update needs only a connection: on a low battery (the periodic work waits) it brings the outdated calc up to date. */
    @Test
    fun homeStartRunsTheUnconstrainedOneTimeUpdate() {
        calcFromLastRelease()
        updateConstraintsMet(app)
        app.sendStickyBroadcast(android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED)
            .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 5).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100))
        launch(MainActivity::class.java)
        waitUntil("calc updated by the one-time work", 60) { calcDb.exists() && runCatching { calcVersion() }.getOrNull() == 3 }
        waitUntil("the one-time work succeeded", 30) { WorkManager.getInstance(app).getWorkInfosByTag(UpdateWorkerManager.WORK_NAME_NO_CONSTRAINT).get().single().state == WorkInfo.State.SUCCEEDED }
        assertTrue("the periodic work has not run", periodic()!!.nextScheduleTimeMillis < System.currentTimeMillis() + 60_000)
    }

    /** A one-module update (the developer screen's Update) runs the constrained one-time work on that module. */
    @Test
    fun moduleUpdateRunsTheOneTimeWork() {
        calcFromLastRelease()
        updateConstraintsMet(app)
        val calc = runBlocking { GlobalContext.get().get<com.torretro.android.core.couchbase.usecase.library.GetDownloadedModulesUseCase>()(false, true) }.single()
        runBlocking { GlobalContext.get().get<StartWorkManagerUseCase>()(false, calc.name, null) }
        waitUntil("calc updated by the one-time work", 60) { calcDb.exists() && runCatching { calcVersion() }.getOrNull() == 3 }
        assertEquals("Creatinine Clearance (Cockcroft-Gault)", calcTitle())
        assertEquals(null, periodic()) // nothing else was queued to update it
        waitUntil("the one-time work succeeded", 30) { WorkManager.getInstance(app).getWorkInfosByTag(UpdateWorkerManager.WORK_NAME_ONE_TIME).get().single().state == WorkInfo.State.SUCCEEDED }
    }
}

/** The content side of updates: the forced dataset sync the library starts after a download pulls the server's changed document into the local store. */
class ForcedDatasetSyncTest : OfflineContentTest() {
    @Test
    fun forcedSyncReplicatesAChangedDocument() {
        updateConstraintsMet(app) // before any work starts WorkManager's constraint trackers
        download("ldrugs")
        WorkManager.getInstance(app).cancelUniqueWork(UpdateWorkerManager.WORK_NAME_PERIODIC) // only the forced sync pulls
        val key = "lexi-doc::ldrugs::1001"
        val db = Database("main_database", GlobalContext.get().get<LexiDataSource<ResultSet>>().getDatabaseConfiguration())
        fun localTitle() = (db.getDocument(key)?.toMap()?.get("content") as? Map<*, *>)?.get("title")
        val title = localTitle() as String
        server.reviseDocument(key) { it.getAsJsonObject("content").addProperty("title", "$title (revised)") }
        try {
            runBlocking { GlobalContext.get().get<StartWorkManagerUseCase>()(false, null, "ldrugs") }
            waitFor { localTitle() == "$title (revised)" }
            assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfosByTag(UpdateWorkerManager.WORK_NAME_ONE_TIME).get().single().state)
        } finally {
            server.reviseDocument(key) { it.getAsJsonObject("content").addProperty("title", title) }
        }
    }
}
