package com.torretro.android.core

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.torretro.android.core.activity.CalcActivity
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.service.ModuleDownloadWorker
import com.torretro.android.core.utils.UserType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.File
import org.robolectric.Shadows.shadowOf

class ModulesTest : LexiAppTest() {
    private val prefs get() = SharedPreferencesManager.getInstance(app)

    @Before
    fun startWorkManager() {
        for (name in listOf("sDelegatedInstance", "sDefaultInstance"))
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        WorkManager.initialize(app, Configuration.Builder().build())
        // The process lifecycle the download observers bind to (the library's own start-up provider).
        androidx.lifecycle.ProcessLifecycleOwner::class.java.getMethod("init\$lifecycle_process_release", android.content.Context::class.java).invoke(null, app)
    }

    private fun waitFor(seconds: Int = 15, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(10); Thread.sleep(50)
        }
        idle()
    }

    private fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v is TextView && v.isShown) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** Job 46: after sign-in and the account refresh, the calculator module downloads through the app's worker and CalcActivity lists its calculators. */
    @Test
    fun calculatorModuleDownloadsAndCalcActivityListsCalculators() {
        val login = launch(LoginActivity::class.java)
        val vm = login.newLoginFragment.viewModel
        vm.login("user@example.test", "Passw0rd!")
        waitFor { vm.loginResult.value != null }
        assertEquals(101, vm.loginResult.value!!.status)
        login.successfulLogin(UserType.BOT)
        waitFor { prefs.isLoggedIn == true }
        nextStarted(login)
        launch(MainActivity::class.java)
        waitFor { prefs.cachedModuleList.isNotEmpty() }

        var done = false
        ModuleDownloadWorker().startDownloadWorker(listOf("lexicalc"), app) { done = true }
        waitFor(30) { done }
        assertTrue(File(app.filesDir, "lexicalc/lexicalc.db").exists())

        val main = launch(MainActivity::class.java)
        NavigationManager.goToModule(main, Module.Calculator)
        val started = nextStarted(main)!!
        assertEquals(CalcActivity::class.java.name, started.component?.className)
        val calc = launch(CalcActivity::class.java, started)
        idle(500)
        val shown = texts(calc)
        println("CALC $shown")
        for (t in listOf("Creatinine Clearance (Cockcroft-Gault)", "Body Mass Index (BMI)", "Body Surface Area (Mosteller)"))
            assertTrue("$t in $shown", shown.contains(t))
        assertTrue(!shown.contains("Calculator functions"))
    }
}
