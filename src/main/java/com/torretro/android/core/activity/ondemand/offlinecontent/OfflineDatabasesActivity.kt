/*
 * Shows the offline-databases screens as Compose content inside the base navigation layout,
 * wrapped in LexiTheme. It calls the layout-id setContentView, so BaseNavigationActivity wires the
 * drawer and toolbar before the Compose view is filled. LexiTheme picks a light or dark Material
 * scheme from the OS theme helper.
 */
package com.torretro.android.core.activity.ondemand.offlinecontent

import android.os.Bundle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import com.torretro.android.core.R
import com.torretro.android.core.activity.v2.BaseNavigationActivity
import com.torretro.android.core.enums.Module
import com.torretro.android.core.utils.OSThemeFunctions
import com.torretro.android.core.utils.notoSansTypography

class OfflineDatabasesActivity : BaseNavigationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This overload runs the base class's setupView, so the layout must contain the drawer,
        // navigation view and navigation recycler ids it looks up.
        setContentView(R.layout.default_compose_layout)
        findViewById<ComposeView>(R.id.compose_view).apply {
            setContent {
                LexiTheme {
                    ComposableSingletonsOfflineDatabasesActivityKt.offlineDatabasesNavHost()
                }
            }
        }
    }

    /**
     * Passed to the drawer helper when the base class builds the drawer.
     */
    override fun currentModule(): Module = Module.OfflineScreen
}

/**
 * The app's Material theme for Compose screens: the brand primary colour from resources (which
 * follow the app's light/dark setting) over a light or dark scheme, and Noto Sans type.
 */
@Composable
fun LexiTheme(content: @Composable () -> Unit) {
    val primary = colorResource(R.color.colorPrimary)
    // The choice is made from the current context on each composition.
    val colorScheme = if (OSThemeFunctions.isDarkModeEnabled(LocalContext.current)) {
        darkColorScheme(primary = primary)
    } else {
        lightColorScheme(primary = primary)
    }
    MaterialTheme(colorScheme = colorScheme, typography = notoSansTypography(), content = content)
}
