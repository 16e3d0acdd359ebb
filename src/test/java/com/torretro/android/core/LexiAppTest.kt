package com.torretro.android.core

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.settings.AppSettings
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
        val settings = AppSettings.fromPreferences(app)
        settings.edgeServer = server.edgeUrl
        settings.updateServer = server.updateServerUrl
        settings.couchBaseAdminGateway = server.gatewayUrl
        settings.couchBaseAdminServiceSigningKey = server.signingKey
        AppSettings.setInPreferences(settings, app)
        // As the settings screen does after saving: clients built at start from the defaults are dropped.
        com.torretro.android.core.service.edge.EdgeServiceAPIClient.clear()
        com.torretro.android.core.couchbase.SyncUrlsHolder.clear(server.gatewayUrl)
    }

    @After
    fun stopApp() {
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
