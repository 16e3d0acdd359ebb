/*
 * Answers index queries from two sources. The dataset's index list is read from its details in the
 * dataset repository. A single index document is built from a raw document map fetched from the
 * data source. The existence filter is passed straight through to the data source.
 */
package com.torretro.android.core.couchbase.data

import com.couchbase.lite.ResultSet
import com.torretro.android.core.couchbase.data.model.LexiIndex
import com.torretro.android.core.couchbase.data.model.LexiIndexDocument

class IndexRepositoryImpl(
    private val dataSetRepository: DataSetRepository,
    dataSource: LexiDataSource<out ResultSet>
) : IndexRepository {

    /**
     * The constructor accepts an out-projected source and narrows it here with an unchecked cast;
     * this class only calls members that do not return the type parameter.
     */
    private val dataSource : LexiDataSource<ResultSet>

    init {

        this.dataSource = dataSource as LexiDataSource<ResultSet>
    }

    override suspend fun indexesForDataset(datasetCode: String): List<LexiIndex>? {
        return dataSetRepository.getDatasetDetails(datasetCode)?.indexes
    }

    override suspend fun indexForDataset(datasetCode: String, indexId: String): LexiIndexDocument? {
        // For example, dataset "ABC" and index "7" produce the id "lexi-index::ABC::7".
        val docId = "lexi-index::$datasetCode::$indexId"
        // If no document has that id, the result is null and no LexiIndexDocument is created.
        return dataSource.getDocument(docId)?.let {
            LexiIndexDocument(it)
        }
    }

    override suspend fun checkDocuemntExists(docids: Set<String>): List<String> {
        return dataSource.checkDocumentExists(docids)
    }


}
