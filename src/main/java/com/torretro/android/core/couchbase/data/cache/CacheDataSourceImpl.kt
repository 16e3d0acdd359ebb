package com.torretro.android.core.couchbase.data.cache

import android.app.Application
import com.couchbase.lite.CouchbaseLite
import com.couchbase.lite.Database
import com.couchbase.lite.DatabaseConfiguration
import com.couchbase.lite.Document
import com.couchbase.lite.EncryptionKey
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.ResultSet
import com.torretro.android.core.managers.CouchbaseEncryptionManager
import com.torretro.android.core.settings.AppSettings
import com.torretro.android.core.utils.Log

/**
 * Implementation of [CacheDataSource] that provides cached document access and storage using
 * CouchbaseLite.
 *
 * This class initializes a Couchbase database, applies encryption using
 * [CouchbaseEncryptionManager], and provides suspending functions to fetch and save documents.
 *
 * @param application The application context used to initialize CouchbaseLite.
 * @property databaseConfiguration The Couchbase configuration including encryption settings.
 */
class CacheDataSourceImpl(
    val application: Application
) : CacheDataSource<ResultSet> {
    private var cacheDatabase: Database? = null

    companion object {
        /**
         * Tag identifier used for logging and debugging in cache data source operations.
         */
        const val CACHE_DATASOURCE_TAG = "CacheDataSource"

        /**
         * Generates a unique document ID for a dataset summary using the given dataset ID.
         */
        fun getDatasetSummaryId(datasetId: String) = "lexi-index::$datasetId"

        /**
         * Constructs a unique Couchbase document ID for an index item within a dataset.
         */
        fun getIndexId(datasetId: String, indexId: String): String =
            "lexi-index::$datasetId::$indexId"

        /**
         * Constructs a fully qualified document ID from the given dataset ID and document ID.
         */
        fun getDocumentId(datasetId: String, documentId: String): String {
            // Example: datasetId "ds1" and documentId "42" give "ds1::42".
            return "$datasetId::$documentId"
        }

        /**
         * Construct a reverse lookup key for mapping a globalId to a dataset-prefixed document ID.
         */
        fun getGlobalIdEntry(datasetId: String, globalId: String): String {
            // The "g" prefix keeps "ds1::g7" apart from getDocumentId("ds1", "7"), which gives
            // "ds1::7".
            val docId = "g$globalId"
            return "$datasetId::$docId"
        }
    }

    /**
     * Configuration settings for the local Couchbase database, including encryption settings.
     */
    override val databaseConfiguration: DatabaseConfiguration
        get() {
            // Built anew on every read, so each access asks CouchbaseEncryptionManager for the
            // password again.
            val config = DatabaseConfiguration()
            config.encryptionKey = EncryptionKey(CouchbaseEncryptionManager.databasePassword)
            return config
        }

    /**
     * Initializes the Couchbase database instance if it has not already been set.
     */
    init {
        // Check if the Database instance has already been initialized. If not, it initializes
        // the Couchbase and Database instances.
        if (cacheDatabase == null) {
            // CouchbaseLite must be initialized before any Database is created.
            CouchbaseLite.init(application)
            // Opens or creates the database; an existing encrypted file opens only with the key it
            // was created with.
            cacheDatabase = Database("cache_database", databaseConfiguration)
        }
    }

    /**
     * Field that cacheOnDemandResponse writes and retrieveOnDemandResponse reads; both must use
     * the same name.
     */
    private val KEY = "documentKey"

    /**
     * Saves a [MutableDocument] to the local Couchbase database.
     *
     * @param document The document to be saved. Must not be null.
     * @throws CouchbaseLiteException If saving fails due to a database error.
     */
    override suspend fun saveDocument(document: MutableDocument?) {
        // If the database is null, nothing is saved and the error is only logged, not thrown.
        cacheDatabase?.save(document)
            ?: Log.e(CACHE_DATASOURCE_TAG, "Database is not initialized.")
    }

    /**
     * Retrieves a document from the Couchbase database by its unique identifier.
     *
     * @param documentId The ID of the document to retrieve.
     * @return The [Document] if found, or `null` if no document matches the ID or the database
     * is not initialized.
     * @throws CouchbaseLiteException If retrieval fails.
     */
    override suspend fun getDocument(documentId: String?): Document? {
        // A null id returns null without touching the database.
        return documentId?.let { cacheDatabase?.getDocument(it) }
    }

    override suspend fun cacheOnDemandResponse(jsonString: String, documentId: String) {
        // Saving reuses documentId, so a later response replaces the earlier one.
        val doc = MutableDocument(documentId)
        doc.setString(KEY, jsonString)
        saveDocument(doc)
    }

    override suspend fun retrieveOnDemandResponse(
        documentId: String,
        returnType: Class<*>
    ): Any? {
        val document = getDocument(documentId)
        val jsonString = document?.getString(KEY)
        // A missing document or field gives null; otherwise Gson parses the JSON into returnType.
        return jsonString?.let {
            AppSettings.gson.fromJson(
                jsonString,
                returnType
            )
        }
    }

}
