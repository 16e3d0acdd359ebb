/*
 * Autocomplete reply that carries the matched terms as plain strings.
 */
package com.torretro.android.core.model.autocomplete

data class AutoCompleteResponse(
        val terms: List<String>
)
