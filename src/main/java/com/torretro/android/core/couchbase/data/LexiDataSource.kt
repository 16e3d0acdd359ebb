package com.torretro.android.core.couchbase.data

import androidx.lifecycle.MutableLiveData
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.DatabaseConfiguration
import com.couchbase.lite.Document

/**
 * T is the query result type returned by the monograph, search and dataset queries.
 */
interface LexiDataSource<T> {

    fun init()

    fun destroy()

    fun deleteMainDatabase()

    /**
     * Fetches a single document based on the [documentId]
     *
     * @param documentId Document ID of the document to be retrieved.
     */
    suspend fun getDocument(documentId: String): Map<String, Any?>?

    suspend fun getMonograph(globalId: String, dataSetCode: String?): T

    /**
     * Looks up by document id alone, with no dataset code.
     */
    suspend fun getMonograph(docId: String): T

    suspend fun getMediaDataBase64(documentId: String): String?

    suspend fun search(searchTerm: String, dataSetCode: String?): T

    fun getCount(): Long

    fun getDatabaseConfiguration(): DatabaseConfiguration

    suspend fun getAllAccessibleDatasets(): T

    /**
     * Returns collection of details of existing downloadable datasets.
     * @param dataSetCodes: collection of codes of datasets to fetch details for.
     */
    suspend fun getDataSetsDetails(dataSetCodes: List<String>): T

    /**
     * Returns documents directly rather than T.
     */
    suspend fun getDownloadedDatasetDetails(dataSetCodes: List<String>): List<Document>

    /**
     * Returns the current update status.
     */

    fun getUpdateStatus(): String

    /**
     * Synchronizes the datasets metadata.
     */
    suspend fun syncMetadata()

    /**
     * loads metadata for authorized mcds only.
     */
    fun syncMetadataForAuthorizedMCD()


    /**
     * Mutable LiveData is handed out, so any caller can post values to it.
     */
    fun getLiveProgress(): MutableLiveData<String>

    fun getLiveData(): MutableLiveData<String>

    suspend fun updatingDownloadedDatasets(userChannels: List<String>)

    fun checkDocumentExists(docids: Set<String>): List<String>

    suspend fun getDatasetDetails(datasetCode: String): Document?

    @Throws(CouchbaseLiteException::class)
    suspend fun createIndexes()
}
