/*
 * Screen that inflates the activity_manage_notes layout when created and reports
 * Module.ManageNotes through the currentModule hook it overrides from BaseNavigationActivity.
 */
package com.torretro.android.core.activity.v2

import android.content.Context
import android.os.Bundle
import com.torretro.android.core.R
import com.torretro.android.core.enums.Module

class ManageNotesActivity : BaseNavigationActivity() {

    private var TAG = "ManageNotesActivity"
    private val context: Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_notes)
    }

    override fun currentModule(): Module = Module.ManageNotes
}
