/*
 * Tests the app settings screen and the startup extra that reaches the same stored settings.
 * switchEnvironmentSavesAndSignsOut first walks the way in: sign in, sign out from the drawer,
 * then a long press on the logo. It then changes the environment and switches on the screen, and
 * checks what AppSettings.fromPreferences and the shared preferences hold after saving. Each
 * action that leaves the screen is confirmed by the next started intent.
 */
package com.torretro.android.core

import android.view.View
import android.widget.Button
import android.widget.Spinner
import androidx.appcompat.widget.SwitchCompat
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.activity.v2.StartupActivity
import com.torretro.android.core.couchbase.session.CouchbaseSessionIDManager
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.settings.AppSettings
import com.torretro.android.core.settings.AppSettingsActivity
import com.torretro.android.core.settings.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The environment switch and reset screen (from the login logo of a user with the developer options); and StartupActivity's debug extras that reach the same settings. */
class AppSettingsTest : SignedInSteps() {

    /**
     * Launches the settings screen with the extras createBundleWithIntent builds for the
     * application context.
     */
    private fun open(): AppSettingsActivity =
        launch(AppSettingsActivity::class.java, AppSettingsActivity.createBundleWithIntent(app, true))

    @Test
    fun switchEnvironmentSavesAndSignsOut() {
        // the way in: a user with the developer options signs in and out; the login logo's long press opens the screen
        val login = openLogin()
        signIn(login, "leaflets.user@example.test", "Passw0rd!")
        val main = launch(MainActivity::class.java, waitForStarted(login)!!)
        waitUntil { CouchbaseSessionIDManager.sessionId.isNotEmpty() }
        tapDrawerItem(main, Module.Signout.displayName)
        // The sign-out's started intent is launched as the login screen, where the logo's long
        // press is tried.
        val signedOut = launch(LoginActivity::class.java, nextStarted(main)!!)
        signedOut.findViewById<View>(R.id.iLexiLogoImage).performLongClick()
        assertEquals(AppSettingsActivity::class.java.name, nextStarted(signedOut)?.component?.className)

        // Marked signed in so that the sign-out caused by saving shows up in isLoggedIn.
        SharedPreferencesManager.getInstance(app).isLoggedIn = true
        val screen = open()
        // Selecting by ordinal relies on the spinner listing environments in enum order. The idle
        // lets its listener run before the switches change.
        screen.findViewById<Spinner>(R.id.app_settings_request_spinner).setSelection(Environment.Staging.ordinal)
        idle()
        screen.findViewById<SwitchCompat>(R.id.switchDevelopersMenu).isChecked = true
        screen.findViewById<SwitchCompat>(R.id.switchRootedDeviceMode).isChecked = true
        // Saving starts the login screen, and the stored settings are then read back fresh from
        // preferences.
        screen.findViewById<Button>(R.id.app_settings_save_button).performClick()
        assertEquals(LoginActivity::class.java.name, waitForStarted(screen)?.component?.className)
        val saved = AppSettings.fromPreferences(app)
        assertEquals(Environment.Staging.edgeServer, saved.edgeServer)
        assertEquals(Environment.Staging.name, saved.environmentType)
        assertTrue(saved.isDevelopersMenuEnabled)
        assertTrue(SharedPreferencesManager.getInstance(app).isRootedDevice)
        assertFalse(SharedPreferencesManager.getInstance(app).isLoggedIn)
        // the Sync Gateway session went with the URLs the switch cleared
        assertEquals("", CouchbaseSessionIDManager.sessionId)
    }

    @Test
    fun resetReturnsToDefaults() {
        val screen = open()
        screen.findViewById<Button>(R.id.app_settings_reset_button).performClick()
        assertEquals(LoginActivity::class.java.name, waitForStarted(screen)?.component?.className)
        // The reset replaces the test server's edge URL with the default one.
        assertNotEquals(server.edgeUrl, AppSettings.fromPreferences(app).edgeServer)
    }

    @Test
    fun startupDebugExtraEnablesDeveloperMenu() {
        // Passing the debug extra at startup is enough to turn the developer menu on in the stored
        // settings.
        openLogin { putExtra("enable_developer_menu_debug", true) }
        assertTrue(AppSettings.fromPreferences(app).isDevelopersMenuEnabled)
    }
}
