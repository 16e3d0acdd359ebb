/*
 * Drives sign-in end to end against a local test server: the app is launched from its launcher
 * intent, a StartupActivity routes to login, and the email and password are typed in two steps.
 * SignInSteps resets the preferences, the edge client and the sync URLs before each test, and
 * deactivates the test account's devices on the server, which keeps its state between tests. Tests
 * either wait for the next started activity or for a matching dialog by polling the main looper. A
 * few tests change the server's version rules through reflection, or post to its account endpoints
 * directly to arrange device counts.
 */
package com.torretro.android.core

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.activity.v2.NeedHelpSigningInActivity
import com.torretro.android.core.activity.v2.StartupActivity
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.service.edge.EdgeServiceAPIClient
import com.torretro.android.core.couchbase.SyncUrlsHolder
import com.torretro.standin.server.StandinServer
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** Email + password sign-in from the launcher, its error paths, forgot password,
 *  the device-limit reset, need help signing in, and the version check before login. */
class SignInTest : SignInSteps() {

    @Test
    fun passwordLoginReachesMain() {
        val login = openLogin()
        // A correct login must start MainActivity, mark the session as logged in, and register
        // this device's keychain id with the server.
        signIn(login, "user@example.test", "Passw0rd!")
        assertEquals(MainActivity::class.java.name, waitForStarted(login)?.component?.className)
        val prefs = SharedPreferencesManager.getInstance(app)
        assertTrue(prefs.isLoggedIn)
        assertTrue(server.getRegisteredDevices("user@example.test").contains(prefs.getDeviceIdKeychain()))
    }

    @Test
    fun passwordWithASpaceSignsInAsTyped() {
        // The account is created directly through the server's endpoint with a password containing
        // a space; the login must then succeed with exactly that text.
        assertEquals(200, post("myaccount/rest/accountManager/createCustomerAccount/v2", loginXml("spaced@example.test", "Two words1")))
        val login = openLogin()
        signIn(login, "spaced@example.test", "Two words1")
        assertEquals(MainActivity::class.java.name, waitForStarted(login)?.component?.className)
    }

    @Test
    fun wrongPasswordShowsIncorrectSignIn() {
        val login = openLogin()
        signIn(login, "user@example.test", "nope")
        val error = login.findViewById<View>(R.id.loginErrorView)
        waitUntil { error.visibility == View.VISIBLE }
        assertTrue(texts(error).contains(app.getString(R.string.incorrect_sign_in)))
        // After a failed login, the password field is cleared and no activity is started.
        assertEquals("", login.findViewById<EditText>(R.id.etloginPassword).text.toString())
        assertNull(nextStarted(login))
    }

    @Test
    fun emptyFieldsAndUnknownEmailStayOnLogin() {
        val login = openLogin()
        // Tapping with an empty email is stopped on the device, showing an error on the email
        // field.
        login.findViewById<Button>(R.id.btnSignIn).performClick()
        idle()
        assertEquals(app.getString(R.string.please_enter_your_email),
            login.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.email_input_layout).error)
        signIn(login, "nobody@nowhere.test", "Passw0rd!")
        // ProgressDialog extends AlertDialog, so it is excluded to find the result dialog rather
        // than the spinner.
        val dialog = waitForDialog { it is AlertDialog && it !is ProgressDialog }
        assertNull(nextStarted(login))
        assertTrue(dialogTexts(dialog).isNotEmpty())
    }

    @Test
    fun unreachableServerShowsTheServerError() {
        val login = openLogin()
        // The edge host is a port on this machine that nothing listens on.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        val settings = com.torretro.android.core.settings.AppSettings.fromPreferences(app)
        settings.edgeServer = "http://127.0.0.1:$closedPort/"
        com.torretro.android.core.settings.AppSettings.setInPreferences(settings, app)
        // The edge client is cleared so the next request uses the new host instead of the old one.
        EdgeServiceAPIClient.clear()
        login.findViewById<EditText>(R.id.etloginEmail).setText("user@example.test")
        login.findViewById<Button>(R.id.btnSignIn).performClick()
        val dialog = waitForDialog { it is AlertDialog && it !is ProgressDialog }
        assertTrue(dialogTexts(dialog).contains(app.getString(R.string.server_error_title)))
    }

    @Test
    fun deviceLimitThenResetDevicesSignsIn() {
        // Each direct login registers one more device, giving three, which must trigger the
        // device-limit dialog.
        repeat(2) { post("myaccount/rest/accountManager/login/v2", loginXml("user@example.test", "Passw0rd!")) }
        assertEquals(3, server.getRegisteredDevices("user@example.test").size)
        val login = openLogin()
        signIn(login, "user@example.test", "Passw0rd!")
        val dialog = waitForDialog { it is AlertDialog && it !is ProgressDialog } as AlertDialog
        assertTrue(dialogTexts(dialog).any { it.contains(app.getString(R.string.reset_devices_message)) })
        // The neutral button resets the devices and signs in; afterwards only this device is
        // registered.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertEquals(MainActivity::class.java.name, waitForStarted(login)?.component?.className)
        assertEquals(listOf(SharedPreferencesManager.getInstance(app).getDeviceIdKeychain()),
            server.getRegisteredDevices("user@example.test"))
    }

    @Test
    fun forgotPasswordSendsResetEmail() {
        val login = openLogin()
        login.findViewById<EditText>(R.id.etloginEmail).setText("user@example.test")
        login.findViewById<Button>(R.id.btnSignIn).performClick()
        waitUntil { login.findViewById<View>(R.id.password_layout).visibility == View.VISIBLE }
        // The email count is taken first, so exactly one new email proves the reset request was
        // sent.
        val before = server.sentEmails.size
        login.findViewById<View>(R.id.btnForgotPassword).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val done = waitForDialog { it is AlertDialog && it !is ProgressDialog && dialogTexts(it).any { t -> t.contains(app.getString(R.string.support_email)) } }
        assertTrue(done.isShowing)
        assertEquals(before + 1, server.sentEmails.size)
        // an empty email is refused on the device
        login.findViewById<EditText>(R.id.etloginEmail).setText("")
        login.findViewById<View>(R.id.btnForgotPassword).performClick()
        idle()
        assertTrue(dialogTexts(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.invalid_email_message)))
    }

    @Test
    fun needHelpConfirmsThenOpensBrowser() {
        val login = openLogin()
        login.findViewById<View>(R.id.need_help_signing_in).performClick()
        val help = waitForStarted(login)!!
        assertEquals(NeedHelpSigningInActivity::class.java.name, help.component?.className)
        val screen = launch(NeedHelpSigningInActivity::class.java, help)
        val text = screen.findViewById<TextView>(R.id.need_help_signing_in_textview)
        clickSpan(text, app.getString(R.string.contact_support))
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialogTexts(confirm).contains(app.getString(R.string.external_link_open)))
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val browser = nextStarted(screen)!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(app.getString(R.string.contact_support_link), browser.dataString)
    }

    @Test
    fun staleVersionAsksThenSignsIn() = withAppVersionRule("staleBelow") {
        val login = openLogin()
        fetchInfo(login)
        signIn(login, "user@example.test", "Passw0rd!")
        val stale = waitForDialog { dialogTexts(it).contains(app.getString(R.string.stale_app_message)) }
            as androidx.appcompat.app.AlertDialog
        // The progress dialog must be gone by the time the version dialog shows.
        assertFalse(ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing })
        stale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()   // update later
        assertEquals(MainActivity::class.java.name, waitForStarted(login)?.component?.className)
    }

    @Test
    fun expiredVersionShowsUpgradeAndStops() = withAppVersionRule("expiredBelow") {
        val login = openLogin()
        fetchInfo(login)
        signIn(login, "user@example.test", "Passw0rd!")
        val expired = waitForDialog { dialogTexts(it).contains(app.getString(R.string.upgrade_app_message)) }
            as androidx.appcompat.app.AlertDialog
        assertFalse(ShadowDialog.getShownDialogs().any { it is ProgressDialog && it.isShowing })
        // Even after 500 ms of looper time nothing is started, because an expired version stops
        // the login.
        idle(500)
        assertNull(nextStarted(login))
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick()  // upgrade: the store page
        idle()
        assertEquals(Intent.ACTION_VIEW, nextStarted(login)?.action)
    }

    /** The server judges every app version below 999 stale or expired for the duration of the block. */
    private fun withAppVersionRule(rule: String, block: () -> Unit) {
        // The server's settings field is private, so reflection is used to change its appVersion
        // rules in place.
        val f = StandinServer::class.java.getDeclaredField("settings").apply { isAccessible = true }
        val rules = (f.get(server) as JsonObject).getAsJsonObject("appVersion")
        rules.addProperty(rule, "999")
        // The finally block resets the rule to 0.0.0 even when the block fails, so later tests see
        // no version limit.
        try { block() } finally { rules.addProperty(rule, "0.0.0") }
    }

    private fun fetchInfo(activity: Activity) {
        // The callback sets done, and waitUntil keeps the looper running until the server-info
        // call completes.
        var done = false
        ServerInfoDataManager.getInstance(activity).getInfoFromEdgeService(object : ServerInfoDataManager.ServerInfoDataCallListener {
            override fun onCallComplete() { done = true }
        })
        waitUntil { done }
    }
}

/** Steps shared by the sign-in tests: from the launcher to the login screen, typing, waiting. */
abstract class SignInSteps : LexiAppTest() {

    /**
     * A fresh install: the preferences singleton outlives the Robolectric application of the test
     * before, so it is emptied and pointed at the server again; the edge client and sync URLs are
     * dropped as the settings screen does after a change. This account starts on one other device
     * (the server outlives the tests).
     */
    @Before
    fun freshInstall() {
        // commit writes synchronously, so the cleared preferences are in place before the settings
        // are pointed at the server.
        SharedPreferencesManager.getInstance(app).getSharedPreferences().edit().clear().commit()
        pointSettingsAtServer()
        EdgeServiceAPIClient.clear()
        SyncUrlsHolder.clear(server.gatewayUrl)
        // the manifest leaves WorkManager to be initialized on demand; the home screen schedules work
        runCatching { androidx.work.WorkManager.initialize(app, androidx.work.Configuration.Builder().build()) }
        // Deactivating all devices leaves the account in the state the class comment describes.
        post("myaccount/rest/accountManager/deactivateAllDevices", loginXml("user@example.test", "Passw0rd!"))
    }

    /**
     * Email and password are inserted into the XML without escaping.
     */
    protected fun loginXml(email: String, password: String) =
        "<customer><email>$email</email><password>$password</password><deviceInfo><deviceIds/></deviceInfo></customer>"

    protected fun post(path: String, body: String): Int {
        val c = URL(server.updateServerUrl.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/xml")
        c.outputStream.use { it.write(body.toByteArray()) }
        // The status is read before inputStream is opened. For a status of 400 or above,
        // getInputStream throws, so post does not return normally in that case.
        return c.responseCode.also { c.inputStream.close() }
    }

    protected fun openLogin(extras: Intent.() -> Unit = {}): LoginActivity {
        val startup = launch(StartupActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras))
        idle(200)
        // StartupActivity must have started LoginActivity within 200 ms of looper time, and that
        // intent is then launched.
        val intent = nextStarted(startup)!!
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        return launch(LoginActivity::class.java, intent)
    }

    /** Types the email, taps Sign in (identity-provider check), then the password and Sign in again. */
    protected fun signIn(login: Activity, email: String, password: String) {
        login.findViewById<EditText>(R.id.etloginEmail).setText(email)
        login.findViewById<Button>(R.id.btnSignIn).performClick()
        val passwordLayout = login.findViewById<View>(R.id.password_layout)
        // The password field appears only after the email check returns, so typing the password
        // earlier would have no field to fill.
        waitUntil { passwordLayout.visibility == View.VISIBLE }
        login.findViewById<EditText>(R.id.etloginPassword).setText(password)
        login.findViewById<Button>(R.id.btnSignIn).performClick()
    }

    protected fun waitUntil(millis: Long = 30_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (true) {
            // Each pass runs 10 ms of looper time, checks the condition, then sleeps 50 ms of real
            // time so background threads can progress. The condition is checked at least once,
            // even with millis 0.
            idle(10)
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not reached in $millis ms")
            Thread.sleep(50)
        }
    }

    protected fun waitForStarted(activity: Activity, millis: Long = 30_000): Intent? {
        var next: Intent? = null
        // runCatching swallows the timeout, so the function returns null when nothing has started
        // within millis.
        runCatching { waitUntil(millis) { nextStarted(activity).also { next = it } != null } }
        return next
    }

    protected fun waitForDialog(condition: (Dialog) -> Boolean): Dialog {
        var found: Dialog? = null
        // Among the dialogs shown so far, the last one still showing that matches the condition is
        // kept; the wait fails after the default 30 s.
        waitUntil { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && condition(it) }.also { found = it } != null }
        return found!!
    }

    protected fun dialogTexts(dialog: Dialog): List<String> = texts(dialog.window!!.decorView)

    protected fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Clicks the link span over the given phrase of a TextView, as a tap on it would. */
    protected fun clickSpan(text: TextView, phrase: String) {
        val spanned = text.text as android.text.Spanned
        // The phrase must be present, and its first character must lie under a ClickableSpan; the
        // first such span is clicked.
        val start = spanned.toString().indexOf(phrase)
        spanned.getSpans(start, start + 1, android.text.style.ClickableSpan::class.java).first().onClick(text)
        idle()
    }
}
