/*
 * Each test opens the login screen, starts SSO in one of three ways and judges the outcome by the
 * activity the login screen starts and by the SSO and logged-in flags in shared preferences. The
 * institution picker test also reads the domain hint the chosen provider left in preferences, and
 * the no-access test repeats its steps for two accounts.
 */
package com.torretro.android.core

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.fragment.SignInAnotherWayFragment
import com.torretro.android.core.managers.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** SSO sign-in through MSAL by the email's identity provider, the Microsoft button or the
 *  institution picker; an SSO account without entitlement stays on login with the access error. */
class SsoTest : SignInSteps() {

    @Test
    fun ssoEmailSignsInThroughMsalToMain() {
        val login = openLogin()
        login.findViewById<EditText>(R.id.etloginEmail).setText("sso.user@example.test")
        login.findViewById<Button>(R.id.btnSignIn).performClick()
        // A null started intent gives a null class name, which fails the assert.
        assertEquals(MainActivity::class.java.name, waitForStarted(login)?.component?.className)
        val prefs = SharedPreferencesManager.getInstance(app)
        assertTrue(prefs.isSsoUser)
        assertTrue(prefs.isLoggedIn)
    }

    @Test
    fun microsoftButtonSignsInThroughMsalToMain() {
        val login = openLogin()
        login.findViewById<Button>(R.id.btnMicrosoftLogin).performClick()
        assertEquals(MainActivity::class.java.name, waitForStarted(login)?.component?.className)
        assertTrue(SharedPreferencesManager.getInstance(app).isSsoUser)
    }

    @Test
    fun institutionPickerSignsInWithTheChosenDomainHint() {
        val login = openLogin()
        login.findViewById<View>(R.id.sign_in_other).performClick()
        idle()
        // single fails unless the tap added exactly one picker fragment.
        val picker = login.supportFragmentManager.fragments.filterIsInstance<SignInAnotherWayFragment>().single()
        // Typing into the search field fills the suggestion list, whose adapter may still be null
        // or empty until the wait below passes.
        picker.binding.siyowSearchview.suggestionsEdittext.setText("Example")
        val list = picker.binding.siyowSearchSuggestions
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // Lays out the list so its rows exist as child views for the scan.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // single also fails if more than one row shows the institution's name.
        val item = (0 until list.childCount).map { list.getChildAt(it) }.single { texts(it).contains("Example Health System") }
        item.performClick()
        assertEquals(MainActivity::class.java.name, waitForStarted(login)?.component?.className)
        val prefs = SharedPreferencesManager.getInstance(app)
        assertTrue(prefs.isSsoUser)
        assertEquals("example.test", prefs.getSelectedProvider()?.domainHint)
    }

    /** Also a person whom the identity provider signs in but the server holds no account for (new.doctor). */
    @Test
    fun ssoAccountWithoutEntitlementStaysOnLoginWithAccessError() {
        // The same steps run for each email, on a freshly opened login screen each time.
        for (email in listOf("noaccess.user@contoso.test", "new.doctor@northwind.test")) {
            val login = openLogin()
            login.findViewById<EditText>(R.id.etloginEmail).setText(email)
            login.findViewById<Button>(R.id.btnSignIn).performClick()
            val error = login.findViewById<View>(R.id.loginErrorView)
            waitUntil { error.visibility == View.VISIBLE }
            assertTrue(texts(error).contains(app.getString(R.string.access_problem)))
            // The login screen started no activity.
            assertNull(nextStarted(login))
            val prefs = SharedPreferencesManager.getInstance(app)
            // A refused SSO sign-in leaves neither flag set.
            assertFalse(prefs.isSsoUser)
            assertFalse(prefs.isLoggedIn)
        }
    }
}
