/*
 * Flags for which optional sheet rows show, all hidden by default; Serializable so
 * SavedStateHandle can store it.
 */
package com.torretro.android.core.couchbase.monograph

import java.io.Serializable

data class MonographMoreSheetUiState(
    val showIVCompatibility: Boolean = false,
    val showInteractions: Boolean = false,
    val showDrugId: Boolean = false,
    val showAdult: Boolean = false,
    val showPediatric: Boolean = false,
    val showReorderFields: Boolean = false
) : Serializable
