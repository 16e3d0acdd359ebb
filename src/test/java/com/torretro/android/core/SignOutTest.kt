/*
 * Robolectric tests that drive the drawer after a real sign-in. SignedInSteps signs in through the
 * login screen, waits for a Couchbase session id and hands back the started Main screen;
 * SignOutTest's tests then act on it through tapDrawerItem. Sign-out is judged by the next started
 * activity, the login and SSO flags in shared preferences and the logout usage event the server
 * receives. The offline case flips the shadowed connectivity and restores it afterwards. The
 * entitlement test signs in on its own and picks content through chooseEntitlement, at sign-in and
 * again from My Account.
 */
package com.torretro.android.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.activity.v2.BaseNavigationActivity
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.couchbase.session.CouchbaseSessionIDManager
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

/** Steps of the signed-in tests: sign in on the login screen, open Main, tap a drawer item, go offline. */
abstract class SignedInSteps : SignInSteps() {
    /**
     * A getter, so getInstance(app) is called on every access and asserts read the flags as stored
     * after each step.
     */
    protected val prefs get() = SharedPreferencesManager.getInstance(app)

    /** Signs in on the login screen and opens the Main screen it starts; the content session is granted on the way. */
    protected fun signedInMain(sso: Boolean): MainActivity = launch(MainActivity::class.java, signedIn(sso))

    /** The Main screen's intent, started by the login screen once signed in. */
    protected fun signedIn(sso: Boolean): Intent {
        // Cleared first so the wait below can only pass on a session id set during this sign-in,
        // not on one left by an earlier test.
        CouchbaseSessionIDManager.sessionId = ""
        val login = openLogin()
        // SSO users only type the email and tap Sign In, with no password; the password path goes
        // through signIn.
        if (sso) {
            login.findViewById<EditText>(R.id.etloginEmail).setText("sso.user@example.test")
            login.findViewById<Button>(R.id.btnSignIn).performClick()
        } else signIn(login, "user@example.test", "Passw0rd!")
        // The !! fails the test at once if the login screen started nothing.
        val main = waitForStarted(login)!!
        assertEquals(MainActivity::class.java.name, main.component?.className)
        // after sign-in the Sync Gateway session is created with the app's token (no 401)
        waitUntil { CouchbaseSessionIDManager.sessionId.isNotEmpty() }
        return main
    }

    /** Opens the drawer and taps the item showing [text]. */
    protected fun tapDrawerItem(activity: BaseNavigationActivity, text: String) {
        activity.drawerUtil.openDrawer()
        val list = activity.findViewById<RecyclerView>(R.id.navigation_recycler_view)
        // Measures with unspecified specs, then lays out in a 1000 by 6000 box so the adapter's
        // rows exist as child views for the scan below; RecyclerView binds only the rows that fit,
        // so a shorter box could leave lower items out.
        list.measure(0, 0); list.layout(0, 0, 1000, 6000)
        // first throws NoSuchElementException when no row shows the text, which fails the test.
        val item = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }
        item.performClick()
        idle()
    }

    /**
     * Replaces the active network the shadowed ConnectivityManager reports with a Wi-Fi
     * NetworkInfo that is always available: CONNECTED and connected when online, DISCONNECTED and
     * not connected otherwise.
     */
    protected fun setOnline(online: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val state = if (online) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, online))
    }

}

/** In the drawer: Sign Out (password and SSO users; offline it only explains) and My Account (SSO). */
class SignOutTest : SignedInSteps() {
    /**
     * Uploads again on every call, so inside waitUntil each check pushes queued events before
     * reading the server's list; events without a type never match.
     */
    private fun loggedOutEventSent(): Boolean {
        app.lexiUsageManager.forceUpload()
        return server.getUsageEvents().any { it.get("type")?.asString == "lmo-logout" }
    }

    @Test
    fun passwordUserSignsOutToLogin() {
        val main = signedInMain(sso = false)
        tapDrawerItem(main, Module.Signout.displayName)
        // The login screen must be the next activity Main started right after the tap.
        assertEquals(LoginActivity::class.java.name, nextStarted(main)?.component?.className)
        assertFalse(prefs.isLoggedIn)
        // The logout usage event must reach the server after sign-out.
        waitUntil { loggedOutEventSent() }
    }

    @Test
    fun ssoUserSignsOutThroughMsal() {
        val main = signedInMain(sso = true)
        assertTrue(prefs.isSsoUser)
        tapDrawerItem(main, Module.Signout.displayName)
        // The SSO sign-out starts the login screen later, so its class name is captured inside the
        // wait; nextStartedActivity takes the intent off the queue, so reading it a second time
        // would not return it again.
        var next: String? = null
        waitUntil { shadowOf(app).nextStartedActivity?.component?.className?.also { next = it } != null }
        assertEquals(LoginActivity::class.java.name, next)
        assertFalse(prefs.isLoggedIn)
        assertFalse(prefs.isSsoUser)
        // Sign-out also removes the MSAL account.
        assertEquals(null, app.msalAuthenticationManager.currentAccount())
    }

    @Test
    fun offlineSignOutExplainsAndStaysSignedIn() {
        val main = signedInMain(sso = false)
        // Offline before the tap; the finally restores the connection even when an assertion
        // fails.
        setOnline(false)
        try {
            tapDrawerItem(main, Module.Signout.displayName)
            // The explanation is shown as a DialogFragment; the last one added is checked for the
            // connection message.
            val shown = main.supportFragmentManager.fragments.filterIsInstance<androidx.fragment.app.DialogFragment>()
            assertTrue(shown.isNotEmpty())
            assertTrue(texts(shown.last().dialog!!.window!!.decorView).contains(app.getString(R.string.lexi_requires_an_internet_connection)))
            // Going offline leaves the user signed in.
            assertTrue(prefs.isLoggedIn)
        } finally { setOnline(true) }
    }

    @Test
    fun ssoUserMyAccountShowsAccountInfoAndEditsProfile() {
        val main = signedInMain(sso = true)
        tapDrawerItem(main, Module.MyAccount.displayName)
        val panel = main.findViewById<View>(R.id.editProfile)
        assertEquals(View.VISIBLE, panel.visibility)
        // The panel's texts are read only once the loading view is no longer visible.
        waitUntil { main.findViewById<View>(R.id.loadingView).visibility != View.VISIBLE }
        val shown = texts(panel)
        // The failure message prints every text found when the job title is missing.
        assertTrue(shown.toString(), shown.any { it.contains("Clinical Pharmacist") })
        assertTrue(shown.contains("sso.user@example.test"))
        // Editing the profile is judged by the success toast.
        main.findViewById<View>(R.id.editProfileLink).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "User profile successfully updated" }
    }

    /** An SSO user with two entitlements picks one at sign-in; My Account's content link switches to the other: its products, its account info, Main again. */
    @Test
    fun ssoUserSwitchesEntitlementFromMyAccount() {
        // Signs in without signedIn, since this account must pick an entitlement before Main
        // starts.
        val login = openLogin()
        login.findViewById<EditText>(R.id.etloginEmail).setText("multi.user@example.test")
        login.findViewById<Button>(R.id.btnSignIn).performClick()
        chooseEntitlement("Example Health System - Pharmacy")
        val main = launch(MainActivity::class.java, waitForStarted(login)!!)
        // The Pharmacy entitlement's product list has no pedi.
        assertFalse(prefs.getProdListCodes().contains("pedi"))
        tapDrawerItem(main, Module.MyAccount.displayName)
        waitUntil { main.findViewById<View>(R.id.loadingView).visibility != View.VISIBLE }
        // single fails unless the content view yields exactly one text.
        assertTrue(texts(main.findViewById(R.id.contentTv)).single().contains("Example Health System - Pharmacy"))
        main.findViewById<View>(R.id.editContentLink).performClick()
        chooseEntitlement("Example Health System - Nursing")
        // Saving the other entitlement starts Main again, now with ENT-20003 and both pedi and
        // calc in the product codes.
        assertEquals(MainActivity::class.java.name, waitForStarted(main)?.component?.className)
        assertEquals("ENT-20003", prefs.getCurrentEntitlement())
        assertTrue(prefs.getProdListCodes().containsAll(listOf("pedi", "calc")))
    }

    /** Picks the named content in the entitlement dialog and saves. */
    private fun chooseEntitlement(name: String) {
        // Waits for the dialog that holds the entitlement spinner.
        val dialog = waitForDialog { it.findViewById<View>(R.id.spinnerEntitlements) != null }
        val spinner = dialog.findViewById<android.widget.Spinner>(R.id.spinnerEntitlements)
        // Selects the first position whose item equals the name; first throws when none does.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == name })
        dialog.findViewById<View>(R.id.save_entitlements).performClick()
        idle(600)
    }
}
