/*
 * A view model that loads a monograph document, either on demand from a remote source or from the
 * local store, and publishes it through LiveData along with its HTML, menu structure and dataset
 * fields. loadMonograph is the entry point: it picks online or offline retrieval, then hands the
 * result to updateMonograph. For a single monograph, updateMonograph also starts the menu load,
 * the audio check, HTML rendering and the history entry. checkIfDocIsStale fills docKeys and
 * isUpdateAvailable, which retrieveUpdate relies on afterwards. Most work runs on the IO
 * dispatcher and writes with postValue, so a read of monograph.value right after a post can still
 * see the old list.
 */
package com.torretro.android.core.couchbase.monograph

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.data.model.LexiMonographField
import com.torretro.android.core.couchbase.data.model.isAudio
import com.torretro.android.core.couchbase.entities.BookmarksItem
import com.torretro.android.core.couchbase.entities.MonographMenu
import com.torretro.android.core.couchbase.monograph.jump.collectAlphaList
import com.torretro.android.core.couchbase.session.CouchbaseSessionIDManager
import com.torretro.android.core.couchbase.usecase.GetDatasetFieldsUseCase
import com.torretro.android.core.couchbase.usecase.GetDatasetInfoUseCase
import com.torretro.android.core.couchbase.usecase.GetMonographHtmlUseCase
import com.torretro.android.core.couchbase.usecase.GetMonographUseCase
import com.torretro.android.core.couchbase.usecase.monograph.AddToFavoritesUseCase
import com.torretro.android.core.couchbase.usecase.monograph.AddToHistoryUseCase
import com.torretro.android.core.couchbase.usecase.monograph.CheckForUpdatesUseCase
import com.torretro.android.core.couchbase.usecase.monograph.CheckMonographAudioUseCase
import com.torretro.android.core.couchbase.usecase.monograph.GetMoreMenuStructureUseCase
import com.torretro.android.core.couchbase.usecase.monograph.HandleHyperlinkMonographUseCase
import com.torretro.android.core.couchbase.usecase.monograph.RemoveFromFavoritesUseCase
import com.torretro.android.core.couchbase.usecase.monograph.RetrieveRemoteDocumentsUseCase
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.DatasetField
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.network.general.NetworkSensitiveUIState
import com.torretro.android.core.network.general.NetworkWatcher
import com.torretro.android.core.utils.FirebaseAnalyticsManager

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dependencies marked internal can be reached by other code in the same module; the private ones
 * are used only inside this class.
 */
class MonographViewModel(
    private val getMonographHtmlUseCase: GetMonographHtmlUseCase,
    private val getMonographUseCase: GetMonographUseCase,
    internal val handleHyperlinkMonographUseCase: HandleHyperlinkMonographUseCase,
    private val getMoreMenuStructureUseCase: GetMoreMenuStructureUseCase,
    private val addToFavoritesUseCase: AddToFavoritesUseCase,
    private val removeFromFavoritesUseCase: RemoveFromFavoritesUseCase,
    private val addToHistoryUseCase: AddToHistoryUseCase,
    private val getDatasetFieldsUseCase: GetDatasetFieldsUseCase,
    internal val checkMonographAudioUseCase: CheckMonographAudioUseCase,
    private val getDatasetInfoUseCase: GetDatasetInfoUseCase,
    internal val checkForUpdatesUseCase: CheckForUpdatesUseCase,
    private val retrieveRemoveDocumentsUseCase: RetrieveRemoteDocumentsUseCase,
    internal val networkWatcher: NetworkWatcher,
    private val sharedPreferencesManager: SharedPreferencesManager,
) : ViewModel() {

    var onJumpFieldListener: ((LexiMonographField) -> Unit)? = null
    /**
     * Invoked from loadMonograph when retrieval gives null or an empty list, or throws anything
     * other than cancellation; it runs on an IO thread, so the receiver must switch threads itself
     * for UI work.
     */
    var onResourceNotFound: (() -> Unit)? = null
    private val _outlineItemClicked = MutableLiveData<String?>()
    val outlineItemClicked: LiveData<String?> get() = _outlineItemClicked

    /**
     * Stays null until a load succeeds; loadMonograph treats any non-null value as already loaded
     * and skips retrieval.
     */
    private val _monograph = MutableLiveData<List<LexiMonograph>?>()
    val monograph: LiveData<List<LexiMonograph>?>
        get() = _monograph

    private val _html = MutableLiveData<String?>()
    val html: LiveData<String?>
        get() = _html

    private val _monographMenuStructure = MutableLiveData<MonographMenu?>()
    val monographMenuStructure: LiveData<MonographMenu?>
        get() = _monographMenuStructure

    private val _datasetFields = MutableLiveData<List<DatasetField>?>()
    val datasetFields: LiveData<List<DatasetField>?>
        get() = _datasetFields

    private val _datasetId = MutableLiveData<String?>()
    val datasetId: LiveData<String?>
        get() = _datasetId

    val isLoading = MutableLiveData<Boolean>()
    /**
     * Three states: null means not yet checked, true means an update is offered, and false means
     * none was found or it was already applied.
     */
    val isUpdateAvailable = MutableLiveData<Boolean?>(null)
    val monographError = MutableLiveData<MONOGRAPH_ERROR?>()
    /**
     * Posted from loadMonograph's argument and again from the loaded monograph's id;
     * retrieveUpdate builds its local key from it and analytics events report it.
     */
    val docId = MutableLiveData<String?>()

    /**
     * Keys returned by the last staleness check; retrieveUpdate sends them to the remote fetch, so
     * it only has work to do after checkIfDocIsStale has run.
     */
    private var docKeys = mutableListOf<String>()

    /**
     * Reads monograph.value once, when the returned LiveData becomes active, and flattens
     * collectAlphaList over the first monograph's fields; a later change to monograph does not
     * re-emit.
     */
    fun getAlphaList() = liveData(Dispatchers.IO) {
        emit(
            monograph.value?.first()?.fields?.flatMap { monographField ->
                collectAlphaList(monographField)
            } ?: emptyList()
        )
    }

    /**
     * Recomputed on every monograph change; a null or empty list maps to an empty field list.
     */
    val monoList = monograph.map { mon ->
        mon?.firstOrNull()?.fields ?: emptyList()
    }

    /**
     * Cleared once an on-demand retrieval succeeds, which makes checkIfDocIsStale return at once
     * for the rest of this view model's life.
     */
    private var checkForStaleContent = true
    /**
     * Setting null explicitly, rather than leaving the values unset, makes new observers receive
     * an initial null.
     */
    init {
        _datasetId.value = null
        _monograph.value = null
    }

    /**
     * An update is offered only when the check returns at least one key and the network state
     * equals IS_HIDDEN; for example, two keys with IS_HIDDEN post true, and two keys with any
     * other state post false.
     */
    fun checkIfDocIsStale(lexiMonograph: LexiMonograph) {
        // If this is an on demand doc, do not check for updates
        if (!checkForStaleContent) return

        viewModelScope.launch(Dispatchers.IO) {
            // Skip the check once it is known that no update is available
            if (isUpdateAvailable.value != null && isUpdateAvailable.value == false) return@launch

            // Retrieve network state and pending updates in parallel
            val initialNetworkStateDeferred = viewModelScope.async(Dispatchers.IO) {
                // Only the first emission of the network flow is taken, so later connectivity
                // changes do not re-run the check.
                networkWatcher.subscribe().first()
            }
            val initialUpdateCheckDeferred = viewModelScope.async(Dispatchers.IO) {
                checkForUpdatesUseCase.invoke(lexiMonograph)
            }

            val networkState = initialNetworkStateDeferred.await()
            val docKeyResponse = initialUpdateCheckDeferred.await()
            // Replaced even when no update will be offered, so docKeys always mirrors the latest
            // check.
            docKeys.clear()
            docKeys.addAll(docKeyResponse)
            val available = docKeyResponse.isEmpty().not() && networkState == NetworkSensitiveUIState.IS_HIDDEN

            isUpdateAvailable.postValue(available)
        }
    }

    /**
     * The loading flag and the analytics event are set before the coroutine starts. When the local
     * document is missing, the first monograph in memory is reprocessed instead, which needs
     * monograph to be loaded.
     */
    fun retrieveUpdate() {
        isLoading.postValue(true)
        logDocumentUpdateEvent("stale_content_update_requested")

        viewModelScope.launch(Dispatchers.IO) {
            // Fetch the stale documents from the remote source
            val docKeyMap = retrieveRemoveDocumentsUseCase.invoke(docKeys)
            // If there is a document with the given key in local database, use that instead and hide update available warning
            val couchbaseKey = "lexi-doc::${getDatasetCode()}::${docId.value}"
            val localDoc = CouchbaseSessionIDManager.instance.getDocById(couchbaseKey)
            when {
                docKeyMap.isEmpty() && localDoc == null -> {
                    isLoading.postValue(false)
                    monographError.postValue(MONOGRAPH_ERROR.CONTENT_UPDATE_FAILED)
                }
                else -> {
                    val doc = localDoc ?: monograph.value!![0]
                    val monographFromOnline = getMonographUseCase.processMonograph(listOf(doc))
                    // Posted before the reprocessed monograph is applied, so the warning hides
                    // even when processing returns null.
                    isUpdateAvailable.postValue(false)
                    monographFromOnline?.let {
                        updateMonograph(it)
                    }
                    logDocumentUpdateEvent("stale_content_updated")
                    isLoading.postValue(false)
                }
            }
        }
    }

    /**
     * Returns early whenever a monograph is already held, so a later call with another docId loads
     * nothing new; with shouldReloadFields true, the held list is reprocessed instead. Comparing
     * the nullable flag with true makes null act like false.
     */
    fun loadMonograph(docId: String, datasetCode: String?, datasetId: String?, shouldReloadFields: Boolean? = false) {
        // Not posted for the global dataset; updateMonograph later posts the loaded monograph's
        // own id.
        if (datasetCode != "global") {
            this.docId.postValue(docId)
        }
        viewModelScope.launch(Dispatchers.IO) {
            if (monograph.value != null) {
                if (shouldReloadFields == true) {
                    getMonographUseCase.processMonograph(monograph.value!!)?.let { processedMonograph ->
                        updateMonograph(processedMonograph)
                    }
                }
                return@launch
            }
            try {
                // Retrieve Monograph document
                val startTime = System.nanoTime();

                val queryMonograph = if (LexiApplication.shouldPerformOnline())
                    retrieveMonographOnDemand(docId, datasetId, datasetCode)
                else
                    retrieveMonographOffline(docId, datasetCode)

                val endTime = System.nanoTime()
                // Nanoseconds divided by 1e6 give milliseconds as a Double; for example,
                // 25,000,000 ns becomes 25.0.
                val monoTimeSpent = (endTime - startTime) / 1e6

                if (queryMonograph.isNullOrEmpty()) {
                    onResourceNotFound?.invoke()
                    return@launch
                }

                // Timing is stored on the first monograph only, and only when it came from the
                // server while the app is online.
                if (queryMonograph[0].fromServer == true && LexiApplication.isOnline()) {
                    queryMonograph[0].executionTime = monoTimeSpent.toString()
                }
                // Update Monograph data
                updateMonograph(queryMonograph)

                // The loaded monograph's code: the list posted just above may not have reached monograph yet
                getDatasetFields(queryMonograph.first().datasetCode)
            } catch (e: Exception) {
                e.printStackTrace()
                // Cancellation is not reported as not found, so leaving the screen does not fire
                // the callback.
                if (e !is CancellationException) onResourceNotFound?.invoke()
            }
        }
    }

    /**
     * A null code gives null; otherwise the preference lookup result is converted with toString.
     */
    private fun getIdFromCode(datasetCode: String?): String? {
        return datasetCode?.let {
            sharedPreferencesManager.getDatasetIdForCode(datasetCode).toString()
        }
    }

    private suspend fun retrieveMonographOnDemand(
        docId: String,
        datasetId: String?,
        datasetCode: String?,
    ): List<LexiMonograph>? {
        // Non-global codes use the given dataset id, falling back to the id stored for the code
        // and then to an empty string; the global code looks the document up by global id.
        val monograph = if (datasetCode != "global") {
            getMonographUseCase.getMonographOnDemand(
                docId, datasetId ?: getIdFromCode(datasetCode) ?: ""
            )
        } else {
            getMonographUseCase.getMonographOnDemandByGlobalId(docId, datasetId ?: "")

        }
        return if (monograph != null) {
            // Any successful on-demand load turns off later staleness checks.
            checkForStaleContent = false
            listOf(monograph)
        } else {
            null
        }
    }

    private suspend fun retrieveMonographOffline(
        docId: String,
        datasetCode: String?,
    ): List<LexiMonograph>? {
        return getMonographUseCase.getMonographList(docId, datasetCode)
    }

    /**
     * postValue is used because callers run on background dispatchers. A list of any size other
     * than one is posted but gets no menu, HTML or history entry.
     */
    suspend fun updateMonograph(monograph: List<LexiMonograph>) {
        _monograph.postValue(monograph)
        if (monograph.size == 1) {
            val mono = monograph.first()
            mono.id?.let {
                docId.postValue(it.toString())
            }
            // Launched as its own coroutine, so the menu structure may arrive before or after the
            // HTML.
            loadMoreMenu(mono)

            // Checked first because the HTML use case takes the audio flag as input.
            val isAudio = audioFilesExist(mono)
            val html: String? = getMonographHtmlUseCase.invoke(mono, isAudio)
            _html.postValue(html)
            addToHistoryUseCase.invoke(mono)
        }
    }

    private fun loadMoreMenu(mono: LexiMonograph) = viewModelScope.launch(Dispatchers.IO) {
        val structure = getMoreMenuStructureUseCase.invoke(mono)
        _monographMenuStructure.postValue(structure)
    }

    /**
     * A null url or an unloaded monograph is ignored; only the first monograph is passed to the
     * use case.
     */
    fun handleHyperLink(url: String?) = viewModelScope.launch(Dispatchers.IO) {
        url ?: return@launch
        val monograph = monograph.value ?: return@launch
        handleHyperlinkMonographUseCase.invoke(url, monograph.first())
    }

    suspend fun isAudioAvailable(url: String): Boolean {
        val monograph = monograph.value ?: return false
        return audioFileExists(url, monograph.first())
    }

    /**
     * @return true if atleast one of the audio file exists
     * */
    private suspend fun audioFilesExist(monograph: LexiMonograph): Boolean {
        // Stops at the first audio item whose path converts to a url and passes the check; items
        // without a path are skipped. No media, or no matching item, gives false.
        val media = monograph.media ?: return false
        media.forEach {
            if (it.isAudio()) {
                val audioUrl = it.path?.let { path ->
                    LexiMonographHtmlPostProcessor.convertAudioPathToUrl(path)
                } ?: return@forEach
                if (audioFileExists(audioUrl, monograph)) return true
            }
        }
        return false
    }

    /**
     * Runs the check as a child coroutine on IO and awaits it, so the caller suspends until the
     * use case finishes.
     */
    private suspend fun audioFileExists(url: String, monograph: LexiMonograph): Boolean {
        return withContext(Dispatchers.IO) {
            async {
                checkMonographAudioUseCase.invoke(url, monograph)
            }.await()
        }
    }

    /**
     * The favorite is saved whenever a monograph is loaded, but the menu is updated only if its
     * structure has already loaded.
     */
    fun addToFavourite(accountManager: AccountManager) = viewModelScope.launch(Dispatchers.IO) {
        monograph.value?.let { addToFavoritesUseCase.invoke(it.first(), accountManager) }
        val structure = _monographMenuStructure.value?.copy(
            bookmarksItem = BookmarksItem(true)
        ) ?: return@launch
        _monographMenuStructure.postValue(structure)
    }

    /**
     * Mirrors addToFavourite, setting the bookmark flag to false.
     */
    fun removeFromFavourite(accountManager: AccountManager) = viewModelScope.launch(Dispatchers.IO) {
        monograph.value?.let { removeFromFavoritesUseCase.invoke(it.first(), accountManager) }
        val structure = _monographMenuStructure.value?.copy(
            bookmarksItem = BookmarksItem(false)
        ) ?: return@launch
        _monographMenuStructure.postValue(structure)
    }

    fun getDatasetCode(): String? {
        return monograph.value?.first()?.datasetCode
    }

    /**
     * The default code is read from the current monograph at call time; a null code posts null
     * fields.
     */
    fun getDatasetFields(datasetCode: String? = getDatasetCode()) = viewModelScope.launch(Dispatchers.IO) {
        _datasetFields.postValue(datasetCode?.let { getDatasetFieldsUseCase.invoke(it) })
    }

    /**
     * Posts only when both a code and an id are found; otherwise the previous value stays.
     */
    fun getDatasetId() = viewModelScope.launch(Dispatchers.IO) {
        val code = getDatasetCode() ?: return@launch
        val id = getDatasetInfoUseCase.invoke(code) ?: return@launch
        _datasetId.postValue(id)
    }

    /**
     * A missing docId is sent as an empty doc_key.
     */
    private fun logDocumentUpdateEvent(event: String) {
        val docKey = docId.value
        val params = mapOf(
            "device_id" to FirebaseAnalyticsManager.getDeviceId(),
            "doc_key" to (docKey ?: ""),
        )
        FirebaseAnalyticsManager.logAnalyticsEvent(event, params)
    }

    fun handleOutlineItemClick(fieldId: String) {
        _outlineItemClicked.postValue(fieldId)
    }

    /**
     * Clears the media that the remote-retrieval use case caches while this view model is alive.
     */
    override fun onCleared() {
        super.onCleared()
        retrieveRemoveDocumentsUseCase.clearCachedMedias()
    }
}
