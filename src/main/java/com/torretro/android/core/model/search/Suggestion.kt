/*
 * Pairs a suggestion type and two terms with a list of suggested terms.
 */
package com.torretro.android.core.model.search

data class Suggestion(
    val suggestionType: String,
    val engineTerm: String,
    val originalTerm: String,
    val suggestedTerms: List<String>
)
