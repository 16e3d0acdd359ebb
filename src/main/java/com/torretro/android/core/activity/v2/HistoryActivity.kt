/*
 * Shows the history screen inside the shared navigation shell: it inflates its layout after the
 * base setup runs and reports Module.History as the current module.
 */
package com.torretro.android.core.activity.v2

import android.content.Context
import android.os.Bundle
import com.torretro.android.core.R
import com.torretro.android.core.enums.Module

class HistoryActivity : BaseNavigationActivity() {
    private var TAG = "HistoryActivity"
    private var context: Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
    }

    override fun currentModule(): Module = Module.History
}
