package com.torretro.android.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.activity.v2.MfaChallengeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * The email one-time-code challenge when remote config asks for MFA. The sheet's WebView
 * does not render under Robolectric, so the page is driven over HTTP as the WebView would and the
 * sheet's result (RESULT_OK with the completion id from the resume URL) is handed back to the login.
 */
class MfaTest : SignInSteps() {

    @Before
    fun requireMfa() = FirebaseRemoteConfig.getInstance().setLocalValue("mfa_required", "true")

    @After
    fun noMfa() = FirebaseRemoteConfig.getInstance().setLocalValue("mfa_required", "false")

    private fun startChallenge(): Pair<Activity, Intent> {
        val login = openLogin()
        signIn(login, "user@example.test", "Passw0rd!")
        val started = waitForStarted(login)!!
        assertEquals(MfaChallengeActivity::class.java.name, started.component?.className)
        return login to started
    }

    /** The user types the emailed code into the page; the server's answer (status, redirect) is returned. */
    private fun submitCode(otcUri: String, code: String): Pair<Int, String?> {
        val c = URL(otcUri).openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write("code=$code".toByteArray()) }
        return c.responseCode to c.getHeaderField("Location")
    }

    private fun sheetResult(login: Activity, started: Intent, completionId: String) {
        shadowOf(login).receiveResult(started, Activity.RESULT_OK,
            Intent().putExtra(MfaChallengeActivity.EXTRA_MFA_COMPLETION_ID, completionId))
    }

    @Test
    fun rightCodeCompletesLogin() {
        val (login, started) = startChallenge()
        val otcUri = started.getStringExtra("EXTRA_MFA_OTC_URI")!!
        val (status, location) = submitCode(otcUri, server.getLastMfaCode("user@example.test"))
        assertEquals(303, status)
        val resume = Uri.parse(location)
        assertTrue(resume.path!!.endsWith(MfaChallengeActivity.MFA_RESUME_PATH))
        sheetResult(login, started, resume.getQueryParameter(MfaChallengeActivity.MFA_COMPLETION_ID_PARAMETER)!!)
        assertEquals(MainActivity::class.java.name, waitForStarted(login)?.component?.className)
    }

    @Test
    fun refusedCodeFailsTheChallenge() {
        val (login, started) = startChallenge()
        val otcUri = started.getStringExtra("EXTRA_MFA_OTC_URI")!!
        val wrong = if (server.getLastMfaCode("user@example.test") == "000000") "111111" else "000000"
        val (status, location) = submitCode(otcUri, wrong)
        assertEquals(200, status)            // the page says the code is wrong; no resume URL
        assertNull(location)
        // a completion id the server never issued is refused by mfa/verify: the login shows the MFA failure
        sheetResult(login, started, "not-issued")
        val error = login.findViewById<View>(R.id.loginErrorView)
        waitUntil { error.visibility == View.VISIBLE }
        assertTrue(texts(error).contains(app.getString(R.string.mfa_failed_title)))
        assertNull(nextStarted(login))
    }
}
