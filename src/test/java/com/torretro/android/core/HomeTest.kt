/*
 * Checks that the home screen lists the modules from the cached product list and that its tiles
 * start the right screens. Each test first re-initializes WorkManager for its own application. It
 * then signs in through LoginActivity's view model and launches MainActivity twice: the first
 * launch fills the module cache, and the second renders from it. Compose content is read and
 * clicked through the unmerged semantics trees of every Compose root in the activity window.
 */
package com.torretro.android.core

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.utils.UserType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.WorkManager

class HomeTest : LexiAppTest() {
    private val prefs get() = SharedPreferencesManager.getInstance(app)

    /** WorkManager for this test's application (the library's own default start-up, done here per test). */
    @Before
    fun startWorkManager() {
        for (name in listOf("sDelegatedInstance", "sDefaultInstance"))
            // Clearing both static instances lets initialize run again; otherwise it refuses a
            // second initialization in the same process.
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        WorkManager.initialize(app, Configuration.Builder().build())
    }

    /** Signs in through the app's own login screen and view model, as NewLoginFragment does. */
    private fun signIn(email: String = "user@example.test") {
        val login = launch(LoginActivity::class.java)
        val vm = login.newLoginFragment.viewModel
        vm.login(email, "Passw0rd!")
        // loginResult is polled until the asynchronous login has posted a value.
        waitFor { vm.loginResult.value != null }
        assertEquals(101, vm.loginResult.value!!.status)
        login.successfulLogin(UserType.BOT)
        waitFor { prefs.isLoggedIn == true }
        // Removes the start made by the successful login, so it is not mistaken for one caused by
        // the test.
        nextStarted(login)
    }

    private fun waitFor(seconds: Int = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        // The condition is checked before the deadline. With seconds = 30 the limit is 30,000 ms
        // ahead, and each miss idles the main looper briefly and then sleeps 50 ms so background
        // work can progress. A timeout throws IllegalStateException.
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(10); Thread.sleep(50)
        }
        // One last idle runs whatever the satisfied condition released before the caller
        // continues.
        idle()
    }

    private fun roots(activity: Activity): List<RootForTest> {
        val out = ArrayList<RootForTest>()
        fun walk(v: View) {
            // Every Compose host in the window is collected, not just the first, so texts from all
            // of them are searched.
            if (v is RootForTest) out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { out.add(n); n.children.forEach { walk(it) } }
        // The unmerged trees keep each text on its own node.
        roots(activity).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun texts(activity: Activity): List<String> = nodes(activity).flatMap { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
    }

    /** Clicks the nearest clickable ancestor of the node showing [text]. */
    private fun click(activity: Activity, text: String) {
        var n: SemanticsNode? = nodes(activity).first { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        }
        // Climbs to the nearest node with a click action. If none exists, n becomes null and the
        // !! below throws.
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        n!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** The account refresh from Main caches the product list's modules; home shows them and each tile opens its module. */
    @Test
    fun homeScreenShowsModulesFromProductListAndTilesOpenThem() {
        signIn()
        launch(MainActivity::class.java)
        // The first launch's refresh fills this cache. Launching again afterwards makes home build
        // its tiles from it.
        waitFor { prefs.cachedModuleList.isNotEmpty() }
        val main = launch(MainActivity::class.java)
        idle(500)
        val shown = texts(main)
        println("TEXTS $shown")
        for (t in listOf("Calculators", "Interactions", "Drug ID", "Trissel's IV Compatibility", "Databases", "Kidney Dosing Tool", "History", "Bookmarks"))
            assertTrue("$t in $shown", shown.contains(t))
        // Removes one pending start, if any, so the intent read after each tap is the one the tile
        // started.
        nextStarted(main)
        click(main, "History")
        // Each nextStarted takes the intent produced by the click just before it, so tap and check
        // must stay paired in this order.
        assertEquals(com.torretro.android.core.activity.v2.HistoryActivity::class.java.name, nextStarted(main)?.component?.className)
        click(main, "Calculators")
        assertEquals(com.torretro.android.core.activity.CalcActivity::class.java.name, nextStarted(main)?.component?.className)
    }
}
