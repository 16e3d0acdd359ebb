/*
 * Drives the account screens through Robolectric against the test server, checking the UI a screen
 * shows and the preferences and started activities it leaves behind. The store's owned purchases
 * are set through TestStore before a test and emptied after it, and signedOut resets the shared
 * preferences first, so each test begins signed out and unpaid. Started activities are not run by
 * Robolectric, so tests read the next started intent and launch the target themselves. The file
 * also holds waitUntil, which polls the main looper, and signIn, which signs in without the login
 * screen.
 */
package com.torretro.android.core

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.TestStore
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.activity.v2.MergeLoginActivity
import com.torretro.android.core.activity.v2.MySubscriptionsActivity
import com.torretro.android.core.activity.v2.RegistrationActivity
import com.torretro.android.core.activity.v2.RegistrationIAPActivity
import com.torretro.android.core.couchbase.session.CouchbaseSessionIDManager
import com.torretro.android.core.fragment.NewLoginFragment
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.viewmodel.AuthViewModel
import com.torretro.android.core.viewmodel.AuthViewModelFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** In-app purchase, trial registration, merging, My Account (SSO) and My Subscriptions. */
class AccountTest : LexiAppTest() {
    /**
     * Resolved from Koin on every access, so each test reads the instance Koin holds at that
     * moment.
     */
    private val prefs: SharedPreferencesManager get() = GlobalContext.get().get()

    @org.junit.Before
    fun signedOut() {
        // the preferences manager outlives a test's application: start each test signed out and unpaid
        prefs.isLoggedIn = false
        prefs.iapPurchaseToken = ""
        prefs.isAccountMerged = false
        prefs.isSsoUser = false
    }

    /**
     * Called with no purchases, own empties the store, so the next test starts with nothing
     * bought.
     */
    @After
    fun unpaid() = TestStore.own()

    /**
     * Puts exactly one acknowledged monthly subscription with the given token in the store,
     * replacing anything it held.
     */
    private fun ownPurchase(token: String) = TestStore.own(Purchase(
        """{"productId":"com.torretro.individual.an.lexi_complete_monthly","purchaseToken":"$token","purchaseState":1,"acknowledged":true}""",
        "standin-signature"))

    /**
     * Fills every field the registration forms check. confirmEmail defaults to email, so only a
     * test that passes another value gets a mismatch, and both password fields get the same value.
     */
    private fun fillForm(activity: Activity, email: String, confirmEmail: String = email, password: String = "Secret123!") {
        activity.findViewById<EditText>(R.id.etFirstName).setText("Ada")
        activity.findViewById<EditText>(R.id.etLastName).setText("Byron")
        activity.findViewById<EditText>(R.id.etEmailAddress).setText(email)
        activity.findViewById<EditText>(R.id.etConfirmEmailAddress).setText(confirmEmail)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        activity.findViewById<EditText>(R.id.etConfirmedPassword).setText(password)
        activity.findViewById<Spinner>(R.id.spnOccupation).setSelection(1)
        activity.findViewById<Spinner>(R.id.spnSetting).setSelection(1)
    }

    /**
     * Returns the button so a caller can wait for it to become enabled again after the attempt.
     */
    private fun register(activity: Activity) = activity.findViewById<Button>(R.id.btnRegister).apply { performClick() }

    /**
     * Idles once before the click so the login screen's views are in place.
     */
    private fun loginSubscribe(): LoginActivity {
        val login = launch(LoginActivity::class.java)
        idle()
        login.findViewById<View>(R.id.btnSubscribe).performClick()
        return login
    }

    @Test
    fun subscribeUnpaidOpensRegistrationAndThePurchaseEndsUnpaid() {
        val login = loginSubscribe()
        // The start happens only after the main looper runs, so the intent is polled for rather
        // than read once.
        assertTrue(waitUntil { shadowOf(login).peekNextStartedActivity() != null })
        assertEquals(RegistrationIAPActivity::class.java.name, nextStarted(login)?.component?.className)

        // The started activity does not run by itself, so the form is launched directly.
        val iap = launch(RegistrationIAPActivity::class.java)
        idle()
        fillForm(iap, "new.buyer@example.test")
        val button = register(iap)
        // The button is disabled during the attempt, so once it is enabled again the purchase has
        // ended. The extra idle lets follow-up work run before the checks.
        assertTrue(waitUntil { button.isEnabled })
        idle(500)
        // the store sold nothing: no account, no sign-in, still on the form
        assertFalse(prefs.isIAPCustomer())
        assertFalse(prefs.isLoggedIn)
        assertNull(nextStarted(iap))
        assertFalse(iap.isFinishing)
    }

    @Test
    fun subscribeWithAnOwnedPurchaseRestoresTheAccountAndOpensMain() {
        ownPurchase("standin-purchase-token-1")
        val login = loginSubscribe()
        val started = mutableListOf<String?>()
        // Each poll drains every started intent into started, because nextStarted yields one at a
        // time and Main may come after other screens.
        assertTrue(waitUntil { generateSequence { nextStarted(login) }.forEach { started += it.component?.className }
            MainActivity::class.java.name in started })
        assertTrue(prefs.isIAPCustomer())
        assertTrue(prefs.isLoggedIn)
        // the restored subscription is active: My Subscriptions does not open as for an account without one
        assertTrue(waitUntil { app.accountManager.updateItems.isNotEmpty() })
        generateSequence { nextStarted(login) }.forEach { started += it.component?.className }
        assertFalse(started.toString(), MySubscriptionsActivity::class.java.name in started)
    }

    @Test
    fun registrationFormRejectsGapsAndMismatches() {
        val form = launch(RegistrationActivity::class.java)
        idle()
        fillForm(form, "a@example.test", confirmEmail = "b@example.test")
        // With a blank last name and two different emails, one dialog must report both problems
        // and the button must stay usable.
        form.findViewById<EditText>(R.id.etLastName).setText("")
        register(form)
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val message = dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.contains(app.getString(R.string.incomplete_registration_title)))
        assertTrue(message, message.contains(app.getString(R.string.emails_dont_match_message)))
        assertTrue(form.findViewById<Button>(R.id.btnRegister).isEnabled)
    }

    @Test
    fun trialRegistrationFromLoginCreatesTheAccountAndContinuesToMain() {
        val login = launch(LoginActivity::class.java)
        idle()
        val fragment = login.supportFragmentManager.findFragmentById(R.id.login_fragment) as NewLoginFragment
        // The callback starts the form for a result, and the request is read back with its intent.
        fragment.loginFragmentCallBack.onClickSubscribe()
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(RegistrationActivity::class.java.name, request.intent.component?.className)

        // Built from the same intent, so the result it sets answers this request.
        val form = Robolectric.buildActivity(RegistrationActivity::class.java, request.intent).setup().get()
        idle()
        fillForm(form, "trial.user@example.test")
        register(form)
        assertTrue(waitUntil { form.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        // The new account counts as registered when the server lists a device for its email.
        assertTrue(server.getRegisteredDevices("trial.user@example.test").isNotEmpty())

        // Handing the form's OK result to the login screen is what sends it on to Main.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals(MainActivity::class.java.name, nextStarted(login)?.component?.className)
    }

    @Test
    fun trialRegistrationOfAnExistingEmailStaysOnTheForm() {
        val form = launch(RegistrationActivity::class.java)
        idle()
        // This email is signIn's default account, which the server already knows.
        fillForm(form, "user@example.test")
        val button = register(form)
        // The progress dialog shown during the call is skipped, so only a message dialog ends the
        // wait.
        assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it !is android.app.ProgressDialog } == true })
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("An account already exists for this email address.",
            dialog.findViewById<android.widget.TextView>(android.R.id.message).text.toString())
        // After the message is dismissed, the form stays open and the button can be pressed again.
        clickPositive(dialog)
        assertTrue(button.isEnabled)
        assertFalse(form.isFinishing)
    }

    private fun subscriptions(): MySubscriptionsActivity {
        val screen = launch(MySubscriptionsActivity::class.java)
        // The adapter is set once the subscriptions are loaded, so its presence marks the screen
        // as ready.
        assertTrue(waitUntil { screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.subscriptions_list).adapter != null })
        return screen
    }

    @Test
    fun mySubscriptionsListsProductsWithExpiryAndNoWarningWhileCurrent() {
        signIn(this)
        val screen = subscriptions()
        val list = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.subscriptions_list)
        // Measuring and laying out the list makes RecyclerView create its item views, which texts
        // then reads.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        assertTrue(list.adapter!!.itemCount > 0)
        val shown = texts(list)
        // An expiry year among the rows shows the dates are rendered. A current subscription
        // leaves the merge button hidden and no dialog open.
        assertTrue(shown.toString(), shown.any { it.contains("2031") })
        assertEquals(View.GONE, screen.findViewById<View>(R.id.mergeButton).visibility)
        assertNull(ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })
    }

    /** leaflets.user, then on a new install expired@example.test: each sign-in's content sync opens its own session, no error shows. */
    @Test
    fun mySubscriptionsOfAnExpiredAccountWarns() {
        signIn(this, "leaflets.user@example.test")
        // The first sign-in's session id is kept so the second one can be told apart from it.
        assertTrue(waitUntil { CouchbaseSessionIDManager.sessionId.isNotEmpty() })
        val first = CouchbaseSessionIDManager.sessionId
        subscriptions()
        pointSettingsAtServer() // a new install, as each test starts
        signIn(this, "expired@example.test")
        val screen = subscriptions()
        assertTrue(waitUntil { CouchbaseSessionIDManager.sessionId.let { it.isNotEmpty() && it != first } })
        idle(500)
        // No dialog shown during the whole sequence may carry the generic error text. The last one
        // must be the expiration warning, with the empty view shown.
        assertTrue(ShadowDialog.getShownDialogs().none { texts(it.window!!.decorView).any { t -> t.startsWith(app.getString(R.string.something_went_wrong_try_later)) } })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog?.isShowing == true)
        assertEquals(app.getString(R.string.expiration_warning_message),
            dialog.findViewById<android.widget.TextView>(android.R.id.message).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.new_empty).visibility)
    }

}

/**
 * Polls condition every 50 ms, running the main looper's queued work before each check, for up to
 * timeoutMs (30 s by default). After the deadline the looper is idled once more and the condition
 * checked a final time, so work posted in the last interval still counts. Returns the result
 * instead of failing, so callers assert or check it.
 */
internal fun waitUntil(timeoutMs: Long = 30_000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(50)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return condition()
}

/**
 * Signs in an email + password account as LoginActivity does after the login form: AuthViewModel.login
 * (update server login and account data refresh), the email kept, server info fetched, then what
 * LoginActivity.onContinueToMain does: the logged-in flag, the content sync and Main.
 */
internal fun signIn(test: LexiAppTest, email: String = "user@example.test", password: String = "Passw0rd!") {
    val app = ApplicationProvider.getApplicationContext<LexiApplication>()
    // The view model comes from the Koin factory.
    val viewModel = GlobalContext.get().get<AuthViewModelFactory>().create(AuthViewModel::class.java)
    viewModel.login(email, password)
    // check throws IllegalStateException with this message if no result arrives within waitUntil's
    // default 30 s.
    check(waitUntil { viewModel.loginResult.value != null }) { "no login result" }
    var result = viewModel.loginResult.value!!
    if (result.status == 107) {
        // each test is a fresh install, hence a new device: "Reset devices", as the login screen offers
        val reset = Thread { app.accountManager.deactivateAllDevicesAndLogin(email, password) }
        reset.start(); reset.join(10_000)
        // Clearing the old result first makes the next wait see the second login's result rather
        // than the first.
        viewModel.clearLoginLiveData()
        viewModel.login(email, password)
        check(waitUntil { viewModel.loginResult.value != null }) { "no login result" }
        result = viewModel.loginResult.value!!
    }
    // Only these three statuses are taken as a signed-in account; any other stops the test with
    // the status and message.
    check(result.status in listOf(101, 110, 111)) { "login failed: ${result.status} ${result.userMessage}" }
    val prefs: SharedPreferencesManager = GlobalContext.get().get()
    prefs.email = email
    prefs.isSsoUser = false
    // Set by the listener, and waitUntil keeps running the main looper until it is true.
    var done = false
    ServerInfoDataManager.getInstance(app).getInfoFromEdgeService(object : ServerInfoDataManager.ServerInfoDataCallListener {
        override fun onCallComplete() { done = true }
    })
    check(waitUntil { done }) { "no server info" }
    // Only after server info has arrived are the flag set and Main requested, in that order.
    prefs.isLoggedIn = true
    NavigationManager.continueToMainAfterLogin(app)
}
