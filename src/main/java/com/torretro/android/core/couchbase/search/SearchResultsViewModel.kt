/*
 * Runs the search screen's searches and publishes their state through LiveData. A query first goes
 * through debounced autocomplete, then `searchIndex` picks online or offline mode. Online, it
 * makes an on-demand request over the chosen datasets and expands each hit into result rows.
 * Offline, it runs the term search and the calculator search together and merges them. Coroutines
 * on a background dispatcher read shared state such as `searchQuery`, `selectedDataSetName`,
 * `isGlobalSearch` and `hasMultipleDatasets`, so callers set these before starting a search. Each
 * new search or autocomplete cancels the previous one, and failures other than cancellation go to
 * `errorsLiveData`.
 */
package com.torretro.android.core.couchbase.search

import android.app.Activity
import android.app.Application
import android.graphics.Typeface.BOLD_ITALIC
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.usecase.GetMonographUseCase
import com.torretro.android.core.couchbase.usecase.search.CalculatorsSearchUseCase
import com.torretro.android.core.couchbase.usecase.search.SearchTermUseCase
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.dao.LibraryDatabase
import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.domain.usecase.GetAllModulesUseCase
import com.torretro.android.core.enums.SearchType
import com.torretro.android.core.interfaces.OnCompleteListener
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.managers.rateapp.RateAppRepository
import com.torretro.android.core.managers.servicecall.ServiceCallManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.LibraryDocument
import com.torretro.android.core.model.search.SearchResult
import com.torretro.android.core.model.search.Suggestion
import com.torretro.android.core.model.search.OnDemandSearchResponse
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.usage.LexiUsageEvents
import com.torretro.android.core.utils.Log
import com.torretro.android.core.utils.UpdatableDatabaseUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class SearchResultsViewModel(
    private val searchTermUseCase: SearchTermUseCase,
    private val calculationSearchUseCase: CalculatorsSearchUseCase,
    private val getMonographUseCase: GetMonographUseCase,
    private val accountManager: AccountManager,
    private val mApplication: Application,
    private val serviceCallManager: ServiceCallManager,
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val serverInfoDataManager: ServerInfoDataManager,
    private val getAllModulesUseCase: GetAllModulesUseCase,
    private val rateAppRepository: RateAppRepository
) : AndroidViewModel(mApplication) {

    /**
     * Holds the newest search coroutine so `searchIndex` can cancel it; a stale search then stops
     * at its next suspension point instead of posting old results.
     */
    private var previousSearchJob: Job? = null
    /**
     * Kept apart from `previousSearchJob`, so typing never cancels a running search and a new
     * search never cancels autocomplete.
     */
    private var previousAutoCompleteJob: Job? = null
    val errorsLiveData = MutableLiveData<Throwable>()
    var hasMultipleDatasets = MutableLiveData<Boolean>()
    var datasetName = MutableLiveData<String>()
    var searchQuery: MutableLiveData<String> = MutableLiveData<String>()
    var selectedDataSetName: MutableLiveData<String> = MutableLiveData<String>()
    /**
     * Chooses the source of the dataset list in `getOnDemandSelectedDatasetList`: the pinned set
     * from preferences when true, the single selected dataset when false.
     */
    private var isGlobalSearch = true
    var spinnerItems: MutableLiveData<ArrayList<String>> = MutableLiveData()
    private val _autoCompleteLiveData = MutableLiveData<List<String>>()
    private val _searchSuggestionsLiveData = MutableLiveData<List<Suggestion>>()
    var searchHistoryItems: MutableLiveData<List<LibraryDocument>> = MutableLiveData()
    /**
     * Groups are keyed by dataset title. A LinkedHashMap keeps groups in the order they were first
     * added, so the order of the response hits sets the order shown.
     */
    private val _searchResultsLiveData = MutableLiveData<LinkedHashMap<String, ArrayList<SearchResult>>>()
    /**
     * `getDocDb` matches a book name against this to send calculator results to the
     * updatable-database lookup.
     */
    private val calculatorsBookName = "Calculators"
    var isLoading: MutableLiveData<Boolean> = MutableLiveData()
    var searchLibraryFlag: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * On the JVM, `kotlinx.coroutines.CancellationException` is an alias of this class, so jobs
     * cancelled by a newer keystroke or search are not reported as errors. Their stack trace is
     * still printed.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        if (throwable !is CancellationException) {
            errorsLiveData.postValue(throwable)
        }
        throwable.printStackTrace()
    }
    val autoCompleteLiveData: LiveData<List<String>>
        get() = _autoCompleteLiveData

    val searchSuggestionsLiveData: LiveData<List<Suggestion>>
        get() = _searchSuggestionsLiveData

    val searchResultsLiveData: LiveData<LinkedHashMap<String, ArrayList<SearchResult>>>
        get() = _searchResultsLiveData

    /**
     * A null query is stored as an empty string, so later reads need only a `?: ""` fallback. The
     * `value` setter must be called on the main thread.
     */
    fun updateSearchQuery(searchQuery: String?) {
        this.searchQuery.value = searchQuery ?: ""
    }

    fun updateHasMultipleDatasets(hasMultipleDatasets: Boolean) {
        this.hasMultipleDatasets.value = hasMultipleDatasets
    }

    /**
     * `postValue` works from any thread. The empty map replaces the last results without changing
     * the loading flag or the spinner.
     */
    fun clearSearch() {
        _searchResultsLiveData.postValue(linkedMapOf())
    }

    fun launchRateApp(activity: Activity) {
        viewModelScope.launch {
            rateAppRepository.requestReview(activity)
        }
    }

    /**
     * Debounced: uses its own job, separate from searchIndex, so each call cancels any pending
     * autocomplete. A keystroke within 250 ms of the last one means the earlier request
     * never reaches the use case.
     */
    fun autoComplete(searchTerm: String) {
        previousAutoCompleteJob?.cancel()
        previousAutoCompleteJob = viewModelScope.launch(Dispatchers.Default + exceptionHandler) {
            delay(250)

            // The datasets are read after the delay, so the request uses the selection in force
            // when it actually fires.
            val selectedDatasets = getOnDemandSelectedDatasetList()
            val autoCompleteList = searchTermUseCase.autoComplete(searchTerm, selectedDatasets)
            val usageEvent = LexiUsageEvents.autocomplete(searchTerm, autoCompleteList.executionTime)
            (mApplication as LexiApplication).lexiUsageManager.logUsage(usageEvent)
            // A null list posts nothing, so the previous suggestions stay on screen.
            autoCompleteList.autoCompleteList?.let {
                _autoCompleteLiveData.postValue(it)
            }
        }
    }

    /**
     * In local mode the list is empty when no dataset is selected or when the selection equals the
     * library label. For example, if "library" is chosen in the spinner, the result is
     * `emptyList()`, not `listOf("library")`.
     */
    private fun getOnDemandSelectedDatasetList() : List<String> {
        var selectedDatasetList = emptyList<String>()
        if (isGlobalSearch) {
            selectedDatasetList = sharedPreferencesManager.getSelectedDatabaseSet().toList()
        } else {
            val name = selectedDataSetName.value
            if (!name.isNullOrEmpty() && name != mApplication.resources.getString(R.string.search_result_library)) {
                selectedDatasetList = listOf(name)
            }
        }
        return selectedDatasetList
    }

    /**
     * `isLoading` goes true before the old job is cancelled. If a cancelled job had not yet
     * posted, the flag stays true until the new job reaches `postResults`.
     */
    fun searchIndex() {
        isLoading.postValue(true)
        previousSearchJob?.cancel()

        // The mode is checked on every call, so a change in connectivity takes effect on the next
        // search.
        if (LexiApplication.shouldPerformOnline()) {
            searchOnline()
        } else {
            searchOffline()
        }
    }

    private fun searchOnline() {
        previousSearchJob = viewModelScope.launch(Dispatchers.Default + exceptionHandler) {
            // Together with the cancel in `searchIndex`, this collapses calls that come within 250
            // ms of each other into the last one.
            delay(250)

            val selectedDatasets = getOnDemandSelectedDatasetList()
            // A null response clears both the suggestions and the results, which makes it look
            // like an empty hit list.
            when (val res = searchTermUseCase.searchOnDemand(searchQuery.value ?: "", selectedDatasets)) {
                is OnDemandSearchResponse -> {
                    val results = linkedMapOf<String, ArrayList<SearchResult>>()
                    _searchSuggestionsLiveData.postValue(res.suggestions)
                    if (res.hits.isEmpty()) {
                        postResults(results)
                    } else {
                        for (hit in res.hits) {
                            // The group is created even if this hit adds no rows, so its title can
                            // appear with an empty list. Hits that share a `datasetTitle` merge
                            // into one list.
                            results.computeIfAbsent(hit.datasetTitle) { ArrayList() }

                            // One response hit can give several rows. For example, `synlist = [a,
                            // b]` with Canadian brands `[X, Y]` gives three rows: type "a,b", then
                            // X and Y typed "Canada".
                            hit.hits.forEach { responseHit ->
                                val searchResult = SearchResult(
                                    searchIndexName = responseHit.title,
                                    searchIndexType = "",
                                    searchBookName = hit.datasetTitle,
                                    searchType = SearchType.Index,
                                    indexId = null,
                                    searchBookId = responseHit.docId,
                                    searchBookCode = hit.datasetCode,
                                    searchTitle = responseHit.title,
                                    searchDatasetId = responseHit.datasetId.toInt().toString(),
                                    isCouchbaseItem = true
                                )

                                // The plain row is added only when the hit has neither field names
                                // nor any brand list. If `fieldNames` is present but all of its
                                // lists are null and there are no brands, the hit adds no row.
                                if (responseHit.fieldNames == null &&
                                    (responseHit.brandNames?.international == null && responseHit.brandNames?.unitedStates == null && responseHit.brandNames?.canada == null)
                                ) {
                                    results[hit.datasetTitle]?.add(searchResult)
                                }
                                // Each copy keeps the hit's title and ids. Only `searchIndexType`
                                // changes, to the matched field values joined by commas.
                                responseHit.fieldNames?.synlist?.let {
                                    results[hit.datasetTitle]?.add(searchResult.copy(searchIndexType = it.joinToString(",")))
                                }
                                responseHit.fieldNames?.appliedTo?.let {
                                    results[hit.datasetTitle]?.add(searchResult.copy(searchIndexType = it.joinToString(",")))
                                }
                                responseHit.fieldNames?.alternativeTo?.let {
                                    results[hit.datasetTitle]?.add(searchResult.copy(searchIndexType = it.joinToString(",")))
                                }
                                responseHit.fieldNames?.alternativeName?.let {
                                    results[hit.datasetTitle]?.add(searchResult.copy(searchIndexType = it.joinToString(",")))
                                }
                                responseHit.fieldNames?.labTestMatches?.let {
                                    results[hit.datasetTitle]?.add(searchResult.copy(searchIndexType = it.joinToString(",")))
                                }
                                responseHit.fieldNames?.pharmCategory?.let {
                                    results[hit.datasetTitle]?.add(searchResult.copy(searchIndexType = it.joinToString(",")))
                                }
                                responseHit.fieldNames?.replace?.let {
                                    results[hit.datasetTitle]?.add(searchResult.copy(searchIndexType = it.joinToString(",")))
                                }
                                // Brand rows change `searchIndexName` to the brand and keep
                                // `searchTitle` as the document title, so each brand is its own
                                // entry.
                                responseHit.brandNames?.international?.forEach {
                                    results[hit.datasetTitle]?.add(searchResult.copy(searchIndexName = it, searchIndexType = "International Brand Names"))
                                }
                                responseHit.brandNames?.unitedStates?.forEach {
                                    results[hit.datasetTitle]?.add(searchResult.copy(searchIndexName = it, searchIndexType = "United States"))
                                }
                                responseHit.brandNames?.canada?.forEach {
                                    results[hit.datasetTitle]?.add(searchResult.copy(searchIndexName = it, searchIndexType = "Canada"))
                                }
                            }
                        }
                        // Results are posted once, after every hit has been expanded.
                        postResults(results)
                    }
                }

                null -> {
                    _searchSuggestionsLiveData.postValue(emptyList())
                    postResults(linkedMapOf())
                }
            }
        }
    }

    private fun searchOffline() {
        previousSearchJob = viewModelScope.launch(Dispatchers.Default + exceptionHandler) {
            // The two searches run at the same time as children of one job, so cancelling
            // `previousSearchJob` stops both.
            val combineResults = async {
                val results = searchTermUseCase.invoke(
                    searchTerm = searchQuery.value ?: "",
                    multipleDatasets = hasMultipleDatasets.value ?: false
                )
                results
            }
            val calculationResults = async {
                val results = calculationSearchUseCase.invoke(searchQuery.value ?: "")
                results
            }
            // A null from either use case becomes an empty map, so the merge below always has two
            // maps.
            val calculationSearchLinkedHashMap = calculationResults.await() ?: linkedMapOf()
            val searchTermResult = combineResults.await() ?: linkedMapOf()
            // Calculator groups with new keys go at the end. A key that already exists in the term
            // results has its list replaced, but the group keeps its original position.
            searchTermResult.putAll(calculationSearchLinkedHashMap)
            postResults(searchTermResult)
        }
    }

    /**
     * The spinner list is rebuilt with every result set. The posts reach the main thread in order:
     * spinner, loading flag, then results.
     */
    private fun postResults(searchTermResult: LinkedHashMap<String, ArrayList<SearchResult>>)  {
        spinnerItems.postValue(getDownloadedDatabasesList())
        isLoading.postValue(false)
        _searchResultsLiveData.postValue(searchTermResult)
    }

    fun updateSelectedDatasetName(selectedDataSetName: String?) {
        this.selectedDataSetName.value = selectedDataSetName
    }

    fun setIsGlobalSearch(isGlobalSearch: Boolean) {
        this.isGlobalSearch = isGlobalSearch
    }

    suspend fun getMonograph(docId: String): LexiMonograph? {
        return getMonographUseCase(docId)
    }

    /**
     * Only the exact name "Calculators" takes the updatable-database path. The `as` cast throws if
     * that object is not a `LibraryDatabase`.
     */
    fun getDocDb(bookId: Int, bookName: String): LibraryDatabase {
        return if (bookName == calculatorsBookName) accountManager.getUpdatableDatabaseByProductId(bookId) as LibraryDatabase
            else (accountManager.getDbByProductId(bookId))
    }

    /**
     * The library label is always the first entry. Online entries are non-expired library modules,
     * sorted by where their product code appears in the preference code list. Codes not in that
     * list get index -1 and come first. For example, codes [B, A] and modules A, B, C give C, B,
     * A.
     */
    fun getDownloadedDatabasesList(): ArrayList<String> {
        val spinnerList = arrayListOf<String>()
        spinnerList.add(0, mApplication.resources.getString(R.string.search_result_library))
        return if (LexiApplication.shouldPerformOnline()) {
            val items = getAllModulesUseCase()[mApplication.resources.getString(R.string.library)]
                ?.let { UpdatableDatabaseUtils.removeExpiredModules(it) }
                ?.sortedBy { sharedPreferencesManager.getProdListCodes().indexOf(it.productCode) }
            items?.forEach {
                spinnerList.add(it.title)
            }
            spinnerList
        } else {
            // Offline entries are the names of downloaded datasets that still match a non-expired
            // update item.
            val downloadedDatabases = sharedPreferencesManager.getDownloadedDatasets()
            downloadedDatabases?.let {
                addDownloadedDatasetNames(spinnerList = spinnerList, downloadedDatabases = it)
            }
            spinnerList
        }
    }

    /**
     * Each name maps to the product code of the first non-expired library module with that title.
     * Names with no match are dropped, so the list can be shorter than the set.
     */
    private fun getCodesForDatasetNames(selectedDatabaseSet: Set<String>) : List<String> {
        val result = mutableListOf<String>()
        selectedDatabaseSet.forEach { name ->
            val code = UpdatableDatabaseUtils.removeExpiredModules(accountManager.getAllDatabasesInLibraryModule())
                .firstOrNull { it.title == name }
                ?.productCode
            code?.let { result.add(it) }
        }
        return result
    }

    private fun addDownloadedDatasetNames(spinnerList: ArrayList<String>, downloadedDatabases: Map<String, String>) {
        val filteredDatabasesList = filterDownloadedDatabasesList(downloadedDatabases = downloadedDatabases)
        spinnerList.addAll(filteredDatabasesList.values)
    }

    /**
     * Keys are compared against `productName`, and the values (display names) are kept.
     * `mutableMapOf` keeps insertion order, so the spinner follows the order of the downloaded
     * map.
     */
    private fun filterDownloadedDatabasesList(downloadedDatabases: Map<String, String>): Map<String, String> {
        val nonExpiredDatabases = UpdatableDatabaseUtils.removeExpiredModules(accountManager.getUpdateItems())
        val filteredDatabases = mutableMapOf<String, String>()

        downloadedDatabases.forEach { (key, value) ->
            if (databaseIsNonExpired(code = key, nonExpiredDatabases = nonExpiredDatabases)) {
                filteredDatabases.put(key = key, value = value)
            }
        }
        return filteredDatabases
    }

    private fun databaseIsNonExpired(code: String, nonExpiredDatabases: List<UpdatableDatabase>): Boolean {
        return nonExpiredDatabases.any { it.productName == code }
    }

    /**
     * Only items whose `isExpired` is exactly false are kept; a null flag is dropped. A null input
     * stays null.
     */
    private fun filterItemsFromExpiredDatasets(items: List<LibraryDocument>?): List<LibraryDocument>? =
        items?.filter { it.dao.isExpired == false }

    /**
     * The callback may come on any thread, so it uses `postValue`. On an error the history is
     * cleared, not left stale.
     */
    fun setupSearchHistory() {
        serviceCallManager.getHistory(object : OnCompleteListener<List<LibraryDocument>> {
            override fun results(items: List<LibraryDocument>?) {
                searchHistoryItems.postValue(filterItemsFromExpiredDatasets(items))
            }

            override fun error(exception: Exception) {
                searchHistoryItems.postValue(emptyList())
                Log.e("[Koin]", exception.message.toString())
            }
        })
    }

    fun getAutoCompleteCharLimit(): Int = serverInfoDataManager.getOnlineAutoCompleteCharLimit()

    /**
     * Only the first match is styled, and the match is case-sensitive. For "cal" in "Calcium
     * calcium", `indexOf` gives 8, so the span covers 8 to 11.
     */
    fun boldAndItalicizeTerm(stringToBold: String, fullString: String): SpannableString {
        val spannable = SpannableString(fullString)
        val start = fullString.indexOf(stringToBold)
        // Term not present: nothing to style
        if (start < 0) {
            return spannable
        }
        val end = start + stringToBold.length

        spannable.setSpan(
            StyleSpan(BOLD_ITALIC),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    fun isCalcDbAvailable() = calculationSearchUseCase.isCalcDbAvailable()

    /**
     * The pinned dataset names are turned into product codes before logging, so any name without a
     * non-expired module is left out of the event.
     */
    fun logPinnedDatasetsEvent(selectedDatabaseSet: Set<String>) {
        val usageEvent = LexiUsageEvents.datasetsPinned(getCodesForDatasetNames(selectedDatabaseSet))
        (mApplication as LexiApplication).lexiUsageManager.logUsage(usageEvent)
    }
}
