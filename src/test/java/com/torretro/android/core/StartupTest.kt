/*
 * Launches StartupActivity with the launcher intent; each test checks which screen it starts, and
 * the only thing the tests vary is the stored logged-in flag.
 */
package com.torretro.android.core

import android.content.Intent
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.activity.v2.StartupActivity
import com.torretro.android.core.managers.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Test

class StartupTest : LexiAppTest() {
    /**
     * The !! fails the test if the package declares no launcher activity.
     */
    private fun launcherIntent(): Intent =
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    @Test
    fun coldStartSignedOutOpensLogin() {
        val startup = launch(StartupActivity::class.java, launcherIntent())
        idle(200)
        assertEquals(LoginActivity::class.java.name, nextStarted(startup)?.component?.className)
    }

    @Test
    fun coldStartSignedInOpensMain() {
        // Sets the flag directly, with no sign-in, so the flag alone decides the screen.
        SharedPreferencesManager.getInstance(app).isLoggedIn = true
        val startup = launch(StartupActivity::class.java, launcherIntent())
        idle(200)
        assertEquals(MainActivity::class.java.name, nextStarted(startup)?.component?.className)
    }
}
