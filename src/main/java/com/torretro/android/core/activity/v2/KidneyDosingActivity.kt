/*
 * Hosts the kidney dosing screen in a Compose NavHost inside the shared navigation shell. onCreate
 * builds a NavHostController by hand, registers a back callback tied to it, then sets content
 * whose single destination renders KidneyDosingScreen with the controller and this activity.
 */
package com.torretro.android.core.activity.v2

import android.os.Bundle
import androidx.activity.addCallback
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.ActivityNavigator
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.DialogNavigator
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.torretro.android.core.R
import com.torretro.android.core.enums.MainNavigation
import com.torretro.android.core.enums.Module
import com.torretro.android.core.ui.KidneyDosingScreen

class KidneyDosingActivity : BaseNavigationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.default_compose_layout)
        val composeView = findViewById<ComposeView>(R.id.compose_view)

        // Built outside composition, so it is not remembered; each onCreate gets a fresh
        // controller and no saved navigation state is restored into it here.
        val navController = rememberNavControllerInActivity()

        val activity = this
        // Registered disabled and bound to this activity's lifecycle, so it runs only after
        // something sets isEnabled to true; it then pops one destination, or finishes the activity
        // when nothing was popped.
        onBackPressedDispatcher.addCallback(this, false) {
            if (navController.popBackStack()) {
                return@addCallback
            } else {
                activity.finish()
            }
        }

        composeView.setContent {
            NavHost(
                navController = navController,
                startDestination = MainNavigation.KIDNEY_DOSING_SCREEN.screenKey
            ) {
                composable(MainNavigation.KIDNEY_DOSING_SCREEN.screenKey) {
                    KidneyDosingScreen(navController, activity)
                }
            }
        }
    }

    /**
     * Registers the navigators a NavHost draws on: Compose for composable destinations, Dialog for
     * dialog destinations and Activity for activity destinations.
     */
    private fun rememberNavControllerInActivity(): NavHostController {
        val navController = NavHostController(this)

        navController.navigatorProvider.apply {
            addNavigator(ComposeNavigator())
            addNavigator(DialogNavigator())
            addNavigator(ActivityNavigator(this@KidneyDosingActivity))
        }

        return navController
    }

    override fun currentModule(): Module {
        return Module.KidneyDosing
    }
}
