/*
 * Finds which of a monograph's documents changed remotely by comparing local and remote revision
 * ids. invoke switches to the IO dispatcher, builds the main document key plus each media docKey,
 * and asks CouchbaseSessionIDManager for their change-feed rows. checkForMediasUpdated then reads
 * each local revision from the data source and compares it with the first change's revisionId. A
 * null remote list yields an empty result.
 */
package com.torretro.android.core.couchbase.usecase.monograph

import com.couchbase.lite.ResultSet
import com.torretro.android.core.couchbase.data.LexiDataSource
import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.models.ChangesFeedRowModel
import com.torretro.android.core.couchbase.session.CouchbaseSessionIDManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class CheckForUpdatesUseCaseImpl(dataSource: LexiDataSource<out ResultSet?>?) : CheckForUpdatesUseCase {
    private val dataSource: LexiDataSource<ResultSet?>?

    init {
        // The unchecked cast only retypes the reference, and nothing is verified at runtime.
        this.dataSource = dataSource as LexiDataSource<ResultSet?>?
    }

    override suspend operator fun invoke(monograph: LexiMonograph): List<String> {
        return withContext(Dispatchers.IO) {
            val remoteDocRevisionDeferred = async {
                CouchbaseSessionIDManager.instance.checkDocumentForUpdates(
                    getDocumentIds(monograph)
                )
            }
            checkForMediasUpdated(
                monograph,
                remoteDocRevisionDeferred.await()
            )

        }
    }


    /**
     * A null id, a missing document or a non-Map value leads to null.toString(), which is the
     * string "null". That never equals a remote revision, so such a key is reported as updated.
     */
    private suspend fun getLocalRevision(docId: String?): String {
        val doc = (if (docId != null) dataSource?.getDocument(docId) else null) as? Map<*, *>
        return doc?.get("rev").toString()
    }

    /**
     * For datasetCode "ab" and id 12, the first key is "lexi-doc::ab::12", and a null id prints as
     * "null". Media whose docKey is null are skipped.
     */
    fun getDocumentIds(monograph: LexiMonograph): List<String> {
        val docIds = mutableListOf<String>()
        val lexiDocId =
            "lexi-doc::${monograph.datasetCode}::${monograph.id}"
        docIds.add(lexiDocId)

        monograph.media?.forEach { media ->
            media.docKey?.let { docKey ->
                docIds.add(docKey)
            }
        }

        return docIds
    }

    private suspend fun checkForMediasUpdated(
        monograph: LexiMonograph,
        remoteChangesList: List<ChangesFeedRowModel>?
    ): List<String> {
        val updatedDoc = mutableListOf<String>()
        if (remoteChangesList == null) {
            return updatedDoc
        }

        val lexiMonographDocKey = getLexiDocKey(monograph = monograph)
        val lexiMonographDocLocalRevision =
            getLocalRevision(lexiMonographDocKey)

        // Check if the lexi-monograph document has been updated remotely
        val lexiMonographDocRemoteRevision =
            remoteChangesList.find { it.id == lexiMonographDocKey }
                ?.changes?.get(0)
                ?.revisionId

        // The local value is never null, so a main document absent from the remote rows is always
        // reported.
        if (lexiMonographDocLocalRevision != lexiMonographDocRemoteRevision) {
            updatedDoc.add(lexiMonographDocKey)
        }

        // Only the first entry of changes is read, and an empty changes list makes get(0) throw.
        monograph.media?.forEach { media ->
            val mediaLocalRevision = getLocalRevision(media.docKey)
            val mediaRemoteRevision = remoteChangesList.find { it.id == media.docKey }
                ?.changes?.get(0)
                ?.revisionId

            // If the revisions differ, add the document key to the updated list
            if (mediaLocalRevision != mediaRemoteRevision && media.docKey != null) {
                updatedDoc.add(media.docKey)
            }
        }
        return updatedDoc
    }

    /**
     * Generates the document key for the LexiMonograph document based on the datasetCode and monographId.
     */
    private fun getLexiDocKey(monograph: LexiMonograph): String {
        // This must match the key format in getDocumentIds, or the remote row will not be found
        // and the document is always reported.
        return "lexi-doc::${monograph.datasetCode}::${monograph.id}"
    }
}
