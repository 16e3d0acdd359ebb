package com.torretro.android.core.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.drawerlayout.widget.DrawerLayout

/**
 * DrawerTools is a utility object that provides public methods for managing drawer layouts and
 * keyboard visibility. It includes functions for unlocking drawers, closing the keyboard,
 * and closing drawers if they are open.
 */
object DrawerTools {
    /**
     * Unlocks the drawer for interaction e.g. drawer toggle button
     *
     * @param layout the DrawerLayout to unlock (nullable)
     */
    fun unlockDrawer(layout: DrawerLayout?) {
        layout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * Does nothing when the activity is null or nothing has focus, because hiding needs the
     * focused view's window token. Flags 0 hides the keyboard without the HIDE_IMPLICIT_ONLY
     * restriction.
     */
    fun closeKeyboard(act: Activity?) {
        act?.let {
            it.currentFocus?.let { currentFocus ->
                val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(currentFocus.windowToken, 0)
            }
        }
    }

    /**
     * Does nothing unless both views are given and the drawer is currently open.
     */
    fun closeDrawerIfOpen(drawerLayout: DrawerLayout?, drawerLeft: View?) {
        if (drawerLeft != null && drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(drawerLeft)) {
                drawerLayout.closeDrawer(drawerLeft)
            }
        }
    }
}
