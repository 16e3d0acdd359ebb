/*
 * Shows the content policy screen in the shared navigation shell by inflating its layout and
 * reporting Module.ContentPolicy.
 */
package com.torretro.android.core.activity.v2

import android.os.Bundle
import com.torretro.android.core.R
import com.torretro.android.core.enums.Module

class ContentPolicyActivity : BaseNavigationActivity() {
    override fun currentModule(): Module = Module.ContentPolicy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_policy)
    }
}
