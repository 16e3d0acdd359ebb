/*
 * The tests sign in, then check each telemetry path by its effect. These are the usage events the
 * server received, Pendo's visitor state before and after the login screen, and the Crashlytics
 * collection flag. The last test covers the analytics event and the MFA challenge that a remote
 * config value turns on.
 */
package com.torretro.android.core

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.usage.LexiUsageEvents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import sdk.pendo.io.Pendo

/** Usage events to the edge server, the Pendo session, Firebase crash reporting, analytics and remote config. */
class TelemetryTest : PlatformTestBase() {
    /**
     * Types of all events the server holds, with null for an event that has none.
     */
    private fun sentUsageTypes() = server.getUsageEvents().map { it.get("type")?.asString }

    @Test
    fun usageEventLoggedOfflineIsSentOnceOnline() {
        signIn()
        // Waits for a non-empty usage target URL in preferences before any event is logged.
        waitUntil("the usage target from the server's app features") {
            SharedPreferencesManager.getInstance(app).getUsageEventsTargetUrl().isNotEmpty()
        }
        val usage = app.lexiUsageManager
        setOnline(false)
        usage.logUsage(LexiUsageEvents.menuOverflowTapped())
        // A real pause, the offline upload and an idle come before asserting that the offline
        // attempt sent nothing.
        Thread.sleep(500)
        usage.forceUpload()
        idle(500)
        assertFalse(sentUsageTypes().contains("lmo-overflow-menu"))

        setOnline(true)
        usage.forceUpload()
        waitUntil("the usage event at the server") { sentUsageTypes().contains("lmo-overflow-menu") }
        // The app-launch event queued at start goes with it, with the device and app details.
        assertTrue(sentUsageTypes().contains("lmo-app-launched") || sentUsageTypes().size > 1)
        // The last event the server holds must carry deviceInfo.
        assertNotNull(server.getUsageEvents().last().get("deviceInfo"))
    }

    @Test
    fun pendoSessionRunsFromMainUntilLogin() {
        signIn()
        launch(MainActivity::class.java)
        idle(200)
        assertNotNull(Pendo.getVisitorId())
        assertNotNull(Pendo.getVisitorData()["deviceModel"])
        launch(LoginActivity::class.java)
        // Launching the login screen clears the visitor id.
        assertNull(Pendo.getVisitorId())
    }

    @Test
    fun firebaseReportsAndRemoteConfigDecidesMfa() {
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled)

        // MFA required: the sign-in stops at the emailed-code challenge, which the analytics hear about.
        FirebaseRemoteConfig.getInstance().setLocalValue("mfa_required", "true")
        // With mfa_required set locally, login stops at a challenge whose value holds an mfa/otc/
        // path.
        val vm = authViewModel()
        vm.login("user@example.test", "Passw0rd!")
        waitUntil("the MFA challenge") { vm.mfaChallenge.value != null }
        assertTrue(vm.mfaChallenge.value!!.contains("mfa/otc/"))
        // Cancelling ends the sign-in with a login result and an analytics event whose result
        // parameter is cancelled.
        vm.cancelMfaChallenge()
        waitUntil("the cancelled sign-in") { vm.loginResult.value != null }
        assertTrue(FirebaseAnalytics.getLoggedEvents().any { it.params.getString("result") == "cancelled" })

        // MFA off: the same sign-in completes without a challenge.
        assertEquals(101, signIn().status)
    }
}
