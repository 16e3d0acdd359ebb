/*
 * Parses a lexicomp-scheme link into an action type plus the fields that action needs, all done
 * once in the constructor. Every valued query parameter is copied into parameters and the path is
 * split into segments; the host then selects the action and which parameters fill query, dataset,
 * index, html or title. Search links check their dataset against the downloaded dataset codes kept
 * in shared preferences. Links with another scheme leave every field at its default, and an
 * unmatched host leaves the action UNKNOWN.
 */
package com.torretro.android.core.couchbase.monograph

import android.net.Uri

import com.torretro.android.core.managers.SharedPreferencesManager

import java.util.Locale

class LexiAppAction(url: String, private val sharedPreferencesManager: SharedPreferencesManager) {
    enum class ActionType {
        UNKNOWN,
        SEARCH,
        AUDIO,
        INDEX,
        DOCUMENT,
        REFERENCES,
        CALCULATOR,
        MODAL_CONTENT,
        IV_COMPATIBILITY
    }

    var actionType = ActionType.UNKNOWN
    var parameters = mutableMapOf<String, String>()
    var pathParameters = listOf<String>()
    var contentId: String? = null
    var globalId: String? = null
    var query: String? = null
    var datasetIdOrCode: String? = null
    var indexId: String? = null
    var indexTitle: String? = null
    var html: String? = null
    var title: String? = null

    /**
     * Query parameter names read from the link.
     */
    object QueryParams {
        const val QUERY = ""
        const val DATA_SET_ID = "datasetId"
        const val DATA_SET_CODE = "datasetCode"
        const val INDEX_ID = "indexId"
        const val INDEX_TITLE = "indexTitle"
        const val CONTENT_ID = "contentId"
        const val HTML = "html"
        const val TITLE = "title"
        const val GLOBAL_ID = "globalId"
    }

    init {

        val uri = Uri.parse(url)
        if (uri.scheme == kProtocol) {
            for (name in uri.queryParameterNames) {
                // Parameters without a value are skipped rather than stored.
                val value = uri.getQueryParameter(name) ?: continue
                parameters[name] = value
            }

            val host: String? = uri.host
            // A trailing slash is trimmed first so the last segment is not empty; e.g. "/a/b/"
            // becomes ["", "a", "b"], keeping the leading empty segment.
            val path = uri.path?.trimEnd(kPathSep)
            pathParameters = path?.split(kPathSep)?.toMutableList() ?: mutableListOf()

            // contentId and globalId are read for every host, not only document links.
            contentId = uri.getQueryParameter(QueryParams.CONTENT_ID)
            globalId = uri.getQueryParameter(QueryParams.GLOBAL_ID)
            // Each branch matches a lower-case host; a host matching none leaves the action
            // UNKNOWN.
            when (host) {
                "SEARCH".lowercase(Locale.getDefault()) -> {
                    actionType = ActionType.SEARCH
                    query = uri.getQueryParameter(QueryParams.QUERY)
                    // The dataset comes from the last path segment, not from a query parameter.
                    datasetIdOrCode = findTargetedDataset(pathParameters)
                }
                "INDEX".lowercase(Locale.ROOT) -> {
                    actionType = ActionType.INDEX
                    // The dataset code parameter wins; the dataset id is used only when no code is
                    // present.
                    datasetIdOrCode =
                        uri.getQueryParameter(QueryParams.DATA_SET_CODE)
                    if (datasetIdOrCode == null) {
                        datasetIdOrCode = uri.getQueryParameter(QueryParams.DATA_SET_ID)
                    }
                    indexId =
                        uri.getQueryParameter(QueryParams.INDEX_ID)
                    indexTitle =
                        uri.getQueryParameter(QueryParams.INDEX_TITLE)
                }
                "AUDIO".lowercase(Locale.ROOT) -> {
                    actionType = ActionType.AUDIO
                }
                "DOCUMENT".lowercase(Locale.getDefault()) -> {
                    actionType = ActionType.DOCUMENT
                    datasetIdOrCode =
                        uri.getQueryParameter(QueryParams.DATA_SET_CODE)
                    if (datasetIdOrCode == null) {
                        datasetIdOrCode = uri.getQueryParameter(QueryParams.DATA_SET_ID)
                    }
                }
                "REFERENCES".lowercase(Locale.getDefault()) -> {
                    actionType = ActionType.REFERENCES
                    html = uri.getQueryParameter(QueryParams.HTML)
                }
                "CALCULATOR".lowercase(Locale.getDefault()) -> {
                    actionType = ActionType.CALCULATOR
                }
                "modal-content" -> {
                    actionType = ActionType.MODAL_CONTENT
                    html = uri.getQueryParameter(QueryParams.HTML)
                    title = uri.getQueryParameter(QueryParams.TITLE)
                }
                "iv_compatibility" -> {
                    actionType = ActionType.IV_COMPATIBILITY
                }
                // Legacy document links carry the dataset inside contentId as a slash-separated
                // path.
                DOCUMENT_LEGACY -> {
                    actionType = ActionType.DOCUMENT
                    contentId?.let {
                        if (it.contains(kPathSep, true)) {
                            // The last segment becomes the content id and the one before it the
                            // dataset; e.g. "DS/123" gives contentId "123" and dataset "DS".
                            // Without a slash, contentId is kept and no dataset is set.
                            val contentIds = contentId?.split(kPathSep)
                            this.contentId = contentIds?.last()
                            datasetIdOrCode = contentIds?.get(contentIds.size - 2)
                        }
                    }
                }
            }
        }
    }

    private fun findTargetedDataset(pathParams: List<String>): String? {
        // Returns the last item in the path if it is one of the downloaded datasets.
        val dataset = pathParams.last()
        // A missing downloaded-code set does not compare equal to true, so the result is null, the
        // same as for a code that is not downloaded.
        return if (sharedPreferencesManager.getDownloadedDatasetCodes()?.contains(dataset) == true) {
            dataset
        } else {
            null
        }
    }

    companion object {
        /**
         * Scheme a link must use for any field to be filled.
         */
        const val kProtocol = "lexicomp"
        const val kPathSep = '/'
        const val DOCUMENT_LEGACY = "document-legacy"
    }
}
