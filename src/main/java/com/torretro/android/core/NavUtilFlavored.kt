/*
 * Opens the settings screen, passing the nullable shouldLogout flag unchanged into the intent that
 * AppSettingsActivity builds.
 */
package com.torretro.android.core

import android.app.Activity
import com.torretro.android.core.settings.AppSettingsActivity

class NavUtilFlavored {
    companion object {
        fun launchAppSettings(activity: Activity, shouldLogout: Boolean?) {
            val showAppSettingsIntent = AppSettingsActivity.createBundleWithIntent(
                activity,
                shouldLogout
            )
            activity.startActivity(showAppSettingsIntent)
        }
    }
}
