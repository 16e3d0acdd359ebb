/*
 * Tests the session guards each screen applies when it starts. Every test sets up session state in
 * the shared preferences, launches a screen and checks which screen is started next and what
 * remains of the session. The guards covered are a rooted device, an expired in-app purchase, an
 * expired SSO token, and an SSO session past its offline limit. Network state is switched off
 * inside a try block so that later tests run online again.
 */
package com.torretro.android.core

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import com.torretro.android.core.activity.v2.AppInfoActivity
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.auth.msal.model.SilentCallStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

/** The session guards of every screen: rooted device, IAP expiry, the SSO token's expiry and refresh. */
class SessionTest : SignedInSteps() {

    @Test
    fun rootedDeviceIsSignedOutAtMainAndWarnedAtLogin() {
        val signedIn = signedIn(sso = false)
        // The flag is set before MainActivity launches, so its start-up check signs the user out
        // and redirects to login.
        prefs.isRootedDevice = true   // the developer setting "simulate rooted device"
        val main = launch(MainActivity::class.java, signedIn)
        val intent = nextStarted(main)!!
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        assertFalse(prefs.isLoggedIn)
        val login = launch(LoginActivity::class.java, intent)
        idle()
        val dialog = login.supportFragmentManager.findFragmentByTag("ROOTED_DEVICE_DIALOG") as DialogFragment
        assertTrue(texts(dialog.dialog!!.window!!.decorView).contains(app.getString(R.string.device_rooted_message)))
    }

    @Test
    fun expiredIapSubscriptionAsksThenSignsOut() {
        prefs.iapPurchaseToken = "standin-purchase-token-1"
        // The expiry is stored as a millisecond string set one minute in the past, so the
        // subscription already counts as expired.
        prefs.iapExpiration = (System.currentTimeMillis() - 60_000).toString()
        prefs.isLoggedIn = true
        val screen = launch(AppInfoActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(dialogTexts(dialog).contains(app.getString(R.string.iap_expiration_warning_text)))
        // Drains every intent started so far, so the next nextStarted returns only what the
        // positive button starts.
        while (nextStarted(screen) != null) { }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(LoginActivity::class.java.name, nextStarted(screen)?.component?.className)
        assertFalse(prefs.isLoggedIn)
        assertFalse(prefs.isIAPCustomer())
    }

    @Test
    fun expiredSsoTokenIsRefreshedSilentlyOnline() {
        signedIn(sso = true)
        // The Date.toString form is what isSsoTokenExpired parses here; one minute ago makes the
        // token expired.
        prefs.ssoTokenExpiration = Date(System.currentTimeMillis() - 60_000).toString()
        assertTrue(prefs.isSsoTokenExpired())
        launch(AppInfoActivity::class.java)
        // Online, the silent MSAL call must succeed, and that success is what moves the expiry
        // forward.
        waitUntil { prefs.getMsalSilentCallData()?.status == SilentCallStatus.SUCCESS }
        assertFalse(prefs.isSsoTokenExpired())
        assertTrue(prefs.isSsoUser)
    }

    @Test
    fun ssoSessionPastItsOfflineLimitSignsOutToLogin() {
        signedIn(sso = true)
        prefs.setOfflineExpiration(System.currentTimeMillis() - 60_000)
        setOnline(false)
        // The finally block restores the network so later tests do not start offline.
        try {
            launch(AppInfoActivity::class.java)
            var next: String? = null
            waitUntil { shadowOf(app).nextStartedActivity?.component?.className?.also { next = it } != null }
            assertEquals(LoginActivity::class.java.name, next)
            assertFalse(prefs.isSsoUser)
        } finally { setOnline(true) }
    }
}
