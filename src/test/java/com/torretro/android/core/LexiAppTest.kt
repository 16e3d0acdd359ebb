package com.torretro.android.core

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.torretro.android.core.couchbase.CouchbaseDatasetDeleteService
import com.torretro.android.core.couchbase.CouchbaseUpdateDatasetsService
import com.torretro.android.core.couchbase.SyncUrlsHolder
import com.torretro.android.core.couchbase.session.CouchbaseGetMetadataService
import com.torretro.android.core.couchbase.session.CouchbaseSessionIDManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.UpdateService
import com.torretro.android.core.service.edge.EdgeServiceAPIClient
import com.torretro.android.core.settings.AppSettings
import com.torretro.android.core.utils.SingletonHolder
import com.torretro.android.core.utils.TokenUtils
import com.torretro.standin.server.StandinServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The host's part for the tests: the app is started by Robolectric from the manifest (LexiApplication), the
 * stand-in server runs on 127.0.0.1, and the app's own settings point at it, as the settings screen would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class LexiAppTest {
    protected val app: LexiApplication get() = ApplicationProvider.getApplicationContext()

    @Before
    fun pointSettingsAtServer() {
        // Each test starts as a new install: the app's preferences live in a singleton that outlives a
        // test's Application within one test class.
        SharedPreferencesManager.getInstance(app).getEditor().clear().commit()
        // So would TokenUtils, which reads the SSO token from its application's files: it is made for this one.
        SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(TokenUtils, TokenUtils(app))
        val settings = AppSettings.fromPreferences(app)
        settings.edgeServer = server.edgeUrl
        settings.updateServer = server.updateServerUrl
        settings.couchBaseAdminGateway = server.gatewayUrl
        settings.couchBaseAdminServiceSigningKey = server.signingKey
        AppSettings.setInPreferences(settings, app)
        // What the settings screen does after saving (AppSettingsActivity.resetApp): drop the clients built on
        // the hosts read while the app started.
        EdgeServiceAPIClient.clear()
        SyncUrlsHolder.clear(server.gatewayUrl)
        // A new process has no Sync Gateway session either: the last test's one, kept without the URLs just
        // cleared, would send the next replication to no host ("Something went wrong (5002)").
        CouchbaseSessionIDManager.sessionId = ""
        // The device's part of bindService: Robolectric hands the app no component and no binder unless told.
        // As on a device, unbindService does not call the connection's onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        for (type in listOf(UpdateService::class.java, CouchbaseUpdateDatasetsService::class.java,
                CouchbaseGetMetadataService::class.java, CouchbaseDatasetDeleteService::class.java)) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, type), ComponentName(app, type),
                Robolectric.buildService(type).create().get().onBind(Intent(app, type)))
        }
    }

    @After
    fun stopApp() {
        // Work the test started goes on in other threads and hands its results back to the main thread: let it
        // end while this test's app stands (until the main thread has had nothing to run for a second), so that
        // none of it lands in the next test.
        val main = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 10_000
        var quietTicks = 0
        while (quietTicks < 10 && System.currentTimeMillis() < deadline) {
            if (main.isIdle) quietTicks++ else { quietTicks = 0; main.idle() }
            Thread.sleep(100)
        }
        // The next test's application starts (LexiApplication.onCreate) before its @Before: as a new install,
        // not signed in with this test's account.
        SharedPreferencesManager.getInstance(app).getEditor().clear().commit()
        stopKoin()
    }

    protected fun idle(millis: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** The next activity the given one started, or null. */
    protected fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    protected fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T {
        val controller = if (intent == null) Robolectric.buildActivity(type) else Robolectric.buildActivity(type, intent)
        return controller.setup().get()
    }

    companion object {
        val server: StandinServer by lazy { StandinServer.start() }
    }
}
