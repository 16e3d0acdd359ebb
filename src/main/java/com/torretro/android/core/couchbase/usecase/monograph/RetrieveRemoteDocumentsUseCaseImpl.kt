/*
 * Forwards each call to the media repository. A fetch refreshes the cache and then reads from it,
 * so callers get the repository's cached view.
 */
package com.torretro.android.core.couchbase.usecase.monograph

import com.torretro.android.core.couchbase.data.model.LexiMonographMedia
import com.torretro.android.core.data.LexiMonographMediaRepository

class RetrieveRemoteDocumentsUseCaseImpl(
    private val lexiMonographMediaRepository: LexiMonographMediaRepository
) : RetrieveRemoteDocumentsUseCase {

    override suspend operator fun invoke(docKeys: MutableList<String>): List<LexiMonographMedia> {
        // This must run before the cache read on the next line. The returned list comes from the
        // cache, not from this call.
        lexiMonographMediaRepository.retrieveUpdatedMediasFromCouchbase(docKeys)
        return lexiMonographMediaRepository.getCachedMediasFromCouchbase()
    }

    override fun clearCachedMedias() {
        lexiMonographMediaRepository.clearCachedMediasFromCouchbase()
    }
}
