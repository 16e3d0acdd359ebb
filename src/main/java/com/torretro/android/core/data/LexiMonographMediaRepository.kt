/*
 * Declares access to monograph media as base64 strings, read either offline for a given monograph
 * or on demand by path. It also manages the media cached in Couchbase.
 */
package com.torretro.android.core.data

import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.data.model.LexiMonographMedia

interface LexiMonographMediaRepository {

    suspend fun getAudioBase64Offline(
        path: String,
        monograph: LexiMonograph
    ): String?

    suspend fun getAudioBase64OnDemand(
        path: String
    ): String?

    suspend fun getMediaBase64Offline(key: String?): String?

    suspend fun getMediaBase64OnDemand(path: String): String?

    fun clearCachedMediasFromCouchbase()

    /**
     * The result may contain null entries, one for each media that could not be retrieved.
     */
    suspend fun retrieveUpdatedMediasFromCouchbase(docKeys: List<String>): List<LexiMonographMedia?>

    /**
     * Its return type rules out null entries, unlike retrieveUpdatedMediasFromCouchbase.
     */
    fun getCachedMediasFromCouchbase(): List<LexiMonographMedia>
}
