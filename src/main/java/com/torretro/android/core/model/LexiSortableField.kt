package com.torretro.android.core.model

/// <summary>
/// Item with a tag and label that can be ordered by its sort order.
/// </summary>
interface LexiSortableField {
    val tag: String
    val label: String
    /**
     * Read-only here, but implementers may declare it var.
     */
    val sortOrder: Int
}
