/*
 * Tests two broadcast receivers through real broadcasts. The package-replaced one removes each
 * module's media folder, and the connectivity one toggles the app info screen's warning icon and
 * the network watcher's state.
 */
package com.torretro.android.core

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.torretro.android.core.activity.v2.AppInfoActivity
import com.torretro.android.core.network.general.NetworkWatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import java.io.File

/** The package-replaced receiver and the network state receiver with the offline warning icon. */
class BackgroundTest : PlatformTestBase() {
    @Test
    fun packageReplacedRemovesLegacyModuleMedia() {
        signIn()
        // The upgraded app runs in a new process: its module map is read again from the stored product list.
        app.accountManager.mDatabaseMap = null
        // Reading the modules after the map is cleared must give at least one module for the
        // signed-in account, or the test fails here.
        val modules = app.accountManager.allModulesBooks
        assertFalse("modules of the signed-in account", modules.isEmpty())
        // Each module gets a media folder holding one file, so the removal of non-empty folders is
        // checked.
        val media = modules.map { File(it.productPath + "/media").apply { mkdirs(); File(this, "old.png").writeText("x") } }
        // Addressed to the app's own package, as the system sends it after an update.
        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.packageName))
        waitUntil("the legacy media folders removed") { media.none { it.exists() } }
    }

    @Test
    fun offlineShowsWarningIconUntilOnline() {
        val activity = launch(AppInfoActivity::class.java)
        idle(200)
        val watcher = GlobalContext.get().get<NetworkWatcher>()
        fun warning() = activity.findViewById<View>(R.id.warningImage).visibility
        // Sets the network state first, then sends the connectivity broadcast with the matching
        // no-connectivity extra. It idles afterwards so the receiver and the screen react before
        // the checks.
        fun broadcast(online: Boolean) {
            setOnline(online)
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !online))
            idle(200)
        }
        assertEquals(View.INVISIBLE, warning())
        broadcast(false)
        assertEquals(View.VISIBLE, warning())
        assertFalse(watcher.isConnected())
        broadcast(true)
        assertEquals(View.INVISIBLE, warning())
        assertTrue(watcher.isConnected())
    }
}
