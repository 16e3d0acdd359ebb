package com.torretro.android.core.activity.ondemand.offlinecontent

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.torretro.android.core.activity.ondemand.autoupdate.AutoUpdateInfoRoute

internal object ComposableSingletonsOfflineDatabasesActivityKt {
    // lambda-1: content of the auto update info destination
    internal val lambda1: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { _ ->
        AutoUpdateInfoRoute()
    }

    // lambda-2: navigation host for the offline databases screens
    internal val lambda2: @Composable () -> Unit = {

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

            // Reuses the stored lambda1 instead of building a new lambda, so this destination
            // keeps one shared content instance.
            composable(
                route = OfflineDatabasesRoute.AutoUpdateInfo.route,
                content = lambda1
            )
        }
    }
}
