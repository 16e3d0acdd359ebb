package com.torretro.android.core.activity.ondemand.offlinecontent

import android.os.Bundle
import androidx.compose.ui.platform.ComposeView
import com.torretro.android.core.R
import com.torretro.android.core.activity.v2.BaseNavigationActivity
import com.torretro.android.core.enums.Module

/**
 * setContentView here runs the base class's setupView, so default_compose_layout must contain the
 * drawer, navigation view and navigation recycler view.
 */
class OfflineDatabasesActivity : BaseNavigationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.default_compose_layout)
        findViewById<ComposeView>(R.id.compose_view).apply {
            setContent {
                LexiTheme {
                    OfflineDatabasesMainView()
                }
            }
        }
    }

    override fun currentModule(): Module = Module.OfflineScreen
}
