/*
 * Saves the dark-mode choice each time the spinner reports a selection by calling the activity's
 * saveTheme; clearing the selection does nothing.
 */
package com.torretro.android.core.activity.v2

import android.view.View
import android.widget.AdapterView

class SetupThemeItemSelectedListener(private val activity: SettingsActivity) :
  AdapterView.OnItemSelectedListener {

  override fun onItemSelected(
    parent: AdapterView<*>?,
    view: View?,
    position: Int,
    id: Long
  ) {
    activity.saveTheme()
  }

  override fun onNothingSelected(parent: AdapterView<*>?) {}
}
