/*
 * Shows the downloaded modules that have a recorded update time, along with the latest dataset
 * update status. In onCreate, the view model is asked to load downloaded modules, and an observer
 * on its LiveData copies each module's last-updated value from preferences into the adapter.
 * Separately, the status text from LexiDataSource is shown and persisted to preferences. When that
 * text is empty, the persisted text is shown instead. The adapter is only ever appended to here,
 * so repeated emissions rely on the contains check to avoid duplicate rows.
 */
package com.torretro.android.core.activity.v2

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.couchbase.lite.ResultSet
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.LibraryViewModelFactory
import com.torretro.android.core.couchbase.data.LexiDataSource
import com.torretro.android.core.couchbase.library.DatabaseAdapterItem
import com.torretro.android.core.couchbase.library.DownloadedModuleAdapter
import com.torretro.android.core.couchbase.library.LibraryViewModel
import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem
import com.torretro.android.core.databinding.ActivityUpdateHistoryBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.utils.addDivider
import org.koin.android.ext.android.inject

class UpdateHistoryActivity : BaseNavigationActivity() {
    private lateinit var binding: ActivityUpdateHistoryBinding
    private val sharedPreferencesManager = SharedPreferencesManager.getInstance(this)
    private val lexiDataSource: LexiDataSource<ResultSet> by inject()
    private val libraryViewModelFactory: LibraryViewModelFactory by inject()
    /**
     * Built lazily through the injected factory, so the first access in onCreate happens after the
     * activity can serve as the ViewModelStoreOwner.
     */
    private val viewModel: LibraryViewModel by lazy {
        ViewModelProvider(this, libraryViewModelFactory).get(LibraryViewModel::class.java)
    }

    private val downloadedModulesAdapter: DownloadedModuleAdapter by lazy {
        DownloadedModuleAdapter()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUpdateHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The load starts before the observer is attached; LiveData still delivers its current
        // value once the observer below is registered and the activity is active.
        viewModel.getDownloadedModules(false, true)
        val recyclerUpdatedHistory = findViewById<RecyclerView>(R.id.recyclerViewUpdatedModulesHistory)
        binding.recyclerViewUpdatedModulesHistory.addDivider(R.drawable.library_item_divider)
        recyclerUpdatedHistory.adapter = downloadedModulesAdapter
        val observer = Observer<List<DatabaseAdapterItem>> { items ->
            items.forEach {
                // Every emitted item must be a ModuleDatabaseAdapterItem, otherwise this cast
                // throws ClassCastException.
                val module = it as ModuleDatabaseAdapterItem
                // Overwritten from preferences by title on every emission; a null result means no
                // update was recorded, and the next check then excludes the module.
                module.updatableDatabase.lastUpdated = sharedPreferencesManager.getLastUpdated(module.updatableDatabase.title)
                // The adapter keeps earlier items, so this check stops a second emission of the
                // same module from adding another row.
                if (!downloadedModulesAdapter.dataSource.contains(it) && module.updatableDatabase.lastUpdated != null) {
                    downloadedModulesAdapter.add(module)
                }
            }
        }
        viewModel.downloadedModuleListLiveData.observe(this, observer)

        // If the current status is "A" and "B" is stored, "A" is shown and saved; if the current
        // status is empty, "B" is shown; if both are empty, the status views stay in their layout
        // state.
        val updateStatus = lexiDataSource.getUpdateStatus()
        val lastUpdateStatus = sharedPreferencesManager.lastUpdatedStatus
        if(updateStatus.isNotEmpty()) {
            showUpdatedStatus(updateStatus)
            if(updateStatus != lastUpdateStatus) {
                sharedPreferencesManager.lastUpdatedStatus = updateStatus
            }

        } else if(lastUpdateStatus.isNotEmpty()) {
            showUpdatedStatus(lastUpdateStatus)
        }
    }

    /**
     * Both labels are revealed together, so the dataset caption only appears when there is status
     * text to show.
     */
    private fun showUpdatedStatus(updateStatus: String) {
        binding.textViewDatasetContent.visibility = View.VISIBLE
        binding.textViewUpdateStatus.visibility = View.VISIBLE
        binding.textViewUpdateStatus.text = updateStatus
    }

    override fun currentModule() = Module.UpdateHistory
}
