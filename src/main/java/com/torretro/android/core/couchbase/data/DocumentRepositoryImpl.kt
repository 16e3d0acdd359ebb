/*
 * Runs text searches over a document data source and looks up monographs by id. A search sends the
 * term without parentheses to the data source and loads every row into memory. On the default
 * dispatcher it then matches each row's indexTerms entries against the term, and finally merges
 * the matches into SearchResult items using dataset details from DataSetRepository. Cancellation
 * is checked between these stages, and any exception turns the search into an empty list. The
 * monograph lookups turn matching rows into document ids, load each document and wrap it in
 * LexiMonograph.
 */
package com.torretro.android.core.couchbase.data

import android.app.Application
import com.couchbase.lite.Array
import com.couchbase.lite.Dictionary
import com.couchbase.lite.Result
import com.couchbase.lite.ResultSet
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.data.model.LexiIndex
import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.enums.SearchType
import com.torretro.android.core.model.search.SearchResult
import com.torretro.android.core.utils.removeParentheses
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class DocumentRepositoryImpl(
    private val application: Application,
    private val dataSetRepository: DataSetRepository,
    dataSource: LexiDataSource<out ResultSet>,
) : DocumentRepository {

    /**
     * Narrows the projected type so query results can be used directly as ResultSet; the cast is
     * unchecked at runtime because of type erasure.
     */
    private val dataSource: LexiDataSource<ResultSet> = dataSource as LexiDataSource<ResultSet>

    /**
     * Label stored in searchIndexType on merged entries and compared against it later; NONE mode
     * takes no lock on first access.
     */
    private val multipleIndexes: String by lazy(LazyThreadSafetyMode.NONE) {
        application.getString(R.string.multiple_indexes)
    }

    /**
     * Pairs one term with the indexTerms key it was read from, which becomes the LexiIndex id.
     */
    private data class ShortIndex(
        val id: String,
        val term: String,
    )

    override suspend fun search(
        searchTerm: String,
        dataSetCode: String?
    ): List<SearchResult> {
        var resultSet: ResultSet? = null
        return try {
            // Only the query sent to the data source loses its parentheses; the in-memory filter
            // below still matches against the original searchTerm.
            val modifiedSearchTerm = searchTerm.removeParentheses()
            //get resultSet by search term
            resultSet = dataSource.search(modifiedSearchTerm, dataSetCode)

            val results: MutableList<Result> = resultSet.allResults()

            // If the calling coroutine was cancelled while the query ran, an empty list is
            // returned instead of doing further work.
            if (!coroutineContext.isActive) {
                return listOf()
            }

            //filter and map to list of LexiIndex
            val indexes = findIndexesBySearchTerm(results, searchTerm)

            if (!coroutineContext.isActive) {
                return listOf()
            }

            //map data to SearchResult
            mapToSearchResults(indexes)
        } catch (e: Exception) {
            // Failures from the query, from mapping, or from a non-numeric document id in
            // filterIndexesBy all end here and yield an empty result.
            e.printStackTrace()

            listOf()
        }
    }

    /**
     * Moves the CPU-bound scan of every row and term off the caller's dispatcher.
     */
    private suspend fun findIndexesBySearchTerm(
        results: List<Result>,
        searchTerm: String
    ): List<LexiIndex> =
        withContext(Dispatchers.Default) {
            results.findIndexesBy(searchTerm)
        }

    private suspend fun mapToSearchResults(
        list: List<LexiIndex>,
    ): List<SearchResult> {
        //get dataSets details for creating SearchResult
        val dataSetsCodes = list.mapNotNull { it.datasetCode }.toSet().toList()
        // The codes are de-duplicated first, so each dataset is requested only once.
        val dataSetsDetails = dataSetRepository.getDataSetsDetails(dataSetsCodes)

        //fill resultMap, we use Pair of dataSet code and searchTerm as key for create separate item for index with different searchTerm
        val resultMap = mutableMapOf<Pair<String?, String?>, SearchResult>()
        // Entries are grouped by dataset code and term. For example, two matches with the same
        // code and name "aspirin" but different ids: the first is stored as is, and the second
        // replaces it with a copy labelled multipleIndexes whose listOfResults is [first, second].
        list.forEach { item ->
            val key = Pair(item.datasetCode, item.name)

            //get IndexDetail from dataSet by id
            val indexDetail = dataSetsDetails[item.datasetCode]?.indexes?.find { it.id == item.id }

            //create SearchResult item
            val newResultItem = SearchResult(
                searchIndexName = item.name,
                searchIndexType = indexDetail?.name,
                searchBookName = dataSetsDetails[item.datasetCode]?.name,
                searchType = SearchType.Index,
                indexId = item.id,
                searchBookId = item.docId,
                searchBookCode = dataSetsDetails[item.datasetCode]?.code,
                searchTitle = item.title,
                searchDatasetId = dataSetsDetails[item.datasetCode]?.id
            ).also {
                //mark item as Couchbase item
                it.isCouchbaseItem = true
            }

            // A third or later match for the same key reaches the first branch below and is
            // appended to the existing list.
            if (resultMap.containsKey(key)) {
                //if index works with different search terms, change one element of resultMap to MultipleIndexes type
                val existValue = resultMap[key]
                existValue?.let { existItem ->
                    if (existItem.searchIndexType == multipleIndexes) {
                        existItem.listOfResults?.add(newResultItem)
                    } else {
                        // The copy gets a fresh list when the original had none; otherwise it
                        // shares the original's list instance.
                        resultMap[key] = existItem.copy(
                            searchIndexType = multipleIndexes
                        ).also {
                            it.isCouchbaseItem = true
                            if (existItem.listOfResults == null) {
                                it.listOfResults = mutableListOf()
                            } else {
                                it.listOfResults = existItem.listOfResults
                            }

                            // The replaced item is kept as the first list element, so no match is
                            // lost when it is merged.
                            it.listOfResults?.add(existItem)
                            it.listOfResults?.add(newResultItem)
                        }
                    }
                }
            } else {
                resultMap[key] = newResultItem
            }
        }

        // mutableMapOf keeps insertion order, so entries follow the first appearance of each key
        // in the input list.
        return resultMap.values.toList()
    }

    private fun List<Result>.findIndexesBy(
        searchTerm: String
    ): List<LexiIndex> = map { it.filterIndexesBy(searchTerm) }.flatten()

    private fun Result.getDataSetCode(): String? = getString(DATA_SET_CODE)

    private fun Result.getTitle(): String? = getString(TITLE)

    private fun Result.getIndexTerms(): Dictionary? = getDictionary(INDEX_TERMS)

    private fun Result.getDocId(): String? = getString(ID)

    /**
     * Returns null when the array is absent; entries that are not strings are skipped.
     */
    private fun mapToShortIndexes(indexId: String, indexTerms: Array?): List<ShortIndex>? {
        return indexTerms?.run {
            return mutableListOf<ShortIndex>().apply {
                for (i in 0 until this@run.count()) {
                    getString(i)?.let {
                        add(ShortIndex(indexId, it))
                    }
                }
            }
        }
    }

    /**
     * A row missing any of the four fields contributes nothing. A document id that is not an
     * integer makes toInt throw, which aborts the whole search.
     */
    private fun Result.filterIndexesBy(
        searchTerm: String
    ): List<LexiIndex> {
        val indexTerms = getIndexTerms() ?: return listOf()
        val dataSetCode = getDataSetCode() ?: return listOf()
        val docId = getDocId()?.toInt() ?: return listOf()
        val title = getTitle() ?: return listOf()

        // Each indexTerms key is an index id mapped to an array of terms; a term matches when it
        // contains searchTerm, ignoring case, so "asp" matches "Aspirin".
        return indexTerms.keys.asSequence()
            .mapNotNull { indexId ->
                indexTerms.getArray(indexId)?.let { indexTerm ->
                    mapToShortIndexes(
                        indexId,
                        indexTerm
                    )
                }
            }
            .flatten()
            .filter { it.term.contains(searchTerm, true) }
            .map { lexiIndex ->
                LexiIndex(
                    name = lexiIndex.term,
                    id = lexiIndex.id,
                    datasetCode = dataSetCode,
                    items = emptyList(),
                    docId = docId,
                    title = title
                )
            }.toList()
    }

    override suspend fun isMonographExists(id: String, dataSetCode: String): Boolean {
        val resultSet = dataSource.getMonograph(id, dataSetCode)

        // True when the query returns at least one row for the id in that dataset.
        return resultSet.count() > 0
    }

    override suspend fun getMonograph(id: String, dataSetCode: String?): LexiMonograph? {
        // When dataSetCode is null, the overload without a dataset code is used.
        val resultSet = if (dataSetCode != null) {
            dataSource.getMonograph(id, dataSetCode)
        } else {
            dataSource.getMonograph(id)
        }

        val listOfMonographId = resultSet.allResults().mapNotNull {
            it.getString(ID)
        }

        // All documents are fetched before firstOrNull picks the first one that loaded, because
        // the list operations are not lazy.
        return listOfMonographId
            .mapNotNull {
                dataSource.getDocument(it)
            }.mapNotNull {
                LexiMonograph(it)
            }.firstOrNull()
    }

    /**
     * Follows the same lookup as getMonograph but returns every monograph that loaded, in row
     * order.
     */
    override suspend fun getMonographList(
        id: String,
        dataSetCode: String?
    ): List<LexiMonograph> {
        val resultSet = if (dataSetCode != null) {
            dataSource.getMonograph(id, dataSetCode)
        } else {
            dataSource.getMonograph(id)
        }

        val listOfMonographId = resultSet.allResults().mapNotNull {
            it.getString(ID)
        }

        return listOfMonographId
            .mapNotNull {
                dataSource.getDocument(it)
            }.mapNotNull {
                LexiMonograph(it)
            }
    }

    /**
     * Field names read from query rows; ID serves both as the document id in search and as the
     * monograph id to load.
     */
    companion object {
        private const val DATA_SET_CODE = "datasetCode"
        private const val ID = "id"
        private const val INDEX_TERMS = "indexTerms"
        private const val TITLE = "title"
    }
}
