/*
 * Shows the privacy policy layout and reports Module.PrivacyPolicy to the navigation base class as
 * the current module.
 */
package com.torretro.android.core.activity.v2

import android.os.Bundle
import com.torretro.android.core.R
import com.torretro.android.core.enums.Module

class PrivacyPolicyActivity : BaseNavigationActivity() {

    override fun currentModule(): Module {
        return Module.PrivacyPolicy
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
    }
}
