package com.torretro.android.core

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.activity.v2.NeedHelpSigningInActivity
import com.torretro.android.core.fragment.SignInAnotherWayFragment
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.enums.Module
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Jobs 3, 4, 9, 10: single sign-on, "sign in another way", sign out, and the session guards. */
class SsoTest : SignInSteps() {
    private val prefs get() = SharedPreferencesManager.getInstance(app)

    private fun ssoSignIn(email: String): LoginActivity {
        val login = openLogin()
        login.findViewById<EditText>(R.id.etloginEmail).setText(email)
        login.findViewById<Button>(R.id.btnSignIn).performClick()
        return login
    }

    @Test
    fun ssoLoginReachesMain() {
        val login = ssoSignIn("sso.user@example.test")
        assertEquals(MainActivity::class.java.name, waitForStarted(login)?.component?.className)
        assertTrue(prefs.isSsoUser)
        assertTrue(prefs.isLoggedIn)
        assertFalse(prefs.isProdlistStale())
    }

    @Test
    fun ssoWithoutEntitlementIsSignedOutWithError() {
        val login = ssoSignIn("newhire@example.test")    // the institution's user without a Lexicomp account
        val error = login.findViewById<View>(R.id.loginErrorView)
        waitUntil { error.visibility == View.VISIBLE }
        assertFalse(prefs.isLoggedIn)
        assertEquals(null, nextStarted(login))
    }

    @Test
    fun signInAnotherWayPicksInstitution() {
        val login = openLogin()
        login.findViewById<View>(R.id.sign_in_other).performClick()
        idle()
        val picker = login.supportFragmentManager.fragments.filterIsInstance<SignInAnotherWayFragment>().single()
        picker.binding.siyowSearchview.suggestionsEdittext.setText("Example")
        val list: RecyclerView = picker.binding.siyowSearchSuggestions
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 1000)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { texts(it).contains("Example Health System") }
        row.performClick()
        assertEquals(MainActivity::class.java.name, waitForStarted(login)?.component?.className)
        assertEquals("example.test", prefs.getSelectedProvider()?.domainHint)
    }

    @Test
    fun signOutReturnsToLoginForBothKinds() {
        for ((email, sso) in listOf("user@example.test" to false, "sso.user@example.test" to true)) {
            val login = if (sso) ssoSignIn(email) else openLogin().also { signIn(it, email, "Passw0rd!") }
            val main = launch(MainActivity::class.java, waitForStarted(login)!!)
            NavigationManager.goToModule(main, Module.Signout)      // the drawer's "Sign Out"
            assertEquals(LoginActivity::class.java.name, waitForStarted(main)?.component?.className)
            assertFalse(prefs.isLoggedIn)
            if (sso) assertEquals(null, app.msalAuthenticationManager.currentAccount())
        }
    }

    @Test
    fun expiredSsoTokenIsRefreshedSilently() {
        val login = ssoSignIn("sso.user@example.test")
        waitForStarted(login)!!
        prefs.ssoTokenExpiration = java.util.Date(0).toString()
        val before = prefs.ssoTokenExpiration
        launch(NeedHelpSigningInActivity::class.java)           // any screen checks the session on resume
        waitUntil { prefs.ssoTokenExpiration != before }
        assertFalse(prefs.isSsoTokenExpired())
    }

    @Test
    fun expiredInAppSubscriptionLogsOut() {
        prefs.isLoggedIn = true
        prefs.iapPurchaseToken = "expired-purchase"
        prefs.iapExpiration = "0"
        val screen = launch(NeedHelpSigningInActivity::class.java)
        val dialog = waitForDialog { dialogTexts(it).contains(app.getString(R.string.iap_expiration_warning_text)) }
            as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, waitForStarted(screen)?.component?.className)
        assertFalse(prefs.isLoggedIn)
    }

    @Test
    fun rootedDeviceIsRefused() {
        prefs.isRootedDevice = true                              // the developer setting "simulate rooted device"
        openLogin()
        waitForDialog { dialogTexts(it).contains(app.getString(R.string.device_rooted_message)) }
        prefs.isLoggedIn = true
        val main = launch(MainActivity::class.java)
        waitUntil { !prefs.isLoggedIn }
        assertNotEquals(null, main)
    }
}
