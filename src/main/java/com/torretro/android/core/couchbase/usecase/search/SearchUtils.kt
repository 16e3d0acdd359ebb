/*
 * Groups search results into sections keyed by book name and picks and orders those sections.
 * toSectionedMap builds the sections. orderResultsByBooksOrder then rebuilds them from the
 * downloaded dataset pairs when the content delivery flag is set, or from the ordered book list
 * otherwise. Sections not reached by either source are left out.
 */
package com.torretro.android.core.couchbase.usecase.search

import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.model.search.SearchResult

object SearchUtils {

    fun orderResultsByBooksOrder(
        unsorted: LinkedHashMap<String, ArrayList<SearchResult>>,
        downloadedDatasets: LinkedHashMap<String, String>?, isContentDeliveryFeaturesEnabled: Boolean, booksOrdered: List<UpdatableDatabase>
    ): java.util.LinkedHashMap<String, ArrayList<SearchResult>> {
        val sorted : java.util.LinkedHashMap<String, ArrayList<SearchResult>> = java.util.LinkedHashMap()

        when (isContentDeliveryFeaturesEnabled) {

            true -> {
                // Each entry's key is tried as a section name and the section is stored under the
                // entry's value. For example, entry "B1" to "Book One" with a section "B1" gives
                // "Book One" mapped to that list. A null map gives an empty result.
                downloadedDatasets?.forEach {
                    val newKey = it.key
                    val oldKey = it.value

                    val newKeyData = unsorted[newKey]
                    if (newKeyData != null) {
                        sorted[oldKey] = newKeyData
                    } else {
                        // Fall back to the first section holding a result with this book code
                        val oldKeyData = unsorted.filter {
                            it.value.filter { book -> book.searchBookCode == newKey }
                                .isNotEmpty()
                        }

                        if (oldKeyData.isNotEmpty()) {
                            // When several sections hold that book code, only the first in
                            // unsorted's order is used.
                            sorted[oldKey] = oldKeyData.entries.first().value
                        }
                    }
                }
            }

            false -> {
                // Output order follows booksOrdered; titles with no matching section are skipped.
                booksOrdered.forEach {
                    unsorted[it.title]?.let { data ->
                        sorted[it.title] = data
                    }
                }
            }
        }

        return sorted
    }

    fun toSectionedMap(results: List<SearchResult>): LinkedHashMap<String, ArrayList<SearchResult>> {
        val map = LinkedHashMap<String, ArrayList<SearchResult>>()
        results.forEach {
            // Results with a null book name are skipped; the others are appended to their section
            // in input order.
            if (it.searchBookName != null) {
                if (!map.contains(it.searchBookName)) {
                    map[it.searchBookName!!] = arrayListOf()
                }
                map[it.searchBookName]?.add(it)
            }
        }
        return map
    }
}
