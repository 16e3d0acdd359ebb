/*
 * One dropdown entry; document defaults to null and is read only for history items.
 */
package com.torretro.android.core.model.autocomplete

import com.torretro.android.core.model.LibraryDocument

data class AutoCompleteSuggestionItem (
        val text: String,
        val isHistory: Boolean,
        val document: LibraryDocument? = null
) {
}
