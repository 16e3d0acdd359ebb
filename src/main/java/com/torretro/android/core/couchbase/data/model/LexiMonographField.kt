/*
 * Holds one monograph section as a serializable, sortable node; nestedFields and children hold
 * further sections of the same type.
 */
package com.torretro.android.core.couchbase.data.model

import com.torretro.android.core.model.LexiSortableField
import java.io.Serializable

data class LexiMonographField(
    val isCollapsed: Boolean?,
    override val label: String,
    override val tag: String,
    val content:String?,
    val nestedFields: List<LexiMonographField>?,
    val children: List<LexiMonographField>?,
    override val sortOrder: Int
) : LexiSortableField, Serializable
