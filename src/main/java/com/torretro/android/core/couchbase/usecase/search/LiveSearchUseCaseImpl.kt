/*
 * Runs a local document search and returns the hits grouped into sections by book name. invoke
 * trims the term and returns an empty map when the content delivery feature is off. Otherwise it
 * searches the repository and keeps hits whose index name contains the term, ignoring case. It
 * drops hits whose book code is among the account's expired codes and sorts the rest by index
 * name. It then groups them with toSectionedMap and finally keeps and orders sections through
 * orderResultsByBooksOrder.
 */
package com.torretro.android.core.couchbase.usecase.search

import com.torretro.android.core.couchbase.data.DocumentRepository
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.search.SearchResult
import com.torretro.android.core.model.search.SearchResultMap
import com.torretro.android.core.service.edge.ServerInfoDataManager

class LiveSearchUseCaseImpl(
    private val accountManager: AccountManager,
    private val serverInfoDataManager: ServerInfoDataManager,
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val documentRepository: DocumentRepository
) : LiveSearchUseCase {

    override suspend operator fun invoke(searchTerm: String, datasetCode: String): SearchResultMap {

        // The trimmed value shadows the parameter, so both the repository query and the contains
        // filter use it; " map " searches exactly like "map".
        val searchTerm = searchTerm.trim()

        if (!serverInfoDataManager.isContentDeliveryFeatureEnabled()) return SearchResultMap(
            LinkedHashMap()
        )

        return documentRepository.search(searchTerm, datasetCode)
            .filter { it.searchIndexName?.contains(searchTerm, ignoreCase = true) == true }
            .filterNot { accountManager.expiredBookCodes.contains(it.searchBookCode) }
            .sortedBy { it.searchIndexName }
            .toSectionedMap()
            .orderResultsByBooksOrder()
    }

    private fun List<SearchResult>.toSectionedMap() =
        SearchResultMap(fold(LinkedHashMap()) { acc, item ->
            acc.apply {
                // The fold visits items in their sorted order, so each section's list keeps that
                // order; an item with a null book name is never stored.
                if (containsKey(item.searchBookName)) {
                    (get(item.searchBookName) ?: arrayListOf()).apply {
                        add(item)
                    }.also {
                        item.searchBookName?.let { name -> put(name, it) }
                    }
                } else {
                    arrayListOf(item).let {
                        item.searchBookName?.let { name -> put(name, it) }
                    }
                }
            }
        })

    /**
     * Only sections whose key appears in the downloaded dataset names survive, in that list's
     * order; a null list gives an empty map.
     */
    private fun SearchResultMap.orderResultsByBooksOrder(): SearchResultMap {
        val unsorted = map
        val sorted = SearchResultMap(map = LinkedHashMap())
        val downloadedDatasetNames = sharedPreferencesManager.getDownloadedDatasetNames()
        downloadedDatasetNames?.forEach {
            unsorted[it]?.let { data ->
                sorted.map.put(it, data)
            }
        }
        return sorted
    }
}
