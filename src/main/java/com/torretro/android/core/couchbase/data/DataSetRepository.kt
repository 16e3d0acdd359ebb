/*
 * Defines the contract for reading dataset details and for listing the accessible and downloaded
 * datasets. It also defines the detail model, which is built from a loosely typed map. The model's
 * from factory reads id, code, name and an optional indexes list. Each index entry becomes a
 * LexiIndex that carries the parent dataset's code.
 */
package com.torretro.android.core.couchbase.data

import com.torretro.android.core.couchbase.data.model.LexiIndex
import com.torretro.android.core.couchbase.library.DatabaseAdapterItem
import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel

interface DataSetRepository {
    suspend fun getDataSetsDetails(dataSetCodes: List<String>): Map<String, LexiDataSetDetail>
    suspend fun getDatasetDetails(datasetCode: String): LexiDataSetDetail?
    suspend fun getAllAccessibleDatasets(): List<CouchbaseAvailableDatasetModel>
    suspend fun getDownloadedDatasets(): List<DatabaseAdapterItem>?

    class LexiDataSetIndexItem(val id: String, val name: String)
    data class LexiDataSetDetail(
        val id: String,
        val code: String,
        val name: String,
        val indexes: List<LexiIndex>?
    ) {
        companion object {
            const val ID = "id"
            const val LEXI_DRUGS_MULTI_NAT_TITLE = "Lexi-Drugs Multinational"
            const val LEXI_DRUG_TITLE = "Lexi-Drugs"
            const val CODE = "code"
            private const val INDEXES = "indexes"
            private const val NAME = "name"

            @Suppress("UNCHECKED_CAST")
            fun from(map: Map<String, Any?>): LexiDataSetDetail? {
                // Stays null when parsing fails, because the failing cast throws before the
                // assignment completes and the catch leaves item unset.
                var item: LexiDataSetDetail? = null
                try {
                    // id, code and name use hard casts, so a missing or non-string value throws
                    // and the whole item fails. indexes uses a safe cast, so a missing or
                    // differently typed list gives null indexes instead. A null entry inside the
                    // list throws at the !! and fails the item.
                    item = LexiDataSetDetail(
                        id = map[ID] as String,
                        code = map[CODE] as String,
                        name = map[NAME] as String,
                        indexes =
                            ((map[INDEXES] as? ArrayList<HashMap<*, *>?>)?.map {
                                // Each index takes datasetCode from the parent dataset's code, not
                                // from the index entry itself.
                                LexiIndex(
                                    name = it!![NAME] as String,
                                    id = it[ID] as String,
                                    datasetCode = map[CODE] as String,
                                    emptyList(),
                                )
                            })
                    )
                } catch (ex: Exception) {
                    // The failure is only printed, and the caller receives null.
                    ex.printStackTrace()
                }

                return item
            }
        }
    }

}
