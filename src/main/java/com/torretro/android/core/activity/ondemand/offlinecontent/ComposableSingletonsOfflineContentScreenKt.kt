/*
 * Stores a reusable composable that renders OfflineContentRoute with an empty callback, so its
 * navigation does nothing.
 */
package com.torretro.android.core.activity.ondemand.offlinecontent

import androidx.compose.runtime.Composable

internal object ComposableSingletonsOfflineContentScreenKt {
    internal val offlineContentRouteWithoutAutoUpdateInfo: @Composable () -> Unit = @Composable {
        OfflineContentRoute({})
    }
}
