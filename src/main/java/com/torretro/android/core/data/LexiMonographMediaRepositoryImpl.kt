/*
 * Loads monograph media as Base64 strings from three sources: documents fetched concurrently
 * through the Couchbase session manager, the local Lexi data source, and a remote HTTP endpoint.
 * retrieveUpdatedMediasFromCouchbase adds its results to an in-memory list. getMediaBase64Offline
 * checks that list before falling back to the data source, and clearCachedMediasFromCouchbase
 * empties it. Remote lookups build a new Retrofit client on every call and log each failure to
 * analytics before returning null.
 */
package com.torretro.android.core.data

import android.util.Base64

import com.couchbase.lite.ResultSet
import com.torretro.android.core.couchbase.data.LexiDataSource
import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.data.model.LexiMonographMedia
import com.torretro.android.core.couchbase.session.CouchbaseSessionIDManager
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.utils.FirebaseAnalyticsManager

import java.net.URLEncoder

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

class LexiMonographMediaRepositoryImpl(
    private val serverInfoDataManager: ServerInfoDataManager,
    lexiDataSource: LexiDataSource<out ResultSet>
) : LexiMonographMediaRepository {

    /**
     * Entries build up across calls until cleared, and duplicates are not removed, so retrieving
     * the same keys twice stores those documents twice.
     */
    private var cachedMediasCouchbase = mutableListOf<LexiMonographMedia>()
    /**
     * Unchecked cast that drops the out-projection so the data source can be used with ResultSet
     * as its type argument.
     */
    private val lexiDataSource = lexiDataSource as LexiDataSource<ResultSet>

    override suspend fun retrieveUpdatedMediasFromCouchbase(docKeys: List<String>): List<LexiMonographMedia?> {
        val downloadJobs = mutableListOf<Deferred<LexiMonographMedia?>>()
        return withContext(Dispatchers.IO) {
            for (docId in docKeys) {
                // Keys of "lexi-doc" documents are not media and are skipped
                if (!docId.contains("lexi-doc")) {
                    // URLEncoder uses form encoding, so "/" becomes "%2F", and a space, which it
                    // makes "+", is sent as "%20": "a b/c" gives "a%20b%2Fc".
                    val encodedDocId = URLEncoder.encode(docId, Charsets.UTF_8.name()).replace("+", "%20")
                    // Each retrieval runs as a child coroutine on the IO dispatcher, so downloads
                    // overlap instead of running one after another.
                    downloadJobs.add(
                        async {
                            return@async CouchbaseSessionIDManager.instance
                                .retrieveMedia(encodedDocId)
                        }
                    )
                }
            }
            // The result follows the order of the non-skipped keys, so it can be shorter than
            // docKeys. If any retrieval throws, awaitAll rethrows and nothing is cached.
            val result = downloadJobs.awaitAll()
            // Nulls are kept in the returned list but never cached.
            cachedMediasCouchbase.addAll(result.filterNotNull())

            return@withContext result
        }
    }

    override fun getCachedMediasFromCouchbase(): List<LexiMonographMedia> {
        // The live mutable list itself is returned, so later retrievals and clears show through
        // it.
        return cachedMediasCouchbase
    }

    override fun clearCachedMediasFromCouchbase() {
        cachedMediasCouchbase.clear()
    }

    override suspend fun getAudioBase64OnDemand(path: String): String? {
        return retrieveMediaBase64FromRemote(path)
    }

    override suspend fun getAudioBase64Offline(path: String, monograph: LexiMonograph): String? {
        // Path matching ignores case. The method returns null when the monograph has no media or
        // no path matches.
        val docKey = monograph.media?.firstOrNull() {
            path.equals(it.path, ignoreCase = true)
        }?.docKey ?: return null
        return lexiDataSource.getMediaDataBase64(docKey)
    }

    override suspend fun getMediaBase64OnDemand(path: String): String? {
        return retrieveMediaBase64FromRemote(path)
    }

    override suspend fun getMediaBase64Offline(key: String?): String? {
        // A cache miss with a null key yields null without touching the data source.
        val media = cachedMediasCouchbase.firstOrNull() { it.docKey == key }
            ?: return key?.let { lexiDataSource.getMediaDataBase64(it) }
        return media.content
    }

    private suspend fun retrieveMediaBase64FromRemote(path: String): String? {
        val url = serverInfoDataManager.getOnlineMediaRetrievalUrl() ?: run {
            FirebaseAnalyticsManager.logMediaDownloadFailedEvent(path, null)
            return null
        }
        try {
            val api = LexiOnlineApi.createWithBaseUrl(url)
            val response = api.downloadMedia(path)
            // The inner catch covers reading the body or error body. The outer one covers client
            // creation and the request itself.
            try {
                // Only exactly 200 counts as success. Other codes, including 204, are logged and
                // fall through to the final return null.
                if (response.code() == 200) {
                    val body = response.body()
                    val mediaBytes = body?.bytes() ?: run {
                        FirebaseAnalyticsManager.logMediaDownloadFailedEvent(path, null)
                        return null
                    }
                    // DEFAULT inserts line breaks into long output.
                    return Base64.encodeToString(mediaBytes, Base64.DEFAULT);
                } else {
                    FirebaseAnalyticsManager.logMediaDownloadFailedEvent(path, response.errorBody()?.string())
                }
            } catch (e: Exception) {
                FirebaseAnalyticsManager.logMediaDownloadFailedEvent(path, e.message)
                return null
            }
        } catch (e: Exception) {
            FirebaseAnalyticsManager.logMediaDownloadFailedEvent(path, e.message)
            return null
        }
        return null
    }
}
