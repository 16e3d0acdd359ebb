/*
 * Names the two offline-database navigation destinations as serializable objects, each holding the
 * string route that navigation calls use.
 */
package com.torretro.android.core.activity.ondemand.offlinecontent

import kotlinx.serialization.Serializable

@Serializable
sealed class OfflineDatabasesRoute(val route: String) {
    @Serializable
    object AutoUpdateInfo : OfflineDatabasesRoute("auto_update_info")

    @Serializable
    object OfflineContent : OfflineDatabasesRoute("offline_content")
}
