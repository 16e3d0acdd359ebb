/*
 * Base for tests that need module screens. Before each test it replaces WorkManager's static
 * instances with a fresh one and starts the process lifecycle. It then signs in through the login
 * view model and waits for the cached module list. ModuleDownloadWorker fetches the named modules,
 * and screens are opened through NavigationManager by launching the intent each one started. The
 * helpers poll a condition while idling the looper, collect shown views and their texts, and click
 * a text by walking up to whatever handles the click.
 */
package com.torretro.android.core

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.service.ModuleDownloadWorker
import com.torretro.android.core.utils.UserType
import org.junit.Assert.assertEquals
import org.junit.Before

/** Signed in, with module databases downloaded through the app's worker; module screens opened through NavigationManager. */
abstract class ModuleScreenTest : LexiAppTest() {
    /**
     * A getter, so each read fetches the preferences instance for the current app.
     */
    protected val prefs get() = SharedPreferencesManager.getInstance(app)

    @Before
    fun startWorkManager() {
        // WorkManagerImpl keeps its instances in static fields, so both are cleared through
        // reflection. The initialize call below then creates a fresh instance for this test
        // instead of meeting the one an earlier test left behind.
        for (name in listOf("sDelegatedInstance", "sDefaultInstance"))
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        WorkManager.initialize(app, Configuration.Builder().build())
        // The process lifecycle the download observers bind to (the library's own start-up provider).
        androidx.lifecycle.ProcessLifecycleOwner::class.java.getMethod("init\$lifecycle_process_release", android.content.Context::class.java).invoke(null, app)
    }

    /**
     * Polls the condition until it is true or the deadline passes. Each round calls idle(10) and
     * then sleeps 50 ms. With seconds = 30, the deadline is now + 30000 ms. On timeout, check
     * throws IllegalStateException with the texts of the given activity, or "null" when none was
     * passed.
     */
    protected fun waitFor(seconds: Int = 30, on: Activity? = null, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; shown: ${on?.let { texts(it) }}" }
            idle(10); Thread.sleep(50)
        }
        // One more idle, so work posted by the step that made the condition true runs before the
        // caller continues.
        idle()
    }

    /**
     * A depth-first, pre-order walk. isShown is false unless the view and all its ancestors are
     * visible, so children of a hidden group are never added even though they are still walked.
     */
    protected fun views(root: View): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (v.isShown) out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /**
     * The text of every shown TextView in tree order, which also covers Buttons and EditTexts
     * since they subclass TextView.
     */
    protected fun texts(activity: Activity): List<String> =
        views(activity.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }

    /** Types [query] into the screen's search field (the action bar's SearchView). */
    protected fun search(activity: Activity, query: String) {
        // Unlike views, this collects every view whether shown or not, so a SearchView that is not
        // currently shown is still found.
        val all = ArrayList<View>()
        fun walk(v: View) { all.add(v); if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
        walk(activity.window.decorView)
        val sv = all.filterIsInstance<androidx.appcompat.widget.SearchView>().firstOrNull() ?: throw AssertionError("no search field")
        // submit = false only sets the text, so the query is not submitted.
        sv.setQuery(query, false)
        idle(100)
    }

    /** The shown view whose text is [text], clicked. */
    protected fun click(activity: Activity, text: String) {
        // Needs an exact match on the whole text and takes the first one in tree order. If nothing
        // matches, the error lists every shown text.
        val v = views(activity.window.decorView).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }
            ?: throw AssertionError("$text not in ${texts(activity)}")
        var target: View = v
        // Climbs to the nearest ancestor with a click listener. It stops below an AdapterView,
        // because its rows are clicked through performItemClick, and stops at the top when the
        // parent is no longer a View.
        while (!target.hasOnClickListeners() && target.parent is View && !(target.parent is android.widget.AdapterView<*>)) target = target.parent as View
        val parent = target.parent
        // The item id passed is 0, and the position comes from the AdapterView itself.
        if (parent is android.widget.AdapterView<*>) parent.performItemClick(target, parent.getPositionForView(target), 0)
        else target.performClick()
        idle(100)
    }

    /** Signs in as the app's login screen does and downloads [modules] through ModuleDownloadWorker; the home screen. */
    protected fun signInWithModules(vararg modules: String): MainActivity {
        val login = launch(LoginActivity::class.java)
        val vm = login.newLoginFragment.viewModel
        vm.login("user@example.test", "Passw0rd!")
        waitFor { vm.loginResult.value != null }
        // The test continues only if the login result's status is 101.
        assertEquals(101, vm.loginResult.value!!.status)
        // Calls successfulLogin directly with UserType.BOT in place of the login screen's own
        // follow-up.
        login.successfulLogin(UserType.BOT)
        waitFor { prefs.isLoggedIn == true }
        // Takes and discards whatever the login started; MainActivity is launched directly
        // instead.
        nextStarted(login)
        launch(MainActivity::class.java)
        // Waits for the module list to be cached before the worker is asked for modules by name.
        waitFor { prefs.cachedModuleList.isNotEmpty() }
        var done = false
        // The completion callback only sets done, which is then polled for up to 30 seconds.
        ModuleDownloadWorker().startDownloadWorker(modules.toList(), app) { done = true }
        waitFor(30) { done }
        return launch(MainActivity::class.java)
    }

    /** The module's screen, started as the home screen starts it. */
    protected fun <T : Activity> open(main: Activity, module: Module, type: Class<T>): T {
        // goToModule starts the module's activity; the test checks its class and launches it with
        // that same intent.
        NavigationManager.goToModule(main, module)
        val started = nextStarted(main)!!
        assertEquals(type.name, started.component?.className)
        return launch(type, started).also { idle(300) }
    }

    /** The activity [from] started next, launched. */
    protected fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // Throws AssertionError when nothing was started, unlike open, which fails through `!!`.
        val started = nextStarted(from) ?: throw AssertionError("nothing started")
        assertEquals(type.name, started.component?.className)
        return launch(type, started).also { idle(300) }
    }
}
