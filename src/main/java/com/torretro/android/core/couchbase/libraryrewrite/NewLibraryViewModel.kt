/*
 * Builds the library screen's lists of datasets and modules and forwards the user's download,
 * delete, reorder, sync and update actions to injected use cases. getAllDatasets combines three
 * sources: the account's unexpired licensed items, the datasets the account can reach, and the
 * dataset codes stored in shared preferences. It sorts the result into downloadable and downloaded
 * lists published through LiveData. After deletions it reloads datasets and modules in a fixed
 * order. The class reads module progress and module lookups from availableModules, which starts
 * empty and is never assigned here.
 */
package com.torretro.android.core.couchbase.libraryrewrite

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.couchbase.entities.Downloadable
import com.torretro.android.core.couchbase.entities.DownloadableModule
import com.torretro.android.core.couchbase.library.DatabaseAdapterItem
import com.torretro.android.core.couchbase.library.ModuleDatabaseAdapterItem
import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import com.torretro.android.core.couchbase.models.CouchbaseDownloadedDatasetModel
import com.torretro.android.core.couchbase.usecase.GetProdlistUseCaseImpl
import com.torretro.android.core.couchbase.usecase.library.GetDownloadableModuleUseCase
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedModulesUseCase
import com.torretro.android.core.couchbase.usecase.library.StartWorkManagerUseCase
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.domain.usecase.GetAccountInfoFromEdgeServiceUseCaseImpl
import com.torretro.android.core.domain.usecase.RefreshAccountDataUseCase
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.EdgeServiceAPIClient
import com.torretro.android.core.utils.DatasetUtils
import com.torretro.android.core.utils.MenuUtils
import com.torretro.android.core.utils.UpdatableDatabaseUtils
import java.util.Locale
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Holds the LiveData streams the UI observes; all writes go through postValue, so they are safe
 * from IO coroutines but arrive on the main thread later.
 */
class NewLibraryViewModel(
    private val application: LexiApplication,
    val accountManager: AccountManager,
    private val sharedPreferencesManager: SharedPreferencesManager,
    val getAccessibleDatasetsUseCase: GetAccessibleDatasetsUseCase,
    private val downloadDatasetAndModulesUseCase: DownloadDatasetAndModulesUseCase,
    internal val newDeleteDatasetUseCase: NewDeleteDatasetUseCase,
    val getDownloadableModuleUseCase: GetDownloadableModuleUseCase,
    private val getDownloadedModulesUseCase: GetDownloadedModulesUseCase,
    private val startWorkManagerUseCase: StartWorkManagerUseCase,
    internal val modulesGateway: ModulesGateway,
    private val datasetUtils: DatasetUtils,
    private val refreshAccountDataUseCase: RefreshAccountDataUseCase,
    private val coroutineScope: CoroutineScope,
) :
    AndroidViewModel(application) {

    /**
     * Downloaded modules as last loaded by refreshDownloadedModules; downloadAllModules reads it
     * to skip modules already present.
     */
    val downloadedModuleListLiveData = MutableLiveData<List<DatabaseAdapterItem>>()
    /**
     * Only written with a non-empty list or by removeDeletedDataset, so it can keep showing an
     * earlier list after every dataset is gone.
     */
    val downloadedDatasetsLiveData = MutableLiveData<List<DatabaseAdapterItem>>()
    val availableDatasetsLiveData = MutableLiveData<List<CouchbaseAvailableDatasetModel>>()
    /**
     * Receives one progress snapshot per showModuleProgress call.
     */
    val downloadingModuleLiveData = MutableLiveData<Downloadable>()
    val errorLiveData = MutableLiveData<String>()
    /**
     * Lookup source for getModuleFromName, showModuleProgress and downloadAllModules; all three
     * see nothing while it is empty.
     */
    var availableModules: List<Downloadable> = listOf()

    init {
        this.getAllDatasets()
    }

    /**
     * Returns all modules which are not already downloaded
     */
    fun getDownloadableModules(): List<Module>? {
        // Downloaded module names are matched against menu display names, so a module counts as
        // downloaded only when those two strings are equal.
        val groupNames = getDownloadedModulesUseCase.getUnexpiredModules().map { it.name }
        // Returns null when there are no active menu items, and leaves out two fixed entries by
        // their display name.
        return MenuUtils.activeMenuItems(application)
            ?.filter { !groupNames.contains(it.displayName) && it.displayName != "Kidney Dosing Tool" && it.displayName != "Databases" }
    }

    /**
     * Returns the launched Job so callers can wait for it; the work runs on the IO dispatcher.
     */
    fun getAllDatasets(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            try {
                val updatableItems = accountManager.updateItems
                // Only unexpired licensed items decide which codes count as licensed and which
                // titles are shown.
                val licensedUpdatableItems = UpdatableDatabaseUtils.removeExpiredModules(updatableItems)
                val licensedCodes = licensedUpdatableItems.map { it.productName }
                val allDatasets = getAccessibleDatasetsUseCase()
                val availableDatasets = allDatasets.filter {
                    // A dataset without download links or without a size is dropped from both
                    // lists.
                    !it.downloadLinks.isNullOrEmpty() && !it.size.isNullOrBlank()
                }.map {
                    // When a dataset is licensed, its name is replaced by the title of the
                    // licensed item.
                    val licensedDatabase = licensedUpdatableItems.find { item -> item.productName == it.code }
                    if (licensedDatabase != null) {
                        it.copy(name = licensedDatabase.title)
                    } else {
                        it
                    }
                }

                // A null result means no downloaded record exists; in that case only the available
                // list is posted and the downloaded list is left untouched.
                val downloadedDatasetCodes = sharedPreferencesManager.getDownloadedDatasetCodes()

                downloadedDatasetCodes?.let {

                    // Example: available codes A, B and C, licensed A and B, downloaded B and C
                    // gives downloadable [A] and downloaded [B, C]. A downloaded dataset is listed
                    // even when it is unlicensed.
                    val downloadable = availableDatasets.filter { !it.code.let { code ->
                        downloadedDatasetCodes.contains(code)
                    } && licensedCodes.contains(it.code)}
                    val downloaded = availableDatasets.filter { it.code.let { code ->
                        downloadedDatasetCodes.contains(code)
                    } }
                    postUpdatedListValues(downloadable, downloaded)
                } ?: kotlin.run {

                    val licensedDatasets = availableDatasets.filter {
                        it.code in licensedCodes
                    }

                    availableDatasetsLiveData.postValue(licensedDatasets)
                }

            } catch (e: Exception) {
                // Any failure posts only the message, which may be null, and keeps the previous
                // list values.
                errorLiveData.postValue(e.message)
            }
        }
    }

    private fun postUpdatedListValues(
        downloadable: List<CouchbaseAvailableDatasetModel>, downloaded: List<CouchbaseAvailableDatasetModel>,
    ) {
        availableDatasetsLiveData.postValue(downloadable)

        val listArrayItem = arrayListOf<DatabaseAdapterItem>()
        for (loadedDatasetCode in downloaded) {

            // Marks a dataset as expired when the account lists its code among expired book codes.
            val updateItem = CouchbaseDownloadedDatasetModel(
                loadedDatasetCode.code,
                loadedDatasetCode.name,
                loadedDatasetCode.size,
                isExpired = accountManager.expiredBookCodes.contains(loadedDatasetCode.code),
                description = loadedDatasetCode.description
            )
             // determine if datasets are expired or older version (only valid in current entitlement)

            if(datasetUtils.isExpiredOrOnlyValidInCurrentEntitlement(updateItem)) {
                // Only datasets that pass the datasetUtils expiry and entitlement check are shown
                // as downloaded.
                listArrayItem.add(updateItem)

            }
        }
        // An empty result is never posted, so observers keep whatever list they had before.
        if (listArrayItem.isNotEmpty()){
            downloadedDatasetsLiveData.postValue(listArrayItem)
        }
    }

    fun isValidInCurrentEntitlement(code: String?): Boolean {
        return datasetUtils.isCodeValidInCurrentEntitlement(code)
    }

    fun moveDownloadedDataset(from: Int, to: Int) {
        // Sets the edited-order flag before applying the move in stored preferences.
        sharedPreferencesManager.setEditDownloadedDatasetOrderCheck(true)
        sharedPreferencesManager.reorderDownloadedDataset(from, to)
    }

    fun downloadAllDatasets(list: List<CouchbaseAvailableDatasetModel>) {
        viewModelScope.launch {
            downloadDatasetAndModulesUseCase.downloadDatasets(list)
        }
    }

    fun downloadDataset(item: Downloadable) {
        setDownloadableToWaiting(item)
        viewModelScope.launch {
            // The item must be a CouchbaseAvailableDatasetModel; any other Downloadable throws a
            // ClassCastException inside the coroutine.
            downloadDatasetAndModulesUseCase.downloadDatasets(listOf(item as CouchbaseAvailableDatasetModel))
        }
    }

    fun getProdListCodes(): List<String> {
        return sharedPreferencesManager.getProdListCodes()
    }

    fun removeDeletedDataset(item: DatabaseAdapterItem) {
        // Works on a copy so the list currently held by the LiveData is not changed in place.
        // Nothing is posted when the item is absent.
        val downloadedDatasets = ArrayList<DatabaseAdapterItem>()
        downloadedDatasetsLiveData.value?.let {
            downloadedDatasets.addAll(it)
        }
        if (downloadedDatasets.contains(item)) {
            downloadedDatasets.remove(item)
            downloadedDatasetsLiveData.postValue(downloadedDatasets)
        }
    }

    private fun setDownloadableToWaiting(item: Downloadable) {
        // A null flag counts as false. Items already updating or unzipping keep their state and
        // their error message.
        if (item.isUpdating != true && item.isReplicatingOrUnzipping != true) {
            item.isWaiting = true
            item.errorMessage = null
        }
    }

    fun deleteDataset(item: DatabaseAdapterItem) {
        viewModelScope.launch {
            newDeleteDatasetUseCase.deleteDataset(item)
        }
    }

    fun deleteModulesAndDatasets(
        modules: List<DatabaseAdapterItem>,
        datasets: List<DatabaseAdapterItem>,
    ) {
        viewModelScope.launch {
            // The delete is awaited so the reloads below see the state after deletion.
            async { newDeleteDatasetUseCase.deleteModulesAndDatasets(modules, datasets, modulesGateway) }.await()
            getAllDatasets()
            refreshDownloadedModules()
        }
    }

    fun downloadModule(item: Downloadable) {
        setDownloadableToWaiting(item)
        // Runs in GlobalScope, so the download is not cancelled when the ViewModel is cleared.
        GlobalScope.launch(Dispatchers.IO) {
            downloadDatasetAndModulesUseCase.downloadModules(downloadables = listOf(item))
        }
    }

    fun downloadAllModules() {
        GlobalScope.launch {
            downloadedModuleListLiveData.value?.let {
                // Skips modules whose name matches a downloaded module; without a loaded
                // downloaded list it requests every available module.
                downloadDatasetAndModulesUseCase.downloadModules(availableModules.filter { module ->
                    module.name !in it.map { it.name }
                })
            } ?: kotlin.run {
                downloadDatasetAndModulesUseCase.downloadModules(availableModules)
            }
        }
    }

    fun showModuleProgress(moduleName: String, percentDownloaded: Int, process: String): Unit {
        // An unknown name posts nothing. A match that is not a DownloadableModule throws a
        // ClassCastException.
        val module = getModuleFromName(moduleName) as DownloadableModule?
        val item = module?.let { DownloadableModule(it) }

        if (item != null) {
            item.isUpdating = true
            // Unzipping sets the replicating-or-unzipping flag as well as the updating flag.
            if (process == DownloadProgressListener.UNZIPPING) {
                item.isReplicatingOrUnzipping = true
            }
            item.updatePercentComplete = percentDownloaded
            downloadingModuleLiveData.postValue(item)
        }
    }

    fun getModuleFromName(moduleName: String): Downloadable? {
        return availableModules.firstOrNull { it.name == moduleName }
    }

    fun refreshDownloadedModules() {
        viewModelScope.launch {
            val downloadedModules = getDownloadedModulesUseCase(false, true)
            downloadedModuleListLiveData.postValue(downloadedModules)
        }
    }

    fun deleteModule(item: DatabaseAdapterItem) = viewModelScope.launch(Dispatchers.IO) {
        // Items other than ModuleDatabaseAdapterItem are ignored.
        if (item is ModuleDatabaseAdapterItem) {
            deleteAndReloadModules(item)
        }
    }

    internal suspend fun deleteAndReloadModules(
        item: ModuleDatabaseAdapterItem,
    ) {
        // The inner launch is joined, so callers suspend until the delete and the following steps
        // have run in order.
        viewModelScope.launch(Dispatchers.IO) {
            async { newDeleteDatasetUseCase.deleteModules(listOf(item)) }.await()
            // Module updates are checked only when the application reports it is online.
            if (LexiApplication.isOnline()) async { modulesGateway.checkForUpdates() }.await()
            async { getAllDatasets() }.await()
            refreshDownloadedModules()
        }.join()
    }

    fun startSyncingDataset(downloadedDatasetName: String? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            // The dataset name goes in the third argument; updateModule passes its module name in
            // the second.
            startWorkManagerUseCase(false,null,downloadedDatasetName)
        }
    }

    fun updateModule(updatableModuleName: String? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            startWorkManagerUseCase.invoke(false, updatableModuleName, null)
        }
    }

    fun cancelDownloads() {
        downloadDatasetAndModulesUseCase.cancelAllDownloads()
    }

    fun fetchProdList(onComplete: (Boolean) -> Unit){
        // Builds a new use case on every call and reports the outcome through onComplete.
        GetProdlistUseCaseImpl(
            application.getAccountManager(),
            EdgeServiceAPIClient.getClient(application).lexiMobileEdgeService,
            sharedPreferencesManager,
            application.applicationContext,application
        ).invoke(onComplete)
    }

    fun getAccountInfo() {
        val impl = GetAccountInfoFromEdgeServiceUseCaseImpl(
            EdgeServiceAPIClient.getClient(application).lexiMobileEdgeService, sharedPreferencesManager
        )
        // Runs invokeBlocking on the calling thread.
        impl.invokeBlocking()
    }

    fun getAccessibleDatabases(): List<UpdatableDatabase>? {
        fun sortByProdlistPriority(db1: UpdatableDatabase, db2: UpdatableDatabase): Int {
            // get position in prodlist. If it's not found in the list, it will return -1 which will put it
            // at the top of this sorting. `sortedWith` is a stable sort.
            val db1ProdListPosition = getProdListCodes().indexOf(db1.productCode)
            val db2ProdListPosition = getProdListCodes().indexOf(db2.productCode)
            return compareValues(db1ProdListPosition, db2ProdListPosition)
        }

        // Sorting compares productCode, while the offline filter below compares productName.
        val updatableItems = accountManager.allDatabasesInLibraryModule
        val orderedUpdatableItems = UpdatableDatabaseUtils.removeExpiredModules(updatableItems)
            .sortedWith(Comparator(::sortByProdlistPriority))
        return if (LexiApplication.shouldPerformOnline()) {
            orderedUpdatableItems
        } else {
            // Offline, only databases whose productName matches a downloaded code, ignoring case,
            // are returned. The result is empty when no codes are stored.
            sharedPreferencesManager.getDownloadedDatasetCodes()?.let { downloadedDatasetCodes ->
                val upperCaseDownloadedCodes = downloadedDatasetCodes.map { it.toUpperCase(Locale.ROOT) }.toSet()
                orderedUpdatableItems.filter { originalItem -> originalItem.productName?.toUpperCase(Locale.ROOT) in upperCaseDownloadedCodes }
            } ?: emptyList()
        }
    }

    fun isDatasetDownloaded(datasetCode: String): Boolean {
        // Returns false when no downloaded-dataset map is stored.
        return sharedPreferencesManager.getDownloadedDatasets()?.containsKey(datasetCode) ?: false
    }

    fun refreshAccountData() {
        coroutineScope.launch(Dispatchers.IO) {
            // The completion callback ignores its result.
            val onComplete = Consumer<Boolean> { }
            refreshAccountDataUseCase(onComplete)
        }
    }
}
