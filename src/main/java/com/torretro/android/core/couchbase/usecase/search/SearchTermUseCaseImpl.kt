package com.torretro.android.core.couchbase.usecase.search

import com.torretro.android.core.couchbase.data.DocumentRepository
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.data.EdgeServiceSearchRepository
import com.torretro.android.core.interfaces.OnCompleteListener
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.AutoCompleteResult
import com.torretro.android.core.model.SearchIndex
import com.torretro.android.core.model.search.OnDemandSearchResponse
import com.torretro.android.core.model.search.SearchResult
import com.torretro.android.core.search.LexiSearchManager
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.utils.FirebaseAnalyticsManager
import com.torretro.android.core.utils.Log
import com.torretro.android.core.utils.ResultWrapper
import com.torretro.android.core.utils.UpdatableDatabaseUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class SearchTermUseCaseImpl(
    private val lexiSearchManager: LexiSearchManager,
    private val accountManager: AccountManager,
    private val serverInfoDataManager: ServerInfoDataManager,
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val documentRepository: DocumentRepository,
    private val edgeServiceSearchRepository: EdgeServiceSearchRepository

) : SearchTermUseCase {

    /**
     * These three values are read once, when the use case is built, so book, dataset or feature
     * changes made later are not reflected in result ordering.
     */
    private val booksOrdered: List<UpdatableDatabase> = accountManager.getUnexpiredBookList(true, true)
    private val downloadedDatasets = sharedPreferencesManager.getDownloadedDatasets()
    private val isContentDeliveryEnabled = serverInfoDataManager.isContentDeliveryFeatureEnabled()

    /**
     * This function performs a search based on the provided search term.
     *
     * @param searchTerm A `String` representing the term to be searched.
     * @param multipleDatasets A `Boolean` indicating whether the search should be performed across multiple datasets.
     * @return A `LinkedHashMap` of sectioned `SearchResult` lists for the given search term, or null when the account has no books.
     */
    override suspend operator fun invoke(
        searchTerm: String,
        multipleDatasets: Boolean
    ): LinkedHashMap<String, ArrayList<SearchResult>>? {

        return if (!serverInfoDataManager.isContentDeliveryFeatureEnabled()) {
            // The lexiSearchManager search is always started from the main thread.
            withContext(Dispatchers.Main) {
                searchIndexByLexiSearchManager(searchTerm)
            }
        } else {
            // A null result, rather than an empty map, tells the caller the account has no books.
            if (!accountManager.hasBooks()) return null

            val searchResults = documentRepository.search(searchTerm, null)

            if (multipleDatasets) {
                searchResults.filterTo(ArrayList()) { it.searchIndexName == searchTerm }

                // Results from expired books are dropped, then sorted by index name so each
                // section is built in alphabetical order before the books-order pass.
                val orderedResults =
                    searchResults.filter { !accountManager.expiredBookCodes.contains(it.searchBookCode) }.sortedBy { it.searchIndexName }
                val sectionedResults = SearchUtils.toSectionedMap(orderedResults)
                return SearchUtils.orderResultsByBooksOrder(sectionedResults, downloadedDatasets, isContentDeliveryEnabled, booksOrdered)
            } else {
                val orderedResults =
                    searchResults.filter { !accountManager.expiredBookCodes.contains(it.searchBookCode) }.sortedBy { it.searchIndexName }.toList()
                val sectionedResults = SearchUtils.toSectionedMap(orderedResults)
                return SearchUtils.orderResultsByBooksOrder(sectionedResults, downloadedDatasets, isContentDeliveryEnabled, booksOrdered)
            }
        }
    }

    /**
     * This function performs a search based on the provided search term using the `LexiSearchManager`.
     *
     * @param searchTerm A `String` representing the term to be searched.
     * @return A `LinkedHashMap` of sectioned `SearchResult` lists for the given search term.
     * The function throws an `Exception` if the search operation fails.
     */
    private suspend fun searchIndexByLexiSearchManager(
        searchTerm: String
    ): LinkedHashMap<String, ArrayList<SearchResult>> =
        suspendCoroutine { continuation ->
            var resumed = false
            // The resumed flag keeps a second non-null result from resuming the continuation
            // again, which suspendCoroutine rejects with an IllegalStateException.
            lexiSearchManager.searchByTerm(
                searchTerm, SearchIndex(accountManager),
                object : OnCompleteListener<List<SearchResult>?> {
                    override fun results(list: List<SearchResult>?) {
                        // A null list is ignored without resuming, so the caller stays suspended
                        // until a non-null list or an error arrives.
                        if (list != null) {
                            if (!resumed) {
                                resumed = true
                                val sectionedResults = SearchUtils.toSectionedMap(list)
                                val orderedResults = SearchUtils.orderResultsByBooksOrder(sectionedResults, downloadedDatasets, isContentDeliveryEnabled, booksOrdered)
                                continuation.resume(orderedResults)
                            }
                        } else {
                            Unit
                        }
                    }

                    // An error resumes with the exception, so it is rethrown from invoke to the
                    // caller.
                    override fun error(exception: Exception) {
                        resumed = true
                        continuation.resumeWithException(exception)
                    }
                }
            )
        }

    /**
     * This function sends a text to the Edge Server to get a list of suggestions.
     *
     * @param searchTerm A `String` representing the searched term.
     * @param datasetList A `List<String>` representing the list of datasets where the word will be searched.
     * @return An `AutoCompleteResult` holding the suggested terms and the operation time.
     */
    @Suppress("TooGenericExceptionCaught", "IgnoredReturnValue")
    override suspend fun autoComplete(searchTerm: String, datasetList: List<String>): AutoCompleteResult {
        var result = listOf<String>()
        val libraryModules = accountManager.allDatabasesInLibraryModule
        // A non-empty datasetList selects modules by exact title; titles not in the library are
        // silently skipped. An empty list means every unexpired module.
        val libraryModulesCodes = if (datasetList.isNotEmpty()) {
            libraryModules.filter { datasetList.contains(it.title) }.map { it.productId }.toMutableList()
        } else {
            UpdatableDatabaseUtils.removeExpiredModules(libraryModules).map { it.productId }.toMutableList()
        }
        // Here the calc database is added even when datasetList names specific datasets.
        if (accountManager.hasCalcDb()) {
            accountManager.getCalcDatabase()?.productId?.let { libraryModulesCodes.add(it) }
        }
        try {
            val start = System.nanoTime()
            val response = edgeServiceSearchRepository.autoCompleteSearch(searchTerm, libraryModulesCodes)
            when (response) {
                is ResultWrapper.Success -> {
                    // Nanoseconds to milliseconds, e.g. 12,500,000 ns / 1e6 gives 12.5, reported
                    // as the string "12.5".
                    val time = (System.nanoTime() - start) / 1e6
                    // Null terms give the same empty result with a null time as a failure.
                    return if (response.data?.terms == null) {
                        AutoCompleteResult(result, null)
                    } else {
                        AutoCompleteResult(response.data?.terms!!, "$time")
                    }
                }
                is ResultWrapper.Failure -> Log.e("Lexi", "autoCompleteResponse failed: ${response.exception}")
            }
        } catch (e: Exception) {
            // Thrown exceptions are reported to analytics and logged, never rethrown; the caller
            // gets an empty list with a null time.
            FirebaseAnalyticsManager.reportFailedAutoCompleteError(e.localizedMessage, "unknown")
            Log.e("Lexi", "autoCompleteResponse caused exception: $e")
        }
        return AutoCompleteResult(result, null)
    }

    /**
     * This function sends a text to the Edge Server to get a list of searches of the requested text.
     *
     * @param searchTerm A `String` representing the searched term.
     * @param datasetList A `List<String>` representing the list of datasets where the word will be searched.
     * @return An `OnDemandSearchResponse` with the search results, or null if the request failed.
     */
    @Suppress("TooGenericExceptionCaught", "IgnoredReturnValue")
    override suspend fun searchOnDemand(searchTerm: String, datasetList: List<String>): OnDemandSearchResponse? {
        val libraryModules = accountManager.allDatabasesInLibraryModule
        val libraryModulesCodes = if (datasetList.isNotEmpty()) {
            libraryModules.filter { datasetList.contains(it.title) }.map { it.productId }.toMutableList()
        } else {
            UpdatableDatabaseUtils.removeExpiredModules(libraryModules).map { it.productId }.toMutableList()
        }
        // Unlike autoComplete, the calc database is added only when no datasets were named.
        if (accountManager.hasCalcDb() && datasetList.isEmpty()) {
            accountManager.getCalcDatabase()?.productId?.let { libraryModulesCodes.add(it) }
        }
        // Both a Failure result and a thrown exception become null, so callers cannot tell them
        // apart.
        return try {
            val response = edgeServiceSearchRepository.searchOnDemand(searchTerm, libraryModulesCodes)
            when (response) {
                is ResultWrapper.Success -> response.data
                is ResultWrapper.Failure -> {
                    Log.e("Lexi", "OnDemandSearchResponse failed: ${response.exception}")
                    null
                }
            }
        } catch (e: Exception) {
            Log.e("Lexi", "OnDemandSearchResponse caused exception: $e")
            null
        }
    }
}
