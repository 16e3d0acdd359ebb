/*
 * Lets DiffUtil compare two DatabaseAdapterItem lists: rows are matched by name, and a matched row
 * counts as changed when its old and new items are not equal.
 */
package com.torretro.android.core.couchbase.library

import androidx.recyclerview.widget.DiffUtil

/**
 * Utility class for calculating the difference between two
 * lists for DatabaseAdapterItems.
 */
class DatabaseDiffUtilCallback(
    private val oldList: List<DatabaseAdapterItem>,
    private val newList: List<DatabaseAdapterItem>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].name == newList[newItemPosition].name
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Relies on the items' own equals; under default reference equality, any new instance is
        // reported as changed.
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}
