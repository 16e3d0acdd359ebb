/*
 * Renders the main activity's home screen and decides what a tap on a module tile does. The
 * composable builds a click handler that may log a usage event and then navigates to the chosen
 * module. It hands that handler, the module list and the activity's what's-new alert state to the
 * activity's HomeScreen.
 */
package com.torretro.android.core.activity.v2

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.usage.LexiUsageEvents

class MainActivityHomeContent(
    private val activity: MainActivity,
    private val newActiveModules: List<Module>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Only KidneyDosing, Interact, IVCompat, Calculator and DrugId log a usage event, and any
        // other module logs nothing. Navigation after the when runs for every module.
        val onModuleClick: (Module) -> Unit = { module ->
            when (module) {
                Module.KidneyDosing -> {
                    activity.mApplication.lexiUsageManager.logUsage(LexiUsageEvents.kidneyDosingTappedFromHome())
                }

                Module.Interact -> {
                    activity.mApplication.lexiUsageManager.logUsage(LexiUsageEvents.interactHomeTapped())
                }

                Module.IVCompat -> {
                    activity.mApplication.lexiUsageManager.logUsage(LexiUsageEvents.IVCHomeTapped())
                }

                Module.Calculator -> {
                    activity.mApplication.lexiUsageManager.logUsage(LexiUsageEvents.calcViewedFromHome())
                }

                Module.DrugId -> {
                    activity.mApplication.lexiUsageManager.logUsage(LexiUsageEvents.drugidViewedfromHome())
                }

                else -> {

                }
            }
            NavigationManager.goToModule(activity.context, module, activity.drawerUtil)
        }

        // The module list is fixed when this object is built, so showing a changed list needs a
        // new instance.
        activity.HomeScreen(
            newActiveModules,
            onModuleClick,
            activity.showWhatsNewAlertState
        )
    }
}
