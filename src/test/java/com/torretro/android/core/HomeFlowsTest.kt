/*
 * Covers the home screen's first-run dialogs with a real sign-in against the test server. Each
 * test starts with no policy accepted and a reset process lifecycle, signs in, launches
 * MainActivity and inspects the dialogs shown. Accepting the policy records it at the server and
 * locally, and declining signs out. After acceptance, a Compose welcome dialog's button requests
 * the module download. One account is instead offered a launcher-icon switch. Compose dialogs are
 * read and clicked through their semantics trees, and started intents are drained from the
 * activity's queue.
 */
package com.torretro.android.core

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.activity.v2.ModuleDownloadActivity
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiLicenseAgreement
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowChoreographer
import java.io.File

/** The policy (SLA) acceptance on the home screen, then What's New and the first-run module download; the QNF launcher icon. */
class HomeFlowsTest : PlatformTestBase() {
    /**
     * This is a getter, so each access calls getInstance with the current test's app instead of
     * keeping a value from an earlier test.
     */
    private val prefs get() = SharedPreferencesManager.getInstance(app)

    /** A new install has accepted no policy (the preferences object outlives a test's application). */
    @Before @After
    fun noPolicyAccepted() {
        prefs.setLicenseAgreementAcceptance(LexiLicenseAgreement("0.0", "0.0"))
        // commit writes synchronously, so the file is already empty when the test body or the next
        // test runs.
        app.getSharedPreferences("app_prefs", 0).edit().clear().commit()
    }

    /** The process lifecycle the download observers bind to (the library's start-up), counting this test's activities only. */
    @Before
    fun processLifecycle() {
        val type = ProcessLifecycleOwner::class.java
        val owner = ProcessLifecycleOwner.get()
        // Zeroed counters, with pause and stop marked as sent, give the owner the state of a
        // process with no started activity, so counts left by earlier tests do not carry over.
        for ((name, value) in listOf("startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true))
            type.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        // The internal entry point is looked up by its mangled name and invoked statically, with
        // this test's application as its context.
        type.getMethod("init\$lifecycle_process_release", android.content.Context::class.java).invoke(null, app)
    }

    /**
     * Drains the queue. The sequence ends at the first null, so every queued start is taken and
     * none is left for later checks.
     */
    private fun started(main: MainActivity): List<Intent> = generateSequence { nextStarted(main) }.toList()

    private fun slaShown(): Pair<MainActivity, AlertDialog> {
        signIn(this)
        val main = launch(MainActivity::class.java)
        idle(200)
        val sla = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(sla.isShowing)
        // The dialog must show the app's own agreement text, which tells it apart from any other
        // alert dialog.
        assertEquals(app.getString(R.string.terms_of_agreement_body), org.robolectric.Shadows.shadowOf(sla).message.toString())
        return main to sla
    }

    private fun nodes(root: View): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        // Visits a node before its children, so nodes are listed in tree order.
        fun walkNodes(n: SemanticsNode) { out.add(n); n.children.forEach { walkNodes(it) } }
        fun walk(v: View) {
            // The unmerged tree keeps each text on its own node instead of folding it into a
            // clickable parent.
            if (v is RootForTest) walkNodes(v.semanticsOwner.unmergedRootSemanticsNode)
            // Every child is searched, so Compose hosts nested anywhere are found, for example
            // inside a dialog's decor view.
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    private fun texts(root: View) = nodes(root).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    private fun click(root: View, text: String) {
        var n: SemanticsNode? = nodes(root).first { it.config.getOrNull(SemanticsProperties.Text).orEmpty().any { t -> t.text == text } }
        // Climbs to the nearest ancestor with a click action, because text nodes often have none.
        // If there is none, n ends up null and the !! below throws.
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        n!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun acceptingThePolicyRecordsItAtTheServer() {
        val (_, sla) = slaShown()
        sla.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(sla.isShowing)
        waitUntil("the acceptance at the server") {
            // Each acceptance is reduced to its document id and version. containsAll ignores order
            // and any extra records.
            server.getPolicyAcceptances("user@example.test").map { it.get("documentId").asString to it.get("version").asString }
                .containsAll(listOf("MOBILE_EULA" to "2.0", "MOBILE_PP" to "1.0"))
        }
        waitUntil("the acceptance recorded") { prefs.licenseAgreement?.isRecorded == true }
        // Accepted once: the next home screen does not ask again.
        launch(MainActivity::class.java)
        idle(200)
        // The latest alert dialog is still the first one, so the relaunch created no new alert.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() === sla)
    }

    @Test
    fun decliningThePolicySignsOut() {
        val (main, sla) = slaShown()
        sla.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(prefs.isLoggedIn)
        // Drains every start, so the login screen is found even if other activities were started
        // before it.
        assertTrue(started(main).any { it.component?.className == LoginActivity::class.java.name })
    }

    @Test
    fun whatsNewAfterThePolicyThenDownloadsTheModules() {
        val (main, sla) = slaShown()
        sla.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(200)
        val whatsNew = ShadowDialog.getLatestDialog()
        val root = whatsNew.window!!.decorView
        assertTrue(texts(root).toString(), texts(root).contains(app.getString(R.string.welcome_on_demand)))
        // Empties the queue before the tap, so the single() below sees only what the button
        // started.
        started(main)
        click(root, "DOWNLOAD")
        assertTrue(prefs.isWhatsNewShown)
        // single fails if no download start, or more than one, was queued.
        val request = started(main).single { it.component?.className == ModuleDownloadActivity::class.java.name }
        val modules = request.getStringArrayListExtra("EXTRA_MODULES")!!
        // Compared as sets, so the order of the extra list does not matter.
        assertEquals(setOf("calc", "interact", "drugid", "trissels"), modules.toSet())

        ShadowChoreographer.setPaused(true) // the screen's progress spinner never ends
        // Launched with the captured intent, so it downloads exactly the modules checked above.
        val download = launch(ModuleDownloadActivity::class.java, request)
        waitUntil("the module download to end", 60) { download.isFinishing }
        assertTrue(prefs.areModulesDownloaded(app))
        // Each database is expected under filesDir at its module-relative path.
        for (db in listOf("calc/calc.db", "interact/interact.db", "drugid/drugid.db", "1504_trissels/1504_trissels.db"))
            assertTrue(db, File(app.filesDir, db).exists())
    }

    @Test
    fun qnfUserSwitchesTheLauncherIconToQnf() {
        signIn(this, "qnf.user@example.test")
        launch(MainActivity::class.java)
        idle(200)
        // getShownDialogs also keeps dialogs that are no longer showing, so the newest one still
        // showing is taken.
        val logo = ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>().last { it.isShowing }
        logo.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Reads the enabled state of an activity alias of this package, given by its simple name.
        fun state(alias: String) = app.packageManager.getComponentEnabledSetting(
            android.content.ComponentName(app, "com.torretro.android.core.activity.v2.$alias"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("QnfLauncherAlias"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("LexiLauncherAlias"))
        assertTrue(prefs.isLauncherIconReplaced())
    }
}
