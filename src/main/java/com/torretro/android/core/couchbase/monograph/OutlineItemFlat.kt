/*
 * Holds one flattened outline row: its field, nesting depth, highlight state and separator flag.
 */
package com.torretro.android.core.couchbase.monograph

import com.torretro.android.core.couchbase.data.model.LexiMonographField

data class OutlineItemFlat(
    val field: LexiMonographField,
    val depth: Int,
    val isActive: Boolean = false,
    val showBottomSeparator: Boolean = false
)
