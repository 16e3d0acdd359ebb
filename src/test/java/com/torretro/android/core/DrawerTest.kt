/*
 * Tests the home screen's drawer. Each menu row must start its screen, and Work Offline must offer
 * setup without content and a switch with it. The taps must also reach the test server as usage
 * events. Tests sign in, open Main through home and read rows from the laid-out drawer list. Usage
 * events are pushed with forceUpload and read back from the server, and a dataset is downloaded
 * through the same Koin use cases the library screen uses.
 */
package com.torretro.android.core

import android.view.View
import android.widget.TextView
import com.google.android.material.materialswitch.MaterialSwitch
import com.torretro.android.core.activity.CalcActivity
import com.torretro.android.core.activity.DrugIDActivity
import com.torretro.android.core.activity.IVCompatActivity
import com.torretro.android.core.activity.InteractActivity
import com.torretro.android.core.activity.ondemand.DatabasesActivity
import com.torretro.android.core.activity.ondemand.offlinecontent.OfflineDatabasesActivity
import com.torretro.android.core.activity.v2.AppInfoActivity
import com.torretro.android.core.activity.v2.BookmarksActivity
import com.torretro.android.core.activity.v2.HistoryActivity
import com.torretro.android.core.activity.v2.KidneyDosingActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.activity.v2.PreferencesActivity
import com.torretro.android.core.couchbase.library.LibraryActivity
import com.torretro.android.core.couchbase.libraryrewrite.DownloadDatasetAndModulesUseCase
import com.torretro.android.core.couchbase.libraryrewrite.GetAccessibleDatasetsUseCase
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext

/** The drawer menu of the home screen and its Work Offline switch. */
class DrawerTest : PlatformTestBase() {
    /**
     * Looked up on each access, so it follows the current application.
     */
    private val prefs get() = SharedPreferencesManager.getInstance(app)

    /** The drawer's rows by title, laid out as the open drawer shows them. */
    private fun rows(main: MainActivity): Map<String, View> {
        // Measures the list at a fixed 1080 by 8000 pixels so RecyclerView lays out every row at
        // once, then maps each row's title to its view. Rows without a title view are left out,
        // and when a title repeats, the last row wins.
        val list = main.navigationRecyclerView
        val exactly = View.MeasureSpec.EXACTLY
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(8000, exactly))
        list.layout(0, 0, 1080, 8000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .mapNotNull { row -> row.findViewById<TextView>(R.id.menu_title)?.let { it.text.toString() to row } }.toMap()
    }

    private fun home(): MainActivity {
        val main = launch(MainActivity::class.java)
        idle(200)
        // nextStarted consumes one intent per call, so the empty loop discards whatever the launch
        // started and later checks see only new starts.
        while (nextStarted(main) != null) { /* the screens the start opened */ }
        return main
    }

    @Test
    fun drawerItemsOpenTheirScreensAndAreLogged() {
        signIn(this)
        val main = home()
        val screens = linkedMapOf(
            "Calculators" to CalcActivity::class.java, "Interactions" to InteractActivity::class.java,
            "Drug ID" to DrugIDActivity::class.java, "Trissel's IV Compatibility" to IVCompatActivity::class.java,
            "Databases" to DatabasesActivity::class.java, "Kidney Dosing Tool" to KidneyDosingActivity::class.java,
            "Bookmarks" to BookmarksActivity::class.java, "History" to HistoryActivity::class.java,
            "App Info" to AppInfoActivity::class.java, "Offline Databases (0)" to OfflineDatabasesActivity::class.java,
            "Preferences" to PreferencesActivity::class.java)
        val shown = rows(main)
        // Home, Work Offline and Sign Out must be shown too, though they open no screen checked
        // here.
        assertTrue(shown.keys.toString(), shown.keys.containsAll(screens.keys + listOf("Home", "Work Offline", "Sign Out")))
        for ((title, screen) in screens) {
            rows(main).getValue(title).performClick()
            idle()
            // Each click must start exactly the activity mapped to its title, and checking it
            // consumes that intent before the next click.
            assertEquals(title, screen.name, nextStarted(main)?.component?.className)
        }
        // Without downloaded content Work Offline offers the setup instead of the switch.
        rows(main).getValue("Work Offline").findViewById<View>(R.id.setupView).performClick()
        val setup = nextStarted(main)!!
        assertEquals(LibraryActivity::class.java.name, setup.component?.className)
        // The setup intent asks the library screen to show its offline mode dialog.
        assertTrue(setup.getBooleanExtra("SHOW_OFFLINE_MODE_DIALOG", false))

        // The usage types the clicks above must log. Databases and Offline Databases are not among
        // them.
        val logged = listOf("lmo-top-menu-calc", "lmo-top-menu-interact", "lmo-top-menu-drugid", "lmo-top-menu-ivc",
            "lmo-kidney-menu", "lmo-top-menu-bookmarks", "lmo-top-menu-history", "lmo-top-menu-info", "lmo-top-menu-preferences")
        // events still being stored when an upload starts go with the next one
        var uploaded = 0L
        // With uploaded at 0, the first pass uploads at once. Later passes upload again at most
        // every 2 s until the server holds every listed type.
        waitUntil("the drawer's usage events at the server", 60) {
            if (System.currentTimeMillis() - uploaded > 2000) { app.lexiUsageManager.forceUpload(); uploaded = System.currentTimeMillis() }
            server.getUsageEvents().map { it.get("type")?.asString }.containsAll(logged)
        }
    }

    @Test
    fun workOfflineSwitchTakesTheAppOffline() {
        signIn(this)
        NavigationManager.continueToMainAfterLogin(app) // as the login screen does: the dataset list syncs
        launch(MainActivity::class.java)
        // The module list cached by the account refresh must be present before a dataset can be
        // looked up.
        waitUntil("the account refresh") { prefs.cachedModuleList.isNotEmpty() }
        downloadDataset("ldrugs")
        val main = home()
        val switch = rows(main).getValue("Work Offline").findViewById<MaterialSwitch>(R.id.menu_switch)
        // With a dataset downloaded, the row shows the switch itself, turned off, and the app
        // still works online.
        assertEquals(View.VISIBLE, switch.visibility)
        assertFalse(switch.isChecked)
        assertTrue(LexiApplication.shouldPerformOnline())

        // Each click flips the toggle: on takes the app offline, and off brings it back.
        switch.performClick()
        assertTrue(prefs.isOfflineToggleOn)
        assertFalse(LexiApplication.shouldPerformOnline())
        switch.performClick()
        assertTrue(LexiApplication.shouldPerformOnline())

        // A single forced upload follows both toggle events, then the test waits for both at the
        // server.
        app.lexiUsageManager.forceUpload()
        waitUntil("the toggle's usage events at the server") {
            server.getUsageEvents().map { it.get("type")?.asString }
                .containsAll(listOf("lmo-offline-toggle-enabled", "lmo-offline-toggle-disabled"))
        }
    }

    /** Downloads a dataset as the library screen does, with its use cases from Koin. */
    private fun downloadDataset(code: String) {
        // The download runs on its own thread inside runBlocking, so the test thread stays free to
        // run the main looper in waitUntil. The thread polls the accessible datasets every 200 ms
        // until one has the code, then downloads it. The wait ends early on a failure or once the
        // code is among the downloaded datasets, and any throwable is kept in failure and thrown
        // again on the test thread.
        val koin = GlobalContext.get()
        var failure: Throwable? = null
        Thread {
            try {
                runBlocking {
                    var model = koin.get<GetAccessibleDatasetsUseCase>()().firstOrNull { it.code == code }
                    while (model == null) { Thread.sleep(200); model = koin.get<GetAccessibleDatasetsUseCase>()().firstOrNull { it.code == code } }
                    koin.get<DownloadDatasetAndModulesUseCase>().downloadDatasets(listOf(model))
                }
            } catch (t: Throwable) { failure = t }
        }.start()
        waitUntil("the dataset download", 40) { failure != null || prefs.getDownloadedDatasetCodes()?.contains(code) == true }
        failure?.let { throw it }
    }
}
