package com.torretro.android.core.model.search

/**
 * Request body for an on-demand search. [datasetIds] are sent as ints.
 */
data class OnDemandSearchRequest(

    val query: String,
    val datasetIds: List<Int>,
    val languageCode: String
) {
    companion object {
        /**
         * Two-letter code for English, meant for languageCode; const values are inlined at compile
         * time.
         */
        const val DEFAULT_LANGUAGE_CODE = "en"
    }
}
