package com.torretro.android.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torretro.android.core.model.RegistrationResult
import com.torretro.android.core.viewmodel.AuthViewModel
import com.torretro.android.core.viewmodel.AuthViewModelFactory
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import org.junit.Assert.assertTrue
import org.junit.Before
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** Helpers of the platform tests: waiting, the device's network, and a password sign-in through the app's AuthViewModel. */
abstract class PlatformTestBase : LexiAppTest() {
    /**
     * What the manifest's androidx.startup provider does at process start (Robolectric does not run it): WorkManager
     * with the default configuration, for this test's application (the previous test's instance is dropped).
     */
    @Before
    fun startWorkManager() {
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        WorkManager.initialize(app, Configuration.Builder().build())
    }

    protected fun waitUntil(what: String, seconds: Int = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            idle(50)
            Thread.sleep(50)
        }
    }

    protected fun setOnline(online: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val state = if (online) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, online))
    }

    protected fun authViewModel(): AuthViewModel =
        GlobalContext.get().get<AuthViewModelFactory>().create(AuthViewModel::class.java)

    /** Signs in user@example.test through AuthViewModel.login (MFA off) and returns the result. */
    protected fun signIn(email: String = "user@example.test", password: String = "Passw0rd!"): RegistrationResult {
        FirebaseRemoteConfig.getInstance().setLocalValue("mfa_required", "false")
        val vm = authViewModel()
        vm.login(email, password)
        waitUntil("sign-in") { vm.loginResult.value != null }
        return vm.loginResult.value!!
    }
}
