/*
 * Carries autocomplete suggestions and an execution time; both may be null.
 */
package com.torretro.android.core.model

data class AutoCompleteResult(
        val autoCompleteList: List<String>?,
        val executionTime: String? = ""
)
