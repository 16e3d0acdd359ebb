/*
 * Shows a screen with a searchable toolbar and a navigation drawer for the Databases module, and
 * marks the network state with a warning icon. onCreate must assign binding first, because the
 * lazy drawerUtil and the toolbar listeners read it. After that it starts collecting network
 * states in lifecycleScope. Each state is passed to the drawer and also shows or hides the warning
 * icon. The companion builds launch intents whose extras use the key constants.
 */
package com.torretro.android.core.couchbase.indexItem

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.lifecycleScope
import com.torretro.android.core.R
import com.torretro.android.core.activity.v2.BaseActivity
import com.torretro.android.core.databinding.ActivityIndexitemBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.network.general.NetworkSensitiveUIState
import com.torretro.android.core.utils.DrawerUtil
import kotlinx.coroutines.launch

class IndexItemActivity : BaseActivity() {
    private lateinit var binding: ActivityIndexitemBinding
    /**
     * This is built on first access from binding views, so touching it before onCreate assigns
     * binding makes the lateinit read throw.
     */
    private val drawerUtil by lazy {
        DrawerUtil(
            this,
            binding.navigationView.root,
            binding.drawerLayout,
            binding.navigationView.navigationRecyclerView,
            currentModule(),
        )
    }

    private fun currentModule(): Module {
        return Module.Databases
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIndexitemBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.searchableIndexToolbar.imageViewBack.setOnClickListener {
            finish()
        }

        drawerUtil.setupNavigation()
        binding.searchableIndexToolbar.imageViewMenu.root.setOnClickListener {
            drawerUtil.openDrawer()
        }
        setupNetworkTracker()
    }

    private fun setupNetworkTracker() {
        // lifecycleScope cancels this collection when the activity is destroyed, and the collect
        // callback runs on the main thread so it can update views.
        lifecycleScope.launch {
            networkWatcher
                .subscribe()
                .collect(::onNetworkStateChanged)
        }
    }

    /**
     * Looks up warningImage by id on every call. Only IS_VISIBLE shows the icon, and every other
     * state sets INVISIBLE, which still keeps the icon's layout space.
     */
    internal fun onNetworkStateChanged(newState: NetworkSensitiveUIState) {
        val imageWarning = findViewById<ImageView>(R.id.warningImage)
        drawerUtil.onNetworkChanged(newState)

        when (newState) {
            NetworkSensitiveUIState.IS_VISIBLE -> imageWarning.visibility = View.VISIBLE
            else -> imageWarning.visibility = View.INVISIBLE
        }
    }
    /**
     * Reads the toolbar's search view from binding, so using it before onCreate inflates the
     * layout throws.
     */
    val indexItemSearchView: SearchView
        get() {
            return binding.searchableIndexToolbar.indexItemSearchView
        }

    companion object {
        val INDEX_ITEMS_INDEX_ID = "INDEXITEM_EXTRA_KEY_INDEX_ID"
        val INDEX_ITEMS_INDEX_NAME = "INDEXITEM_EXTRA_KEY_INDEX_NAME"
        val INDEX_ITEMS_DATASET_CODE = "INDEXITEM_EXTRA_KEY_DATASETCODE"
        val INDEX_ITEMS_DATASET_NAME = "INDEX_ITEM_DATASET_NAME"
        val INDEX_ITEMS_JSON = "INDEX_ITEMS_JSON"
        val INDEX_ITEMS_MULTIPLE_INDEX_BOOL = "INDEX_ITEMS_MULTIPLE_INDEX_BOOL"

        /**
         * This overload sets no JSON or multiple-index extras, so a reader of those keys finds
         * them absent.
         */
        fun getIntent(
            context: Context,
            datasetCode: String,
            datasetName: String,
            indexId: String,
            indexName: String,
        ): Intent {
            val intent = Intent(context, IndexItemActivity::class.java)
            intent.putExtra(INDEX_ITEMS_INDEX_ID, indexId)
            intent.putExtra(INDEX_ITEMS_INDEX_NAME, indexName)
            intent.putExtra(INDEX_ITEMS_DATASET_CODE, datasetCode)
            intent.putExtra(INDEX_ITEMS_DATASET_NAME, datasetName)
            return intent
        }

        /**
         * For example, getIntent(ctx, "A", "B", "1", "N", "[]") stores "[]" under INDEX_ITEMS_JSON
         * and false under INDEX_ITEMS_MULTIPLE_INDEX_BOOL.
         */
        fun getIntent(
            context: Context,
            datasetCode: String,
            datasetName: String,
            indexId: String,
            indexName: String,
            indexItemsJson: String,
            isMultipleIndexes: Boolean = false,
        ): Intent {
            val intent = Intent(context, IndexItemActivity::class.java)
            intent.putExtra(INDEX_ITEMS_INDEX_ID, indexId)
            intent.putExtra(INDEX_ITEMS_INDEX_NAME, indexName)
            intent.putExtra(INDEX_ITEMS_DATASET_CODE, datasetCode)
            intent.putExtra(INDEX_ITEMS_JSON, indexItemsJson)
            intent.putExtra(INDEX_ITEMS_DATASET_NAME, datasetName)
            intent.putExtra(INDEX_ITEMS_MULTIPLE_INDEX_BOOL, isMultipleIndexes)
            return intent
        }
    }
}
