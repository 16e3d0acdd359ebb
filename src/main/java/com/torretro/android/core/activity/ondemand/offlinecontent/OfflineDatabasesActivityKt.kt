/*
 * Adds a NavController shortcut that opens the auto-update info destination by its route string.
 */
package com.torretro.android.core.activity.ondemand.offlinecontent

import androidx.navigation.NavController

fun NavController.navigateToAutoUpdateInfo() =
    navigate(OfflineDatabasesRoute.AutoUpdateInfo.route)
