/*
 * Loads downloaded modules and a dataset update date into one UI state that callers observe
 * through uiState. Construction starts both loads: the module list is fetched on the IO dispatcher
 * inside viewModelScope, while the dataset date is read synchronously. Each load changes only its
 * own field through update and copy, so neither load overwrites the other's result.
 */
package com.torretro.android.core.activity.ondemand.autoupdate

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.couchbase.lite.ResultSet
import com.torretro.android.core.couchbase.data.LexiDataSource
import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedModulesUseCase
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.utils.DatasetUtils
import com.torretro.android.core.utils.Log
import com.torretro.android.core.utils.MenuUtils
import com.torretro.android.core.utils.TimeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AutoUpdateViewModel(
    private val sharedPrefsManager: SharedPreferencesManager,
    private val getDownloadedModulesUseCase: GetDownloadedModulesUseCase,
    private val datasetUtils: DatasetUtils,
    private val lexiDataSource: LexiDataSource<ResultSet>
) : ViewModel() {

    companion object {
        private const val TAG = "AutoUpdateViewModel"
    }

    private val _uiState = MutableStateFlow(AutoUpdateScreenUIState())
    val uiState: StateFlow<AutoUpdateScreenUIState> = _uiState.asStateFlow()

    init {
        loadDownloadedModules()
        getDatasetContentInfo()
    }

    /**
     * On any failure the error is logged and modulesList is set to an empty list.
     */
    private fun loadDownloadedModules() {
        viewModelScope.launch {
            try {
                val modules = withContext(Dispatchers.IO) {
                    getDownloadedModules()
                }
                _uiState.update { it.copy(modulesList = modules) }
            } catch (err: Throwable) {
                Log.e(TAG, "Failed to load downloaded modules", err)
                _uiState.update { it.copy(modulesList = emptyList()) }
            }
        }
    }

    /**
     * Returns the modules that pass both entitlement checks, ordered by active menu priority, with
     * lastUpdated refreshed from shared preferences.
     */
    private suspend fun getDownloadedModules(): List<ModuleDatabaseAdapterItem> {
        return withContext(Dispatchers.IO) {
            val dbResults: List<ModuleDatabaseAdapterItem> = getDownloadedModulesUseCase.invoke(includeHistoryAndFavorites = false, ordered = true)

            val activeModules = MenuUtils.activeMenuItems(LexiApplication.getApplication())

            // Keeps only the items for which both datasetUtils checks return true.
            val onlyValidApplicables = dbResults
                .filter { datasetUtils.isExpiredOrOnlyValidInCurrentEntitlement(it) }
                .filter { datasetUtils.isCodeValidInCurrentEntitlement(it.updatableDatabase.productCode) }

            // Sorts by the priority of the first active menu item whose displayName equals the
            // module title, and unmatched modules get Int.MAX_VALUE so they go last. sortedBy is
            // stable, so ties keep the use case's order: priorities 2, none and 1 give the order
            // third, first, second.
            val sortedModules = onlyValidApplicables.sortedBy { module ->
                activeModules.find { it.displayName == module.updatableDatabase.title }?.priority ?: Int.MAX_VALUE
            }.onEach { moduleDatabaseAdapterItem ->
                moduleDatabaseAdapterItem.updatableDatabase.lastUpdated =
                    sharedPrefsManager.getLastUpdated(moduleDatabaseAdapterItem.updatableDatabase.title)?.let { dateString ->
                        with(TimeUtils) { dateString.changeLastUpdatedDateFormat() }
                    }
            }
            sortedModules
        }
    }

    /**
     * Shows the current update status when it is not empty and saves it if it changed. Otherwise
     * it shows the saved value, and if both are empty the field keeps its default.
     */
    private fun getDatasetContentInfo() {
        val datasetVersion = lexiDataSource.getUpdateStatus()
        val previousDatasetVersion: String = sharedPrefsManager.lastUpdatedStatus

        if (datasetVersion.isNotEmpty()) {
            _uiState.update {
                it.copy(
                    datasetContentUpdateInfo = with(TimeUtils) { datasetVersion.changeLastUpdatedDateFormat() }
                )
            }

            // Writes only on a change, so an unchanged status causes no preferences write.
            if (datasetVersion != previousDatasetVersion) {
                sharedPrefsManager.lastUpdatedStatus = datasetVersion
            }
        } else if (previousDatasetVersion.isNotEmpty()){
            _uiState.update {
                it.copy(datasetContentUpdateInfo = with(TimeUtils) { previousDatasetVersion.changeLastUpdatedDateFormat() })
            }
        }
    }
}
