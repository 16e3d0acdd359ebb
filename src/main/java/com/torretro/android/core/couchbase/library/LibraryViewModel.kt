/*
 * Keeps the library screen's module and dataset lists in LiveData and fills them from use cases
 * run on the IO dispatcher in viewModelScope. Downloaded lists are fetched on request and patched
 * in place after deletions. The available-module list is refreshed by a 250 ms ticker loop, gated
 * by status, isStatusUpdateHandled and a running update check. These coroutines share the volatile
 * flags, and onCleared cancels the ticker channel that the loop reads.
 */
package com.torretro.android.core.couchbase.library

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torretro.android.core.couchbase.entities.Downloadable
import com.torretro.android.core.couchbase.usecase.DeleteDownloadedDatasetsUseCase
import com.torretro.android.core.couchbase.usecase.DownloadModuleUseCase
import com.torretro.android.core.couchbase.usecase.library.CheckForUpdatesUseCase
import com.torretro.android.core.couchbase.usecase.library.DeleteModuleUseCase
import com.torretro.android.core.couchbase.usecase.library.GetAvailableDatasetUseCase
import com.torretro.android.core.couchbase.usecase.library.GetDownloadableModuleUseCase
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedDatasetsUseCase
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedModulesUseCase
import com.torretro.android.core.couchbase.usecase.library.StartWorkManagerUseCase
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.service.UpdateService
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker

class LibraryViewModel(
  application: Application,
  private val downloadModuleUseCase: DownloadModuleUseCase,
  private val getDownloadableModuleUseCase: GetDownloadableModuleUseCase,
  private val checkForUpdatesUseCase: CheckForUpdatesUseCase,
  private val getDownloadedModulesUseCase: GetDownloadedModulesUseCase,
  internal val deleteModuleUseCase: DeleteModuleUseCase,
  private val getDownloadedDatasetsUseCase: GetDownloadedDatasetsUseCase,
  private val deleteDownloadedDatasetsUseCase: DeleteDownloadedDatasetsUseCase,
  private val getAvailableDatasetUseCase: GetAvailableDatasetUseCase,
  private val startWorkManagerUseCase: StartWorkManagerUseCase,
  private val sharedPreferencesManager: SharedPreferencesManager
) : AndroidViewModel(application) {

  /**
   * True only while checkForUpdates runs; the refresh loop skips every tick during that time.
   */
  @Volatile private var isCheckForUpdatesRunning = false
  @Volatile private var isDownloadingAllModulesInProgress = false
  @Volatile private var isDownloadingAllDataSetsInProgress = false
  /**
   * Set after a successful refresh. When status is not WORKING this flag makes the loop skip
   * ticks, so setting it back to false forces one more fetch.
   */
  @Volatile private var isStatusUpdateHandled = false

  val downloadedModuleListLiveData = MutableLiveData<List<DatabaseAdapterItem>>()
  val availableModuleListLiveData = MutableLiveData<List<Downloadable>>()
  val downloadedDatasetLiveData = MutableLiveData<List<DatabaseAdapterItem>>()
  val deletingDatasetLiveData = MutableLiveData<Set<String>>()

  /**
   * Every assignment, even of an unchanged value, uses postValue, so it is safe to assign from IO
   * threads.
   */
  var isDownloadingInProgress: Boolean by Delegates.observable(false) { _, _, new ->
    _isDownloadingInProgressLiveData.postValue(new)
  }
  internal val _isDownloadingInProgressLiveData = MutableLiveData<Boolean>(false)
  val isDownloadingInProgressLiveData: LiveData<Boolean> get() = _isDownloadingInProgressLiveData

  val errorLiveData = MutableLiveData<Throwable>()

  /**
   * Created once per view model and emits immediately, then every 250 ms; every loop started by
   * getAvailableForDownloadModules reads this same channel.
   */
  private val ticker = ticker(delayMillis = 250, initialDelayMillis = 0)
  /**
   * Read on each tick; only WORKING refreshes the list even when the update is already handled.
   */
  var status = UpdateService.Status.IDLING

  fun getDownloadedModules(includeHistoryAndFavorites: Boolean, ordered: Boolean) = viewModelScope.launch(
    context = Dispatchers.IO) {
    try {
      getDownloadedModulesUseCase(includeHistoryAndFavorites, ordered).apply {
        downloadedModuleListLiveData.postValue(this)
      }
    } catch (ex: Exception) {
      ex.printStackTrace()
      errorLiveData.postValue(ex)
    }
  }

  fun getDownloadedDatasets() = viewModelScope.launch(Dispatchers.IO) {
    getDownloadedDatasetsUseCase().apply {
      downloadedDatasetLiveData.postValue(this)
    }
  }

  fun deleteDownloadedDatasets(item: DatabaseAdapterItem) = viewModelScope.launch(
    context = Dispatchers.IO) {
    deleteDownloadedDatasetsUseCase(item)
    // Posted after the deletion use case returns, as a one-element set holding the deleted code.
    deletingDatasetLiveData.postValue(setOf(item.code.toString()))
    // Removes the first entry with the same code. If none matches, the list is reposted unchanged.
    // If no list was ever delivered, null is set.
    withContext(Dispatchers.Main) {
      // Setting value directly must happen on the main thread, hence the switch to
      // Dispatchers.Main.
      val value = this@LibraryViewModel.downloadedDatasetLiveData.value?.toMutableList()?.let { value ->
        val downloadToRemove = value.find { it.code == item.code }
        if (downloadToRemove != null) value.minus(downloadToRemove) else value
      }
      this@LibraryViewModel.downloadedDatasetLiveData.value = value
    }
  }

  fun checkForUpdates() = viewModelScope.launch(Dispatchers.IO) {
    try {
      // The flag is set inside try, so finally clears it even when the use case throws; errors are
      // only printed, never posted to errorLiveData.
      isCheckForUpdatesRunning = true
      checkForUpdatesUseCase()
    } catch (ex: Exception) {
      ex.printStackTrace()
    } finally {
      isCheckForUpdatesRunning = false
    }
  }

  fun deleteModule(item: DatabaseAdapterItem) = viewModelScope.launch(Dispatchers.IO) {
    // Only module items are deleted; any other item is silently ignored.
    if (item !is ModuleDatabaseAdapterItem) return@launch
    deleteModuleUseCase(listOf(item))
    // Removes the item by equality from the current list; nothing is posted if no list was ever
    // delivered.
    downloadedModuleListLiveData.value?.run {
      val list = this - item
      downloadedModuleListLiveData.postValue(list)
    }
    // Launches a separate coroutine, so this one does not wait for the check.
    checkForUpdates()
  }

  fun downloadAllModules() {
    viewModelScope.launch(Dispatchers.IO) {
      // Both flags go up before the call. The finally block recomputes the combined flag, so a
      // dataset download that is still running keeps it true.
      isDownloadingInProgress = true
      isDownloadingAllModulesInProgress = true
      try {
        // With no available list yet, the return still runs finally, which clears the flags.
        // Exceptions are not caught here.
        downloadModuleUseCase(availableModuleListLiveData.value ?: return@launch)
      } finally {
        isDownloadingAllModulesInProgress = false
        isDownloadingInProgress = isDownloadingAllDataSetsInProgress || isDownloadingAllModulesInProgress
      }
    }
  }

  fun isStatusUpdateHandled() = isStatusUpdateHandled

  fun setStatusUpdateHandled(isStatusUpdateHandled: Boolean) {
    this.isStatusUpdateHandled = isStatusUpdateHandled
  }

  /**
   * Starts two independent coroutines with no ordering between them.
   */
  fun getAvailableDownloads() {
    getAvailableDatasets()
    getAvailableForDownloadModules()
  }

  fun getAvailableDatasets() = viewModelScope.launch(Dispatchers.IO) {
    // The result is discarded here.
    getAvailableDatasetUseCase()
  }

  // Refreshes the downloadable modules on each tick while an update is running or not yet handled.
  fun getAvailableForDownloadModules() = viewModelScope.launch(Dispatchers.IO) {
    for (event in ticker) {
      // Examples: with IDLING and handled true, the tick is skipped; with WORKING, every tick
      // fetches; while a check runs, every tick is skipped. A failed fetch leaves the flag
      // untouched, so the next tick retries.
      if ((status != UpdateService.Status.WORKING && isStatusUpdateHandled)
        || isCheckForUpdatesRunning) continue
      try {
        val downloadablesList = getDownloadableModuleUseCase()
        availableModuleListLiveData.postValue(downloadablesList)
        isStatusUpdateHandled = true
      } catch (ex: Exception) {
        ex.printStackTrace()
      }
    }
  }

  override fun onCleared() {
    // Stops the ticker before the scope is torn down.
    ticker.cancel()
    super.onCleared()
  }

  fun startWorker(periodic: Boolean, downloadedModuleName: String? = null) {
    viewModelScope.launch(context = Dispatchers.IO) {
      // The third argument is always null from this call site.
      startWorkManagerUseCase(periodic, downloadedModuleName, null)
    }
  }
}
