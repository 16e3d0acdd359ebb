/*
 * Pairs a list of analysis sections with a list of allergy sections.
 */
package com.torretro.android.core.model.analysis

data class InteractAnalysisSelections(
    val sections: List<AnalysisSection>,
    val allergySections: List<AllergySection>,
)
