package com.torretro.android.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.activity.v2.MfaChallengeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Job 5: the email one-time-code challenge when remote config asks for MFA. */
class MfaTest : SignInSteps() {

    @Before
    fun requireMfa() = FirebaseRemoteConfig.getInstance().setLocalValue("mfa_required", "true")

    @After
    fun noMfa() {
        FirebaseRemoteConfig.getInstance().setLocalValue("mfa_required", "false")
        org.robolectric.shadows.ShadowChoreographer.setPaused(false)
    }

    /** Signs in, then opens the challenge sheet the login started; returns the login screen, the sheet's intent and the sheet. */
    private fun startChallenge(): Triple<Activity, Intent, MfaChallengeActivity> {
        val login = openLogin()
        signIn(login, "user@example.test", "Passw0rd!")
        val started = waitForStarted(login)!!
        assertEquals(MfaChallengeActivity::class.java.name, started.component?.className)
        // the sheet's progress bar animates until the page finishes loading, which no page does here
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        val sheet = Robolectric.buildActivity(MfaChallengeActivity::class.java, started).setup().get()
        idle(500)
        return Triple(login, started, sheet)
    }

    /** The user types the emailed code into the page; the server's answer (redirect or page) is returned. */
    private fun submitCode(otcUri: String, code: String): Pair<Int, String?> {
        val c = URL(otcUri).openConnection() as HttpURLConnection
        c.instanceFollowRedirects = false
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write("code=$code".toByteArray()) }
        return c.responseCode to c.getHeaderField("Location")
    }

    private fun webView(sheet: Activity): WebView {
        // the bottom sheet is a window of its own: look through every window's root view
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        val roots = listOf(sheet.window.decorView) + views.filterIsInstance<View>()
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return roots.firstNotNullOf { find(it) }
    }

    private fun follow(sheet: Activity, url: String) {
        val web = webView(sheet)
        val request = object : android.webkit.WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        if (!shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request)) web.loadUrl(url)
        idle()
    }

    @Test
    fun rightCodeCompletesLogin() {
        val (login, started, sheet) = startChallenge()
        val otcUri = shadowOf(webView(sheet)).lastLoadedUrl
        val (status, location) = submitCode(otcUri, server.getLastMfaCode("user@example.test"))
        assertEquals(303, status)
        follow(sheet, location!!)
        assertTrue(sheet.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(sheet).resultCode)
        shadowOf(login).receiveResult(started, shadowOf(sheet).resultCode, shadowOf(sheet).resultIntent)
        assertEquals(MainActivity::class.java.name, waitForStarted(login)?.component?.className)
    }

    @Test
    fun refusedCodeThenClosingLeavesSignedOut() {
        val (login, started, sheet) = startChallenge()
        val otcUri = shadowOf(webView(sheet)).lastLoadedUrl
        val (status, location) = submitCode(otcUri, "000000".takeIf { it != server.getLastMfaCode("user@example.test") } ?: "111111")
        assertEquals(200, status)        // the page says the code is wrong; no callback
        assertNull(location)
        // a callback without a completion id fails the challenge: the screen shows the MFA failure
        follow(sheet, server.baseUrl + "mfa/resume")
        assertEquals(MfaChallengeActivity.RESULT_MFA_FAILED, shadowOf(sheet).resultCode)
        shadowOf(login).receiveResult(started, shadowOf(sheet).resultCode, shadowOf(sheet).resultIntent)
        val error = login.findViewById<View>(R.id.loginErrorView)
        waitUntil { error.visibility == View.VISIBLE }
        assertTrue(texts(error).contains(app.getString(R.string.mfa_failed_title)))
        assertNull(nextStarted(login))
    }
}
