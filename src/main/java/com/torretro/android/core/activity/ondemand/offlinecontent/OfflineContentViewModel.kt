/*
 * Drives the offline content screen by exposing a UI state flow and a one-shot event flow, both
 * changed only through update calls. On creation it loads the saved auto-update preference,
 * computes a downloaded-versus-available dataset summary on the IO dispatcher, and starts copying
 * network connectivity into the state. Screen events arrive through obtainEvent, and the info
 * event stays triggered until obtainStateEventConsumed resets it. The summary is recomputed only
 * when an OfflineDatabasesClicked event is followed by RefreshData.
 */
package com.torretro.android.core.activity.ondemand.offlinecontent

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.torretro.android.core.R
import com.torretro.android.core.couchbase.libraryrewrite.GetAccessibleDatasetsUseCase
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.network.general.NetworkWatcher
import com.torretro.android.core.utils.DatasetUtils
import com.torretro.android.core.utils.TextValue
import com.torretro.android.core.utils.UpdatableDatabaseUtils
import com.torretro.android.core.utils.compose_utils.consumed
import com.torretro.android.core.utils.compose_utils.triggered
import com.torretro.android.core.utils.resolve

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OfflineContentViewModel(
    private val sharedPrefs: SharedPreferencesManager,
    private val getAccessibleDatasetsUseCase: GetAccessibleDatasetsUseCase,
    private val accountManager: AccountManager,
    private val application: Application,
    private val networkWatcher: NetworkWatcher,
    private val datasetUtils: DatasetUtils
) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(OfflineContentScreenUIState())
    val uiState = _uiState.asStateFlow()

    private val _stateEvent = MutableStateFlow(OfflineContentStateEvent())
    val stateEvent = _stateEvent.asStateFlow()

    /**
     * Only used by the status load, so a failure there is printed and leaves offlineDatasetsStatus
     * at its previous text instead of crashing.
     */
    private val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        throwable.printStackTrace()
    }

    /**
     * Initializers and init blocks run in source order, so the flows must stay declared above this
     * block or update would touch an uninitialised property.
     */
    init {
        _uiState.update { state ->
            state.copy(selectedAutoUpdateValue = TextValue.StringValue(sharedPrefs.getUpdatePreference()))
        }
        getOfflineDatasetsStatus()
        setupNetworkWatcher()
    }

    private fun getOfflineDatasetsStatus() {
        viewModelScope.launch(Dispatchers.IO + coroutineExceptionHandler) {
            // Null and empty both yield "0 of N", and codes outside the current entitlement are
            // dropped, so three stored codes with one invalid show "2 of N".
            val offlineDatasetsCodes = sharedPrefs.getDownloadedDatasetCodes()
                ?.filter { datasetUtils.isCodeValidInCurrentEntitlement(it) }
            val availableDatasetsCount = getAvailableDatasetsCount()
            _uiState.update {
                it.copy(
                    offlineDatasetsStatus = if (offlineDatasetsCodes.isNullOrEmpty()) "0 of $availableDatasetsCount databases"
                    else "${offlineDatasetsCodes.size} of $availableDatasetsCount databases"
                )
            }
        }
    }

    // Counts downloadable datasets whose code matches a non-expired update item.
    private suspend fun getAvailableDatasetsCount(): Int {
        // Product names of unexpired update items are matched against dataset codes; for example,
        // items A and B with datasets A (links and size), B (no links) and C give a count of 1.
        return UpdatableDatabaseUtils.removeExpiredModules(
            accountManager.getUpdateItems()
        ).map { it.productName }.let { ids ->
            getAccessibleDatasetsUseCase().filter { it.downloadLinks.isNullOrEmpty().not() && it.size.isNullOrBlank().not() }
                .count { it.code in ids }
        }
    }

    /**
     * Each event changes state synchronously on the caller's thread; only RefreshData can start
     * background work.
     */
    fun obtainEvent(event: OfflineContentScreenEvent) {
        when (event) {
            OfflineContentScreenEvent.ShowAutoUpdateDialog -> _uiState.update { it.copy(autoUpdateDialogState = true) }
            OfflineContentScreenEvent.HideAutoUpdateDialog -> _uiState.update { it.copy(autoUpdateDialogState = false) }
            is OfflineContentScreenEvent.SaveAutoUpdateState -> {
                _uiState.update { it.copy(autoUpdateDialogState = false) }
                // The dialog is closed first, then the current selection is resolved to text
                // through the application and persisted.
                sharedPrefs.setUpdatePreference(_uiState.value.selectedAutoUpdateValue.resolve(application))
            }

            OfflineContentScreenEvent.WifiAndDataSelected -> {
                // Selecting only changes in-memory state; nothing is persisted until
                // SaveAutoUpdateState.
                _uiState.update { it.copy(selectedAutoUpdateValue = TextValue.ResourceValue(R.string.auto_update_wifi_data)) }
            }

            OfflineContentScreenEvent.WifiOnlySelected -> {
                _uiState.update { it.copy(selectedAutoUpdateValue = TextValue.ResourceValue(R.string.auto_update_wifi)) }
            }

            OfflineContentScreenEvent.AutoUpdateInfoClicked -> {
                // Stays triggered until the screen reports it handled via
                // obtainStateEventConsumed.
                _stateEvent.update { it.copy(openAutoUpdateInfo = triggered) }
            }

            OfflineContentScreenEvent.RefreshData -> {
                // The flag is cleared before reloading, so a second RefreshData without another
                // OfflineDatabasesClicked does nothing.
                if (uiState.value.userWentToOfflineDatabases) {
                    _uiState.update { it.copy(userWentToOfflineDatabases = false) }
                    getOfflineDatasetsStatus()
                }
            }

            OfflineContentScreenEvent.OfflineDatabasesClicked -> {
                _uiState.update { it.copy(userWentToOfflineDatabases = true) }
            }
        }
    }

    /**
     * Resetting to consumed stops the screen from reopening the info on the next collection of
     * stateEvent.
     */
    fun obtainStateEventConsumed(event: OfflineContentStateEventConsumed) {
        when (event) {
            OfflineContentStateEventConsumed.OpenAutoUpdateInfo -> {
                _stateEvent.update { it.copy(openAutoUpdateInfo = consumed) }
            }
        }
    }

    /**
     * Collection lasts for the viewModelScope lifetime, and each emitted network state replaces
     * connectivityState.
     */
    private fun setupNetworkWatcher() {
        viewModelScope.launch {
            networkWatcher.subscribe().collect { osNetworkState ->
                _uiState.update { it.copy(connectivityState = osNetworkState) }
            }
        }
    }
}
