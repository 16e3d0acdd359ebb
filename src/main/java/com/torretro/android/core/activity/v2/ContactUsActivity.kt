package com.torretro.android.core.activity.v2

import android.os.Bundle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.ui.platform.ComposeView
import com.torretro.android.core.R
import com.torretro.android.core.enums.Module

class ContactUsActivity : BaseNavigationActivity() {

    override fun currentModule(): Module {
        return Module.ContactUs
    }

    /**
     * The opt-in covers experimental Material 3 API reached from the Compose content set below.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.default_compose_layout)
        // The layout must hold a ComposeView with id compose_view, or setContent fails.
        val composeView = findViewById<ComposeView>(R.id.compose_view)
        composeView.setContent {
            ContactUsScreen()
        }
    }
}
