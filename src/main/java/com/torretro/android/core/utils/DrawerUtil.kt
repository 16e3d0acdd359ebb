/*
 * Builds and drives the side navigation drawer for one activity: setupNavigation fills a
 * RecyclerView menu, wires item taps to usage logging and NavigationManager, and attaches a drawer
 * toggle. The drawer panel holds two alternating views, the menu list and an edit-profile view,
 * and openDrawer, setupInitialDrawerView and openEditProfile switch which one shows. adapter and
 * editProfile stay null until setupNavigation runs, so it has to be called first; the other
 * methods use safe calls and skip those parts otherwise. Later calls relay configuration and
 * network changes to the drawer and adapter.
 */
package com.torretro.android.core.utils

import android.os.Handler
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.torretro.android.core.R
import com.torretro.android.core.adapters.MenuViewAdapter
import com.torretro.android.core.enums.Module
import com.torretro.android.core.interfaces.OnItemClickListener
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.network.general.NetworkSensitiveUIState
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.usage.LexiUsageEvents
import com.torretro.android.core.views.custom.MyAccountView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * DrawerUtil is a utility class that manages the setup and behavior of a navigation drawer
 * in the application. It handles the configuration of the drawer's layout, menu items, and
 * user interactions, while providing methods to open, close, and update the drawer's state.
 * The class also includes logic for responding to configuration changes and network state updates.
 */
class DrawerUtil(
        val activity: AppCompatActivity,
        val navigationView: NavigationView,
        val drawerLayout: DrawerLayout,
        private val recyclerView: RecyclerView,
        private val selectedModule: Module,
        private val isConnected: Boolean = false ) : KoinComponent {

    private var mApplication: LexiApplication = LexiApplication.getApplication()
    private val sharedPreferencesManager: SharedPreferencesManager by inject()

    private var adapter: MenuViewAdapter? = null
    private var editProfile : View? = null
    /**
     * Bound to the application's main looper so the delayed close in onConfigurationChanged runs
     * on the UI thread.
     */
    private var mHandler: Handler = Handler(mApplication.mainLooper)

    fun setupNavigation() {

        recyclerView.layoutManager = LinearLayoutManager(activity)

        editProfile = navigationView.findViewById(R.id.editProfile)

        applySystemBarInsets()

        // Menu order is fixed: Home, the modules MenuUtils reports as active, Bookmarks and
        // History, then app items, with Separator entries between groups. MyAccount appears only
        // for SSO users, Update only when content delivery is off, and the final separator with
        // Signout only for non-IAP customers.
        val menuItems: ArrayList<Module> = ArrayList()
        menuItems.add(Module.Home)
        menuItems.addAll(MenuUtils.activeMenuItems(mApplication))
        menuItems.add(Module.Separator)

        menuItems.add(Module.Bookmarks)
        menuItems.add(Module.History)
        menuItems.add(Module.Separator)

        menuItems.add(Module.AppInfo)
        if (sharedPreferencesManager.isSsoUser) menuItems.add(Module.MyAccount)
        menuItems.add(Module.OfflineScreen)
        menuItems.add(Module.WorkOffline)
        if(!ServerInfoDataManager.getInstance(mApplication.applicationContext).isContentDeliveryFeatureEnabled()) {
            menuItems.add(Module.Update)
        }
        menuItems.add(Module.Preferences)
        if(!sharedPreferencesManager.isIAPCustomer()) {
            menuItems.add(Module.Separator)
            menuItems.add(Module.Signout)
        }

        adapter = MenuViewAdapter(activity, menuItems, selectedModule, object: OnItemClickListener<Module>{
            override fun onItemClick(module: Module) {
                //launch / show
                if (module != selectedModule) {
                    clearSelectedData()
                    // The drawer stays open for MyAccount, while every other choice closes it
                    // before navigating.
                    if (module != Module.MyAccount) {
                        drawerLayout.closeDrawers()
                    }
                    val lexiEventId = when(module) {
                        Module.Home -> "lmo-top-menu-home"
                        Module.AppInfo -> "lmo-top-menu-info"
                        Module.Bookmarks -> "lmo-top-menu-bookmarks"
                        Module.History -> "lmo-top-menu-history"
                        Module.Calculator -> "lmo-top-menu-calc"
                        Module.Interact -> "lmo-top-menu-interact"
                        Module.IVCompat -> "lmo-top-menu-ivc"
                        Module.DrugId -> "lmo-top-menu-drugid"
                        Module.MyAccount -> "lmo-top-menu-my-account"
                        Module.KidneyDosing -> "lmo-kidney-menu"
                        else -> ""
                    }

                    // Modules without a mapped event id fall to the empty string and are navigated
                    // to without logging usage.
                    if (lexiEventId.isNotEmpty()) {
                        mApplication.getLexiUsageManager().logUsage(LexiUsageEvents.globalUsageWithTime(lexiEventId))
                    }

                    NavigationManager.goToModule(activity, module, this@DrawerUtil)
                }
            }
        }, isConnected) {
            // Close drawer
            drawerLayout.closeDrawers()
        }

        recyclerView.adapter = adapter

        // The overrides only call super; adding the toggle as a listener and calling syncState
        // keeps the toolbar indicator in step with the drawer's open state.
        val actionBarDrawerToggle: ActionBarDrawerToggle = object : ActionBarDrawerToggle(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
            }
        }
        drawerLayout.addDrawerListener(actionBarDrawerToggle)
        actionBarDrawerToggle.syncState()

    }

    private fun applySystemBarInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(navigationView) { _, insets ->
            val bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            // Only the bottom padding is replaced with the system bar inset, so the last menu row
            // and the profile view clear the navigation bar; the insets are returned unconsumed.
            recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight, bottomInset)
            editProfile?.let { it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, bottomInset) }
            insets
        }
        // Requests an insets pass now, so the padding is set without waiting for the next layout
        // change.
        ViewCompat.requestApplyInsets(navigationView)
    }

    fun openDrawer() {
        // Delegating to drawer.
        setupInitialDrawerView()
        adapter?.notifyDataSetChanged()
        // LEFT and RIGHT are absolute sides, so choosing by locale opens the end-side drawer in
        // both directions, the same side isDrawerOpen checks with GravityCompat.END.
        if (DeviceUtils.isRTLLocale()) {
            drawerLayout.openDrawer(Gravity.LEFT)
        } else {
            drawerLayout.openDrawer(Gravity.RIGHT)
        }
    }

    fun isDrawerOpen(): Boolean {
        return drawerLayout.isDrawerOpen(GravityCompat.END)
    }

    fun closeDrawer() {
        drawerLayout.closeDrawers()
    }

    /**
     * Restores the menu; the menu list and the edit-profile view are shown one at a time, never
     * together.
     */
    fun setupInitialDrawerView() {
        editProfile?.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
    }

    /**
     * The JVM name matches the Kotlin name, fixing it for Java callers. For SSO users the
     * MyAccountView is set up with this instance before it replaces the menu.
     */
    @JvmName("openEditProfile")
    fun openEditProfile() {
        if(sharedPreferencesManager.isSsoUser) {
            activity.findViewById<MyAccountView>(R.id.editProfile).setupView(activity, this)
        }
        editProfile?.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    fun onConfigurationChanged() {
        // Close the drawer shortly after a configuration change
        mHandler.postDelayed({
            DrawerTools.closeDrawerIfOpen(drawerLayout, navigationView)
        }, 500)
    }

    fun onNetworkChanged(newNetworkState: NetworkSensitiveUIState) {
        // The adapter receives true only when the state is IS_HIDDEN, and false for every other
        // state.
        adapter?.updateItem(newNetworkState == NetworkSensitiveUIState.IS_HIDDEN)
    }

    fun clearSelectedData() {
        // Only an Interact or IVCompat selection has data to clear, each through its own
        // application method; any other module clears nothing.
        when (selectedModule) {
            Module.Interact, Module.Separator -> {
                mApplication.clearInteractAnalysisSelection()
            }
            Module.IVCompat, Module.Separator -> {
                mApplication.clearAnalysisSelection()
            }
            else -> {}
        }
    }

    fun setDrawerCloseListener(listener: DrawerLayout.DrawerListener) {
        // Adds rather than replaces, so listeners accumulate alongside the toggle registered in
        // setupNavigation.
        drawerLayout.addDrawerListener(listener)
    }
}
