package com.torretro.android.core.activity.ondemand.offlinecontent

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.torretro.android.core.activity.ondemand.autoupdate.AutoUpdateInfoRoute

internal object ComposableSingletonsOfflineDatabasesActivityKt {
    // content of the auto update info destination
    internal val autoUpdateInfoContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
        AutoUpdateInfoRoute()
    }

    // navigation host for the offline databases screens
    internal val offlineDatabasesNavHost: @Composable () -> Unit = {

        val navController = rememberNavController()
        val startDestination = OfflineDatabasesRoute.OfflineContent.route

        NavHost(
            navController = navController,
            startDestination = startDestination
        ) {
            // Registered under the same route used as startDestination, so this screen is the
            // first one shown.
            composable(route = OfflineDatabasesRoute.OfflineContent.route) {
                // The callback captures this host's navController, so auto update info navigation
                // uses this graph's back stack.
                OfflineContentRoute(
                    navigateToOfflineContentScreen = { navController.navigateToAutoUpdateInfo() }
                )
            }

            // Reuses the stored autoUpdateInfoContent instead of building a new lambda, so this destination
            // keeps one shared content instance.
            composable(
                route = OfflineDatabasesRoute.AutoUpdateInfo.route,
                content = autoUpdateInfoContent
            )
        }
    }
}
