/*
 * Builds the library screen by inflating the layout, wiring the toolbar's back and menu buttons,
 * hiding search and placing a NewLibraryFragment in the outer container. It then follows network
 * state for as long as the activity lives. Each state goes both to the drawer and to the menu
 * icon's warning badge. The companion helpers start this activity with a single string extra.
 */
package com.torretro.android.core.couchbase.library

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.torretro.android.core.activity.v2.BaseActivity
import com.torretro.android.core.couchbase.libraryrewrite.NewLibraryFragment
import com.torretro.android.core.databinding.ActivityLibraryBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.network.general.NetworkSensitiveUIState
import com.torretro.android.core.utils.DrawerUtil
import kotlinx.coroutines.launch

class LibraryActivity : BaseActivity() {
    private fun currentModule(): Module = Module.OfflineScreen
    private lateinit var binding: ActivityLibraryBinding
    /**
     * Built on first use from views in binding, so that first use must come after binding is
     * assigned in onCreate, or the lateinit access throws.
     */
    private val drawerUtil: DrawerUtil by lazy {
        DrawerUtil(
            this,
            binding.navigationView.root,
            binding.drawerLayout,
            binding.navigationView.navigationRecyclerView,
            currentModule()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLibraryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.searchableToolbar.imageViewBack.setOnClickListener {
            finish()
        }

        // First use of drawerUtil, so the drawer is created here with the views just inflated.
        drawerUtil.setupNavigation()
        binding.searchableToolbar.imageViewMenu.let {
            it.hamburgerMenuView.setOnClickListener {
                drawerUtil.openDrawer()
            }
        }
        binding.searchableToolbar.imageViewSearch.visibility = View.GONE

        showLibrary()
        setupNetworkTracker()
    }

    private fun showLibrary() {
        replaceFragment(NewLibraryFragment())
    }

    /**
     * replace removes whatever fragment is already in outer_container. commitAllowingStateLoss
     * commits even after state is saved, at the risk of losing this transaction on restore.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .replace(com.torretro.android.core.R.id.outer_container, fragment)
            .commitAllowingStateLoss()
    }

    private fun setupNetworkTracker() {
        // The collection runs in lifecycleScope, so it is cancelled when the activity is
        // destroyed, and it handles each emitted state in order.
        lifecycleScope.launch {
            networkWatcher.subscribe().collect {
                onNetworkStateChanged(it)
            }
        }
    }

    private fun onNetworkStateChanged(newState: NetworkSensitiveUIState) {
        drawerUtil.onNetworkChanged(newState)

        // Only IS_VISIBLE shows the warning. Every other state makes it INVISIBLE, which keeps its
        // layout space, unlike GONE.
        when (newState) {
            NetworkSensitiveUIState.IS_VISIBLE -> binding.searchableToolbar.imageViewMenu.warningImage.visibility =
                View.VISIBLE

            else -> binding.searchableToolbar.imageViewMenu.warningImage.visibility =
                View.INVISIBLE
        }

    }

    companion object {
        const val LAUNCH_WITH_DOWNLOAD_ALL = "LAUNCH_WITH_DOWNLOAD_ALL"
        const val DATA_SET_CODE_FOR_LOADING = "DATA_SET_CODE_FOR_LOADING"

        /**
         * Puts the string under LAUNCH_WITH_DOWNLOAD_ALL and starts the activity from the caller.
         */
        fun launchWithDownloadAll(activity: Activity, downloadAll: String) {
            val intent = Intent(activity, LibraryActivity::class.java)
            intent.putExtra(LAUNCH_WITH_DOWNLOAD_ALL, downloadAll)
            activity.startActivity(intent)
        }

        fun launchWithLoading(activity: Activity, dataSetCode: String) {
            val intent = Intent(activity, LibraryActivity::class.java)
            intent.putExtra(DATA_SET_CODE_FOR_LOADING, dataSetCode)
            activity.startActivity(intent)
        }
    }
}
