package com.torretro.android.core.couchbase.data.cache

import com.couchbase.lite.DatabaseConfiguration
import com.couchbase.lite.Document
import com.couchbase.lite.MutableDocument

/**
 * The interface responsible for managing and accessing cached data using CouchbaseLite.
 *
 * This interface provides contract for database operations including retrieving, for
 * document retrieval, and saving. It also gives information about the database
 * configuration.
 *
 * @param T The type of results contained in the [ResultSet] object.
 * @property databaseConfiguration The current configuration settings for the CouchbaseLite
 * database.
 */
interface CacheDataSource<T> {
    val databaseConfiguration: DatabaseConfiguration

    suspend fun getDocument(documentId: String?): Document?

    suspend fun saveDocument(document: MutableDocument?)

    /**
     * Pairs with retrieveOnDemandResponse: the JSON stored here under documentId is read back from
     * the same id and converted to the requested returnType.
     */
    suspend fun cacheOnDemandResponse(jsonString: String, documentId: String)

    suspend fun retrieveOnDemandResponse(documentId: String, returnType: Class<*>,): Any?
}
