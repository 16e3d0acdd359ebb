/*
 * Keeps one Sync Gateway session for the app in state held by the companion object. fetchSessionId
 * reuses the cached id while its expiry is still ahead; otherwise createNewSessionId requests a
 * new session. That request names the productName of each unexpired module that is a
 * LibraryDatabase but not a CalcDatabase, plus "lexi-dataset". A successful request caches the
 * URLs, the id, the expiry and the whole response. The three content calls each get the session,
 * build a SyncGatewaySession cookie scoped to /lexi-content and call the content API, and each
 * returns null when any step throws.
 */
package com.torretro.android.core.couchbase.session

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torretro.android.core.couchbase.SyncUrlsHolder
import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.data.model.LexiMonographMedia
import com.torretro.android.core.couchbase.models.ChangesFeedRowModel
import com.torretro.android.core.couchbase.models.CouchbaseDataChannelsResponse
import com.torretro.android.core.couchbase.models.DocChangesRequestBodyModel
import com.torretro.android.core.couchbase.models.DocChangesResponseBodyModel
import com.torretro.android.core.couchbase.models.LexiMonographMediaResponse
import com.torretro.android.core.couchbase.models.LexiMonographResponse
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.dao.CalcDatabase
import com.torretro.android.core.dao.LibraryDatabase
import com.torretro.android.core.dao.UpdatableDatabase
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.utils.FirebaseAnalyticsManager
import com.torretro.android.core.utils.UpdatableDatabaseUtils
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import org.koin.core.component.KoinComponent

class CouchbaseSessionIDManager: KoinComponent {

    companion object {
        /**
         * The content methods go through this shared instance, but the session state lives in the
         * companion, so every instance sees the same values.
         */
        val instance = CouchbaseSessionIDManager()

        /**
         * An empty value means no session yet, and validSessionId treats it as invalid.
         */
        @Volatile
        var sessionId: String = ""

        @Volatile
        private var expirationTime: Date? = null

        /**
         * Holds the last successful session response and is replaced only when creation succeeds;
         * only this class can write it.
         */
        var cachedCouchbaseDatasetChannelData : CouchbaseDataChannelsResponse? = null
            private set
    }

    /**
     * For example, a non-empty id whose expiry is one minute ahead is returned without a network
     * call, and once that time passes a new session is requested.
     */
    suspend fun fetchSessionId(): String {
        return if (validSessionId()) {
            sessionId
        } else {
            createNewSessionId()
        }
    }

    suspend fun createNewSessionId(): String {
        val couchbaseApi = CouchbaseApi.create()
        val accountManager = AccountManager(LexiApplication.getApplication(), LexiApplication.getApplication().baseContext)
        val updatableItems = UpdatableDatabaseUtils.removeExpiredModules(accountManager.updateItems)
        val channels = updatableItems.filter { it is LibraryDatabase && !(it is CalcDatabase) }.map { it.productName }.toMutableList()
        // This channel is always added, so the request is never empty even when no module
        // qualifies.
        channels.add("lexi-dataset")
        try {
            val response = couchbaseApi.createCouchbaseSession(CouchbaseSessionRequestBody(channels))
            val couchBaseGatewayServerHostName = LexiApplication.getApplication().couchBaseGatewayServerHostName
            SyncUrlsHolder.cacheUrls(response.syncSessionUrl, response.syncGatewayUrl, response.syncGatewayOnDemandUrl, couchBaseGatewayServerHostName, SharedPreferencesManager.getInstance(LexiApplication.getApplication()))
            sessionId = response.sessionId
            // The pattern matches a literal 'Z'. If parsing throws, the catch below runs after
            // sessionId has already changed, so the new id is kept alongside the old expiry.
            expirationTime = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(response.expires)
            cachedCouchbaseDatasetChannelData = response
        } catch (e: Throwable) {
            FirebaseAnalyticsManager.setDefaultKeys(e.message)
            FirebaseCrashlytics.getInstance().recordException(Exception("Error fetching new couchbase session id: ${e.message}"))
            e.printStackTrace()
        }

        return sessionId
    }

    suspend fun checkDocumentForUpdates(docId: List<String>): List<ChangesFeedRowModel>? {
        val couchbaseApi = CouchbaseApi.createCouchbaseLexiContentApi()
        try {
            val sesionID = instance.fetchSessionId()
            val sessionExpirationDate = instance.sessionExpirationDate()
            // Expires is filled from Date.toString() of the cached expiry.
            val cookie: String = "SyncGatewaySession=${sesionID}; Path=/lexi-content; Expires=${sessionExpirationDate}"
            val body : DocChangesRequestBodyModel = DocChangesRequestBodyModel(docIds = docId)
            val response = couchbaseApi.checkDocumentChangesStatus(cookie, body)
            val results = response.results
            FirebaseAnalyticsManager.logUpdateCheckSuccessEvent(docId)

            // Only the first row decides the result: no rows, or a first row with no changes,
            // gives null even if later rows list changes.
            return if (results.isNotEmpty() && results[0].changes.isNotEmpty()) {
                results
            } else {
                null
            }
        } catch (e: Throwable) {
            FirebaseAnalyticsManager.logCheckForDocUpdateFailedEvent(docId.toString(), e.message)
            e.printStackTrace()
        }
        return null
    }

    suspend fun getDocById(docId: String): LexiMonograph? {
        val couchbaseApi = CouchbaseApi.createCouchbaseLexiContentApi()
        try {
            // URL-encoding keeps ids containing reserved characters in a single path segment; the
            // path parameter is sent as encoded here, with a space as "%20".
            val docKey = URLEncoder.encode(docId, "UTF-8").replace("+", "%20")

            val sesionID = instance.fetchSessionId()
            val sessionExpirationDate = instance.sessionExpirationDate()
            val cookie: String = "SyncGatewaySession=${sesionID}; Path=/lexi-content; Expires=${sessionExpirationDate}"
            val response: LexiMonographResponse = couchbaseApi.getDocumentById(cookie, docKey)
            // The response's top-level media is attached to the content object, so callers get
            // both from one value; null content yields null.
            response.content?.media = response.media
            return response.content
        } catch (e: Throwable) {
            FirebaseAnalyticsManager.logGetDocumentRequestFailedEvent(docId, e.message)
            e.printStackTrace()
            return null
        }
    }

    suspend fun retrieveMedia(docKey: String): LexiMonographMedia? {
        val couchbaseApi = CouchbaseApi.createCouchbaseLexiContentApi()
        try {
            val sesionID = instance.fetchSessionId()
            val sessionExpirationDate = instance.sessionExpirationDate()
            val cookie: String = "SyncGatewaySession=${sesionID}; Path=/lexi-content; Expires=${sessionExpirationDate}"

            val response: LexiMonographMediaResponse = couchbaseApi.getMediaById(cookie, docKey)
            // The conversion runs inside the try, so a mapping failure also returns null.
            return response.toLexiMonographMedia()
        } catch (e: Throwable) {
            // Media failures are logged under the get-document event, keyed by the media key.
            FirebaseAnalyticsManager.logGetDocumentRequestFailedEvent(docKey, e.message)
            e.printStackTrace()
            return null
        }
    }

    private fun validSessionId(): Boolean {
        return sessionId.isNotEmpty() && sessionNotExpired()
    }

    private fun sessionNotExpired(): Boolean {
        // A null expiry counts as 0 milliseconds, so the difference is negative and the session
        // counts as expired.
        return (expirationTime?.time ?: 0) - Date().time > 0
    }

    /**
     * Stays null until a session's expiry has been parsed successfully.
     */
    fun sessionExpirationDate(): Date? {
        return expirationTime
    }
}
