/*
 * Gives subclasses a side drawer, a back arrow in the action bar and a network warning icon. Both
 * setContentView overloads call setupView, so the drawer helper exists as soon as a subclass sets
 * its layout. onCreateOptionsMenu then binds the home menu item and starts collecting network
 * states. Each state updates the drawer and shows or hides the warning icon. Subclasses must
 * supply currentModule and may change the drawer and navigation view ids or hide the logo.
 */
package com.torretro.android.core.activity.v2

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.torretro.android.core.R
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.network.general.NetworkSensitiveUIState
import com.torretro.android.core.utils.DrawerUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

abstract class BaseNavigationActivity : BaseActivity() {
    lateinit var drawerUtil: DrawerUtil
    /**
     * Assigned only in onCreateOptionsMenu. onNetworkStateChanged reads it, which works because
     * collection starts only after this is assigned.
     */
    private lateinit var settingsMenuItem: MenuItem
    lateinit var drawerLayout: DrawerLayout
    lateinit var navigationRecyclerView: RecyclerView
    lateinit var navigationView: NavigationView
    lateinit var menu: Menu
    private val sharedPrefs: SharedPreferencesManager by inject()
    /**
     * Kept so that a repeated onCreateOptionsMenu cancels the previous collector instead of
     * running a second one.
     */
    private var networkTrackerJob: Job? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setupView()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        setupView()
    }

    private fun setupView() {
        // The !! makes a layout without this navigation view fail here with an exception.
        navigationView = findViewById<NavigationView>(navigationViewId())!!
        drawerLayout = findViewById(drawerLayoutViewId())
        navigationRecyclerView = findViewById(R.id.navigation_recycler_view)
        // Built with the connection state at this moment; later changes reach the helper through
        // onNetworkChanged.
        drawerUtil = DrawerUtil(
            this,
            navigationView,
            drawerLayout,
            navigationRecyclerView,
            currentModule(),
            networkWatcher.isConnected()
        )
        // setupNavigation and the logo lookup run only when the subclass has a toolbar; without
        // one, the helper is built but never set up.
        if (toolbarId() != null) {
            drawerUtil.setupNavigation()
            if (!shouldDisplayLogo()) {
                findViewById<ImageView>(R.id.menu_toolbar_logo).visibility = View.GONE
            }
        }
        // The safe calls skip the back arrow when the activity has no action bar.
        val backIcon = ContextCompat.getDrawable(this, R.drawable.ic_baseline_arrow_back_ios_24)
        supportActionBar?.setHomeAsUpIndicator(backIcon)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    open fun onNetworkStateChanged(newState: NetworkSensitiveUIState) {
        val home = settingsMenuItem.actionView
        val icon = home?.findViewById<ImageView>(R.id.warningImage)
        drawerUtil.onNetworkChanged(newState)
        // Only IS_VISIBLE shows the warning icon; every other state hides it with INVISIBLE, so it
        // keeps its layout space.
        when (newState) {
            NetworkSensitiveUIState.IS_VISIBLE -> {
                icon?.visibility = View.VISIBLE
            }

            else -> {
                icon?.visibility = View.INVISIBLE
            }
        }
    }

    abstract fun currentModule(): Module

    open fun drawerLayoutViewId(): Int = R.id.drawer_layout

    open fun navigationViewId(): Int = R.id.navigation_view

    open fun shouldDisplayLogo(): Boolean = true

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(menuFile(), menu)
        // Must be assigned before setupNetworkTracker, since the state callbacks read this item.
        settingsMenuItem = menu.findItem(R.id.home_menu)
        val home = settingsMenuItem.actionView
        home?.setOnClickListener {
            drawerUtil.openDrawer()
        }
        setupNetworkTracker()
        return true
    }

    private fun setupNetworkTracker() {
        networkTrackerJob?.cancel()
        // Collection runs in lifecycleScope, so it ends when the activity is destroyed.
        networkTrackerJob = lifecycleScope.launch {
            networkWatcher.subscribe().collect { newState ->
                onNetworkStateChanged(newState)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.home_menu -> drawerUtil.openDrawer()
            // The action-bar up arrow acts like back, so an open drawer closes before the screen
            // is left.
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    private fun menuFile(): Int = R.menu.basic_menu

    override fun onResume() {
        super.onResume()
    }

    /**
     * Back first closes an open drawer and leaves the screen only when the drawer is already shut.
     */
    override fun onBackPressed() {
        if (drawerUtil.isDrawerOpen()) {
            drawerUtil.closeDrawer()
        } else {
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        drawerUtil.onConfigurationChanged()
    }
}
