/*
 * Implements the dataset repository on top of a LexiDataSource over Couchbase Lite results,
 * turning its documents and dictionaries into models. Detail lookups go through
 * LexiDataSetDetail.from, while the listing methods read fields by key directly. The downloaded
 * list combines the codes stored in shared preferences with the account's expired codes to flag
 * each entry.
 */
package com.torretro.android.core.couchbase.data

import com.couchbase.lite.Dictionary
import com.couchbase.lite.Document
import com.couchbase.lite.ResultSet
import com.torretro.android.core.couchbase.library.DatabaseAdapterItem
import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import com.torretro.android.core.couchbase.models.CouchbaseDownloadedDatasetModel
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.managers.SharedPreferencesManager

class DataSetRepositoryImpl(
    private val dataSource: LexiDataSource<ResultSet>,
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val accountManager: AccountManager,
) : DataSetRepository {

    override suspend fun getDataSetsDetails(dataSetCodes: List<String>): Map<String, DataSetRepository.LexiDataSetDetail> {
        val result = mutableMapOf<String, DataSetRepository.LexiDataSetDetail>()
        if (dataSetCodes.isEmpty()) return result
        // Document ids are the code with the lexi-dataset:: prefix, so code ABC is looked up as
        // lexi-dataset::ABC.
        val itemsIds = dataSetCodes.map { "lexi-dataset::$it" }
        itemsIds.forEach { id ->
            val document = dataSource.getDocument(id)
            val item = document?.let { DataSetRepository.LexiDataSetDetail.from(it) }
            // Missing documents and maps that fail to parse are skipped, so the result can hold
            // fewer entries than the codes given. Duplicate codes overwrite the same key.
            if (item != null) {
                result[item.code] = item
            }
        }
        return result
    }

    override suspend fun getDatasetDetails(datasetCode: String): DataSetRepository.LexiDataSetDetail? {
        // Returns null without parsing when the data source has no details for the code.
        return DataSetRepository.LexiDataSetDetail.Companion.from(
            dataSource.getDatasetDetails(datasetCode)?.toMap() ?: return null
        )
    }

    override suspend fun getAllAccessibleDatasets(): List<CouchbaseAvailableDatasetModel> {
        val moduleList = mutableListOf<CouchbaseAvailableDatasetModel>()
        // Each row from the data source becomes one model, read field by field with no filtering.
        dataSource.getAllAccessibleDatasets().forEach {
            moduleList.add(
                CouchbaseAvailableDatasetModel(
                    id = it.getString("id"),
                    code = it.getString("code"),
                    name = it.getString("name"),
                    description = it.getString("description"),
                    dbs = CouchbaseAvailableDatasetModel.fromDictionary(it.getValue("dbs"))
                )
            )
        }
        return moduleList
    }

    override suspend fun getDownloadedDatasets(): List<DatabaseAdapterItem>? {
        val downloadedCodes = sharedPreferencesManager.getDownloadedDatasetCodes()
        val expiredDatasets = accountManager.getExpiredBookCodes()
        // When no codes are stored, the method returns null rather than an empty list, even though
        // the expired codes were already fetched.
        val datasetCodes = downloadedCodes ?: return null
        val modules = dataSource.getDownloadedDatasetDetails(datasetCodes.toList())
        return modules.map { document ->
            val dbs = document.getValue("dbs") as? Dictionary
            // Size comes from the nested path dbs.android.size. It is null if either level is
            // missing or is not a dictionary.
            val android = dbs?.getValue("android") as? Dictionary
            val size = android?.getString("size")
            val code = document.getString("code")
            // A dataset is marked expired when its code is in the account's expired list.
            CouchbaseDownloadedDatasetModel(
                code = code,
                name = document.getString("name"),
                size = size,
                id = document.getInt("id"),
                isExpired = expiredDatasets.contains(code)
            )
        }
    }
}
