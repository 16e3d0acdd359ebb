/*
 * Drives an in-app-purchase customer through merging into a full account. The test seeds TestStore
 * with an owned, acknowledged subscription purchase. The login screen's subscribe button restores
 * it until the preferences report an IAP customer who is logged in. From My Subscriptions, the
 * merge button starts MergeLoginActivity, and the test launches that intent by hand and signs in
 * there. Closing the completion dialog must leave the account marked merged and finish the screen.
 */
package com.torretro.android.core

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.TestStore
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.activity.v2.MergeLoginActivity
import com.torretro.android.core.activity.v2.MySubscriptionsActivity
import com.torretro.android.core.managers.SharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** An in-app-purchase customer merges into a full account from My Subscriptions. */
class MergeAccountTest : SignInSteps() {
    /**
     * A getter rather than a stored value, so each read asks SharedPreferencesManager for the
     * instance bound to the current app.
     */
    private val prefs get() = SharedPreferencesManager.getInstance(app)

    /**
     * Calls TestStore.own with no purchases after each test, so the subscription seeded here does
     * not carry into later tests.
     */
    @After
    fun unpaid() = TestStore.own()

    @Test
    fun iapCustomerMergesIntoFullAccount() {
        // the Play purchase restored from the login screen makes an IAP customer
        TestStore.own(Purchase(
            """{"productId":"com.torretro.individual.an.lexi_complete_monthly","purchaseToken":"standin-purchase-token-1","purchaseState":1,"acknowledged":true}""",
            "standin-signature"))
        launch(LoginActivity::class.java).findViewById<View>(R.id.btnSubscribe).performClick()
        // The restore completes asynchronously, and both flags must be set before My Subscriptions
        // is opened, so they are polled together.
        waitUntil { prefs.isIAPCustomer() && prefs.isLoggedIn }

        val subscriptions = launch(MySubscriptionsActivity::class.java)
        val merge = subscriptions.findViewById<View>(R.id.mergeButton)
        // The screen reveals the merge button after it loads, so the test polls for VISIBLE before
        // clicking.
        waitUntil { merge.visibility == View.VISIBLE }
        merge.performClick()
        // The click only records the started intent; the `!!` fails the test if nothing was
        // started, and the intent is launched by hand below.
        val intent = waitForStarted(subscriptions)!!
        assertEquals(MergeLoginActivity::class.java.name, intent.component?.className)

        val screen = launch(MergeLoginActivity::class.java, intent)
        screen.findViewById<EditText>(R.id.etloginEmail).setText("user@example.test")
        screen.findViewById<EditText>(R.id.etloginPassword).setText("Passw0rd!")
        screen.findViewById<Button>(R.id.btnSignIn).performClick()
        // Skips any ProgressDialog and accepts only a dialog whose texts include the
        // merge_complete string.
        val done = waitForDialog { it !is ProgressDialog && dialogTexts(it).contains(app.getString(R.string.merge_complete)) }
        (done as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // Runs pending main-thread work so the neutral button's effects are in place before the
        // asserts.
        idle()
        assertTrue(prefs.isAccountMerged)
        assertTrue(screen.isFinishing)
    }
}
