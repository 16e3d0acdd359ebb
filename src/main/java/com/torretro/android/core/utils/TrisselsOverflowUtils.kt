/*
 * Attaches a popup menu to an AppContextualMenu's overflow button; choosing the about or help item
 * opens the matching dialog through a new DialogUtils instance.
 */
package com.torretro.android.core.utils

import android.app.Activity
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.torretro.android.core.R
import com.torretro.android.core.views.AppContextualMenu

class TrisselsOverflowUtils(private val activity: Activity, appContextualMenu: AppContextualMenu)  {

    init {
        // If the overflow button is null, no listener is attached and the menu cannot open.
        appContextualMenu.overFlowButton?.setOnClickListener { view: View ->
            showTrisselsMenu(view)
        }
    }

    private fun showTrisselsMenu(view: View) {
        PopupMenu(activity, view).apply {
            setOnMenuItemClickListener { item: MenuItem? ->
                when (item?.itemId) {
                    R.id.trissels_about -> {
                        showAboutTrissels()
                        true
                    }
                    R.id.trissels_help -> {
                        showTrisselsHelp()
                        true
                    }
                    else -> false
                }
            }
            // The click listener is set before the menu is inflated from R.menu.trissels_menu and
            // shown.
            inflate(R.menu.trissels_menu)
            show()
        }
    }

    private fun showTrisselsHelp() {
        DialogUtils(activity).showTrisselsHelp()
    }

    private fun showAboutTrissels() {
        DialogUtils(activity).showAboutTrissels()
    }
}
