/*
 * Hosts a searchable index screen: onCreate inflates the view binding, wires the toolbar's back
 * and menu buttons, sets up the navigation drawer and starts watching network state. The drawer
 * helper is built lazily from the binding, so it can only be touched after onCreate has assigned
 * binding. Each network state emitted is passed to the drawer and also shows or hides a warning
 * image. Other code reaches the toolbar's search bar and search view through the public accessors.
 */
package com.torretro.android.core.couchbase.index

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import com.torretro.android.core.R
import com.torretro.android.core.activity.v2.BaseActivity
import com.torretro.android.core.databinding.ActivityIndexBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.network.general.NetworkSensitiveUIState
import com.torretro.android.core.utils.DrawerUtil
import kotlinx.coroutines.launch

class IndexActivity : BaseActivity() {

    companion object {
        const val datasetExtraKeyCode = "DATASET_EXTRA_KEY_CODE"
        const val datasetExtraKeyName = "DATASET_EXTRA_KEY_NAME"
        const val datasetExtraKeyDescription = "DATASET_EXTRA_KEY_DESCRIPTION"
        /**
         * Stores the code, name and optional description under the keys above; a null description
         * is still put as an extra, with a null value.
         */
        fun getIntent(
            context: Context, datasetCode: String, datasetName: String, description: String? = null): Intent {
            val intent = Intent(context, IndexActivity::class.java)
            intent.putExtra(datasetExtraKeyCode, datasetCode)
            intent.putExtra(datasetExtraKeyName, datasetName)
            intent.putExtra(datasetExtraKeyDescription, description)
            return intent
        }
    }

    private lateinit var binding: ActivityIndexBinding
    /**
     * Built on first access from the inflated binding, so reading it before binding is assigned
     * throws UninitializedPropertyAccessException.
     */
    private val drawerUtil: DrawerUtil by lazy {
        val activity = this as AppCompatActivity
        val root = binding.navigationView.root
        val drawerLayout = binding.drawerLayout
        val navigationRecyclerView = binding.navigationView.navigationRecyclerView
        val currentModule = currentModule()
        DrawerUtil(activity, root, drawerLayout, navigationRecyclerView, currentModule)
    }

    private fun currentModule(): Module {
        return Module.OfflineScreen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIndexBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.searchableIndexToolbar.imageViewBack.setOnClickListener {
            finish()
        }
        // Runs after binding is assigned in this method, which lets the lazy drawerUtil read the
        // views it needs.
        drawerUtil.setupNavigation()
        binding.searchableIndexToolbar.imageViewMenu.root.setOnClickListener {
            drawerUtil.openDrawer()
        }

        setupNetworkTracker()
    }

    fun getSearchViewBar(): View {
        return binding.searchableIndexToolbar.searchBarView
    }

    private fun setupNetworkTracker() {
        // Collection runs in lifecycleScope, so it is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            networkWatcher.subscribe().collect { onNetworkStateChanged(it) }
        }
    }

    internal fun onNetworkStateChanged(newState: NetworkSensitiveUIState) {
        val warningImage: ImageView = findViewById(R.id.warningImage)
        drawerUtil.onNetworkChanged(newState)
        // Only IS_VISIBLE shows the warning; every other state hides it with INVISIBLE, which
        // keeps its layout space.
        when (newState) {
            NetworkSensitiveUIState.IS_VISIBLE -> warningImage.visibility = View.VISIBLE
            else -> warningImage.visibility = View.INVISIBLE
        }
    }

    val indexItemSearchView: SearchView
        get() = binding.searchableIndexToolbar.indexItemSearchView
}
