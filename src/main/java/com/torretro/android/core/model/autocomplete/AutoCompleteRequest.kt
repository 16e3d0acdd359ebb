/*
 * Autocomplete query: a prefix, dataset ids and a language code, with "en" as the default code.
 */
package com.torretro.android.core.model.autocomplete

data class AutoCompleteRequest(
        val prefix: String,
        val datasetIds: List<Int>,
        val languageCode: String
) {
    companion object{
        const val DEFAULT_LANGUAGE_CODE = "en"
    }
}
