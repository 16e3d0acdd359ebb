/*
 * Contract for fetching monograph media by document keys and for clearing the media cache.
 */
package com.torretro.android.core.couchbase.usecase.monograph

import com.torretro.android.core.couchbase.data.model.LexiMonographMedia

interface RetrieveRemoteDocumentsUseCase {
    suspend operator fun invoke(docKeys: MutableList<String>): List<LexiMonographMedia>

    fun clearCachedMedias()
}
