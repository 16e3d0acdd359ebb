/*
 * Drives a search screen over one dataset's indexes, index items or the documents behind a single
 * item, picking what to load from the navigation route's mode string. The init block copies the
 * route into the UI state and starts one load, which fills both the full indexItems list and the
 * visible searchItems list. User events come in through obtainEvent, and query changes re-filter
 * from the full list each time. A SharedPreferences listener keeps the offline toggle current
 * until onCleared removes it. Loads run on the IO dispatcher and publish results only through
 * atomic updates of the state flow.
 */
package com.torretro.android.core.activity.ondemand.indexes

import android.content.SharedPreferences
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.torretro.android.core.R
import com.torretro.android.core.activity.ondemand.DatabaseRoute
import com.torretro.android.core.couchbase.domain.DatasetSummaryUseCase
import com.torretro.android.core.couchbase.domain.IndexesUseCase
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.data.EdgeServiceDatasetRepository
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.ondemand.DatasetIndexItem
import com.torretro.android.core.model.ondemand.DatasetIndexItemDocument
import com.torretro.android.core.model.ondemand.DatasetIndexMultiItem
import com.torretro.android.core.model.ondemand.DatasetIndexSection
import com.torretro.android.core.model.ondemand.DatasetIndexSummary
import com.torretro.android.core.model.ondemand.DatasetSummary
import com.torretro.android.core.utils.Log
import com.torretro.android.core.utils.ResultWrapper
import com.torretro.android.core.utils.TextValue
import com.torretro.android.core.utils.UpdatableDatabaseUtils
import com.torretro.android.core.utils.compose_utils.consumed
import com.torretro.android.core.utils.getTextFromHtml
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The view model's property initializers and init block run in declaration order, so indexSearch
 * and prefsChangeListener are set before init reads the route and registers the listener; moving
 * init above them would pass uninitialized values.
 */
class IndexSearchViewModel(
    private val edgeServiceRepository: EdgeServiceDatasetRepository,
    private val datasetSummaryUseCase: DatasetSummaryUseCase,
    private val indexesUseCase: IndexesUseCase,
    savedStateHandle: SavedStateHandle,
    private val accountManager: AccountManager,
    private val sharedPreferencesManager: SharedPreferencesManager
) : ViewModel() {
    /**
     * The mutable flow stays private and only the read-only view is exposed, so every state change
     * goes through the update calls in this class.
     */
    private val _uiState = MutableStateFlow(IndexSearchScreenUIState())
    val uiState: StateFlow<IndexSearchScreenUIState> = _uiState.asStateFlow()

    /**
     * Holds one-shot navigation events that stay set until obtainStateEventConsumed marks them
     * consumed.
     */
    private val _stateEvent = MutableStateFlow(IndexSearchStateEvent())
    val stateEvent: StateFlow<IndexSearchStateEvent> = _stateEvent.asStateFlow()

    private val exceptionHandler: CoroutineExceptionHandler =
        object : CoroutineExceptionHandler,
            AbstractCoroutineContextElement(CoroutineExceptionHandler) {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                exception.stackTrace
            }
        }

    /**
     * The route is decoded once from the saved state, so the mode and ids stay fixed for the view
     * model's lifetime.
     */
    private val indexSearch: DatabaseRoute.IndexSearch = savedStateHandle.toRoute()

    /**
     * True for every mode except "INDEXES", so the list of dataset indexes is never filtered by
     * the query, while item and document lists are.
     */
    private val filterItems = indexSearch.mode != "INDEXES"

    /**
     * Any key change re-reads the offline toggle, whichever key changed. SharedPreferences keeps
     * only weak references to listeners, so holding the listener in a field keeps it alive while
     * registered.
     */
    private val prefsChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ ->
        _uiState.update {
            it.copy(isOfflineToggleOn = sharedPreferencesManager.isOfflineToggleOn)
        }
    }

    init {
        _uiState.update {
            it.copy(
                mode = indexSearch.mode,
                datasetId = indexSearch.datasetId,
                datasetName = indexSearch.datasetName,
                datasetCode = indexSearch.datasetCode,
                indexId = indexSearch.indexId,
                indexName = indexSearch.indexName,
                indexItemName = indexSearch.indexItemName,
                isDatasetIndexActive = isDatasetIndexActive(),
                isDatasetDownloaded = isDatasetDownloaded(indexSearch.datasetCode),
                isOfflineToggleOn = sharedPreferencesManager.isOfflineToggleOn
            )
        }
        // When get() returns null, no listener is registered and the offline flag keeps its
        // initial value.
        sharedPreferencesManager.get()?.registerOnSharedPreferenceChangeListener(
            prefsChangeListener
        )
        // Starts the load only after the route fields are in state, so a loader that writes
        // datasetName or indexName overrides the route values and is not overwritten by them.
        getItems(indexSearch)
    }

    override fun onCleared() {
        sharedPreferencesManager.get()?.unregisterOnSharedPreferenceChangeListener(prefsChangeListener)
        super.onCleared()
    }

    fun obtainEvent(event: IndexSearchScreenEvent) {
        when (event) {
            is IndexSearchScreenEvent.DatabaseInfoClicked -> _uiState.update {
                it.copy(isDatabaseInfoVisible = true)
            }

            IndexSearchScreenEvent.DatabaseInfoDismissed -> _uiState.update {
                it.copy(isDatabaseInfoVisible = false)
            }

            is IndexSearchScreenEvent.SearchQueryChanged -> {
                // Filtering always starts from the full indexItems list, not the current
                // searchItems, so deleting characters widens the results again. In "INDEXES" mode
                // only the query text is stored.
                _uiState.update {
                    val items = if (filterItems) {
                        filterItems(it.indexItems, event.query)
                    } else {
                        it.searchItems
                    }
                    it.copy(searchQuery = event.query, searchItems = items)
                }
            }

            is IndexSearchScreenEvent.IndexItemSelected -> {
                // Document ids without an entry in the current titles map are dropped before the
                // item is handed to the repository.
                val indexItem = applyTitlesToDocuments(event.indexItem)
                edgeServiceRepository.selectIndexItem(indexItem)
            }

            IndexSearchScreenEvent.ErrorMessageShowed -> _uiState.update {
                it.copy(errorMessage = null)
            }

            IndexSearchScreenEvent.DownloadRequiredDialogShowed -> _uiState.update {
                it.copy(downloadRequiredVisible = true)
            }

            IndexSearchScreenEvent.DownloadRequiredDialogDismissed -> _uiState.update {
                it.copy(downloadRequiredVisible = false)
            }
        }
    }

    /**
     * Builds documents from the titles loaded with the index. Example: docIds [a, b] with titles
     * {a: "X"} gives one document (a, "X"), so b is dropped. An empty titles map gives an item
     * with no documents.
     */
    private fun applyTitlesToDocuments(indexItem: IndexSearchItemDisplay.IndexItemDisplay): DatasetIndexMultiItem {
        val titles = uiState.value.titles
        val docs = indexItem.docIds.mapNotNull { id ->
            val title = titles[id]
            title?.let {
                DatasetIndexItemDocument(id, title)
            }
        }
        return DatasetIndexMultiItem(
            name = indexItem.name,
            docs = docs
        )
    }

    fun obtainStateEventConsumed(event: IndexSearchStateEventConsumed) {
        when (event) {
            IndexSearchStateEventConsumed.OpenHomeScreen -> _stateEvent.update {
                it.copy(openHomeScreenEvent = consumed)
            }
        }
    }

    /**
     * A mode matching none of the four strings starts no load, and the lists keep their defaults.
     */
    private fun getItems(indexSearch: DatabaseRoute.IndexSearch) {
        when (indexSearch.mode) {
            "INDEXES" -> {
                getDatasetIndexes(datasetId = indexSearch.datasetId)
            }

            "INDEX_ITEMS" -> {
                getIndexItems(
                    datasetId = indexSearch.datasetId,
                    indexId = indexSearch.indexId
                )
            }

            "MULTI_DOC_INDEX" -> {
                getIndexDoc(
                    datasetId = indexSearch.datasetId,
                    indexId = indexSearch.indexId,
                    indexItemName = indexSearch.indexItemName
                )
            }

            "SELECTED_DOC_INDEX" -> {
                getSelectedIndexItemDocs()
            }
        }
    }

    private fun isDatasetIndexActive(): Boolean {
        return indexSearch.mode == "INDEXES"
    }

    private fun getIndexItems(datasetId: String, indexId: String) {
        // A Success with null data leaves every list empty and clears the error. A Failure clears
        // the lists and titles and sets the generic error message.
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val resultWrapper = indexesUseCase(datasetId, indexId)
            if (resultWrapper is ResultWrapper.Success) {
                val datasetIndex = resultWrapper.data
                val indexItems = datasetIndex?.sections?.extractItemsFromSections()
                val indexDisplayItems = getDisplayIndexItems(indexItems)
                _uiState.update {
                    it.copy(
                        searchItems = filterItems(indexDisplayItems, _uiState.value.searchQuery)
                            ?: emptyList(),
                        indexItems = indexDisplayItems ?: emptyList(),
                        titles = datasetIndex?.titles ?: emptyMap(),
                        errorMessage = null
                    )
                }
            }
            if (resultWrapper is ResultWrapper.Failure) {
                _uiState.update {
                    it.copy(
                        searchItems = emptyList(),
                        indexItems = emptyList(),
                        titles = emptyMap(),
                        errorMessage = TextValue.ResourceValue(R.string.something_went_wrong_try_later)
                    )
                }
            }
        }
    }

    /**
     * The dataset name is set at once from the local library, and the index itself is fetched in
     * the background.
     */
    private fun getIndexDoc(datasetId: String, indexId: String, indexItemName: String) {
        val datasetTitle = getDatasetTitleFromId(datasetId)
        _uiState.update {
            it.copy(
                datasetName = datasetTitle
            )
        }
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            // Only a Success changes state here; any other result leaves the lists as they were.
            val resultWrapper = edgeServiceRepository.getIndex(datasetId, indexId = indexId)
            if (resultWrapper is ResultWrapper.Success) {
                val datasetIndex = resultWrapper.data
                // Titles must be stored before applyTitlesToDocuments runs below, because that
                // method reads them from uiState rather than from this result.
                _uiState.update {
                    it.copy(
                        indexName = datasetIndex?.name ?: "",
                        titles = datasetIndex?.titles ?: emptyMap(),
                    )
                }
                // Searches all sections in order and takes the first item whose name equals the
                // route's item name; if none matches, nothing is displayed.
                val indexItem = datasetIndex?.sections?.map {
                    it.items
                }?.flatten()?.firstOrNull {
                    it.name == indexItemName
                }
                indexItem?.let {
                    val itemDisplay = applyTitlesToDocuments(
                        indexItem = IndexSearchItemDisplay.IndexItemDisplay(
                            name = indexItem.name,
                            docIds = indexItem.documentIds,
                        )
                    )
                    displaySelectedIndexItem(itemDisplay)
                }
            }
        }
    }

    private fun getDatasetCodeFromId(id: String): String {
        val databases = UpdatableDatabaseUtils.removeExpiredModules(accountManager.getAllDatabasesInLibraryModule())
        return databases.firstOrNull {
            it.productId.toString() == id
        }?.productCode ?: ""
    }

    /**
     * Expired modules are dropped first, then the first library entry whose productId, as a
     * string, equals the id supplies the title; no match gives an empty string.
     */
    private fun getDatasetTitleFromId(id: String): String {
        val databases = UpdatableDatabaseUtils.removeExpiredModules(accountManager.getAllDatabasesInLibraryModule())
        return databases.firstOrNull {
            it.productId.toString() == id
        }?.title ?: ""
    }

    /**
     * Returns null, not an empty list, for a null or empty section list. Otherwise the items are
     * flattened in section order. Callers turn null into empty lists.
     */
    private fun List<DatasetIndexSection>?.extractItemsFromSections(): List<DatasetIndexItem>? {
        if (this.isNullOrEmpty()) {
            return null
        }
        val items: MutableList<DatasetIndexItem> = mutableListOf()
        this.map { indexSection ->
            indexSection.items.map {
                items.add(it)
            }
        }
        return items
    }

    /**
     * Only leading whitespace is trimmed, so a trailing space in the query must match too.
     * Matching ignores case and keeps the input order within each group. Example: query " ab" over
     * "Cab", "Abc", "xabx" keeps all three and returns "Abc", "Cab", "xabx". A null list, a blank
     * query or "INDEXES" mode returns the input unchanged.
     */
    private fun filterItems(
        displayItems: List<IndexSearchItemDisplay>?,
        query: String
    ): List<IndexSearchItemDisplay>? {
        val q = query.trimStart()
        return if (displayItems == null || q.isEmpty() || !filterItems) {
            displayItems
        } else {
            val filteredList = displayItems.filter {
                it.title.lowercase().contains(q.lowercase())
            }
            // Titles starting with the query come before the other matches
            val prefixMatches: MutableList<IndexSearchItemDisplay> = mutableListOf<IndexSearchItemDisplay>()
            val otherMatches: MutableList<IndexSearchItemDisplay> = mutableListOf<IndexSearchItemDisplay>()
            filteredList.forEach {
                if (it.title.lowercase().startsWith(q.lowercase())) {
                    prefixMatches.add(it)
                } else {
                    otherMatches.add(it)
                }
            }
            prefixMatches + otherMatches
        }
    }

    /**
     * Runs synchronously with no coroutine and shows whatever item the repository returns; null
     * leaves state unchanged.
     */
    private fun getSelectedIndexItemDocs() {
        val indexItem = edgeServiceRepository.getSelectedIndexItem()
        displaySelectedIndexItem(indexItem)
    }

    /**
     * Each document becomes its own one-document item named by its title, so the screen lists
     * documents where it would otherwise list index items. A null item changes nothing.
     */
    private fun displaySelectedIndexItem(item: DatasetIndexMultiItem?) {
        item?.let {
            val indexItems: MutableList<DatasetIndexItem> = mutableListOf()
            item.docs.map {
                indexItems.add(DatasetIndexItem(it.title, listOf(it.docId)))
            }
            val indexDisplay = getDisplayIndexItems(indexItems)
            _uiState.update {
                it.copy(
                    searchItems = filterItems(indexDisplay, _uiState.value.searchQuery),
                    indexItems = indexDisplay ?: emptyList()
                )
            }
        }
    }

    /**
     * Each index summary becomes a display entry keyed by its id, which the screen can use to open
     * that index's items.
     */
    private fun getDisplayIndexes(index: List<DatasetIndexSummary>?): List<IndexSearchItemDisplay>? {
        return index?.map {
            IndexSearchItemDisplay.IndexDisplay(
                name = it.name,
                indexId = it.id
            )
        }
    }

    private fun getDisplayIndexItems(indexItems: List<DatasetIndexItem>?): List<IndexSearchItemDisplay>? {
        return indexItems?.map { item ->
            IndexSearchItemDisplay.IndexItemDisplay(
                name = item.name,
                docIds = item.documentIds
            )
        }
    }

    /**
     * A Failure is logged and clears searchItems but leaves indexItems as they were.
     */
    private fun getDatasetIndexes(datasetId: String) {
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val resultWrapper = datasetSummaryUseCase(datasetId)
            if (resultWrapper is ResultWrapper.Success) {
                val datasetSummary = resultWrapper.data
                displayDatasetSummary(datasetSummary)
            }
            if (resultWrapper is ResultWrapper.Failure) {
                Log.d("IndexViewModel", "dataset summary failure: ${resultWrapper.exception}")
                _uiState.update {
                    it.copy(
                        searchItems = emptyList(),
                        errorMessage = TextValue.ResourceValue(R.string.something_went_wrong_try_later)
                    )
                }
            }
        }
    }

    /**
     * A null summary yields an empty index list and an empty description. The HTML description is
     * reduced to its text before storing.
     */
    private fun displayDatasetSummary(datasetSummary: DatasetSummary?) {
        _uiState.update {
            it.copy(
                searchItems = getDisplayIndexes(datasetSummary?.indexes) ?: emptyList(),
                datasetDescription = datasetSummary?.description?.getTextFromHtml() ?: "",
                errorMessage = null
            )
        }
    }

    /**
     * True only when the stored map of downloaded datasets has this code as a key; a null map
     * counts as not downloaded.
     */
    fun isDatasetDownloaded(datasetCode: String): Boolean {
        return sharedPreferencesManager.getDownloadedDatasets()?.containsKey(datasetCode) ?: false
    }
}
