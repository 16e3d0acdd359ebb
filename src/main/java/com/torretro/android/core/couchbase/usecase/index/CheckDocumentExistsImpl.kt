/*
 * Forwards a set of document ids to the index repository's existence check and returns its list of
 * strings unchanged.
 */
package com.torretro.android.core.couchbase.usecase.index

import com.torretro.android.core.couchbase.data.IndexRepository

class CheckDocumentExistsImpl(private val indexRepository: IndexRepository) :
    CheckDocumentExistsUsCase {
    override suspend fun invoke(docids: Set<String>): List<String> {
        return indexRepository.checkDocuemntExists(docids)
    }
}
