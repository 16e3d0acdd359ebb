/*
 * A LexiSortableField data class whose sortOrder, read-only in the interface, can be reassigned
 * here.
 */
package com.torretro.android.core.model

data class DatasetField(
    override val tag: String,
    override val label: String,
    override var sortOrder: Int
) : LexiSortableField
