package com.torretro.android.core

import android.widget.Button
import android.widget.EditText
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.managers.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 3: an email whose identity provider has a domain hint signs in through MSAL and reaches Main. */
class SsoTest : SignInSteps() {

    @Test
    fun ssoEmailSignsInThroughMsalToMain() {
        val login = openLogin()
        login.findViewById<EditText>(R.id.etloginEmail).setText("sso.user@example.test")
        login.findViewById<Button>(R.id.btnSignIn).performClick()
        assertEquals(MainActivity::class.java.name, waitForStarted(login)?.component?.className)
        val prefs = SharedPreferencesManager.getInstance(app)
        assertTrue(prefs.isSsoUser)
        assertTrue(prefs.isLoggedIn)
    }
}
