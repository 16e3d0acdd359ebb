/*
 * Callback invoked with the item that was clicked.
 */
package com.torretro.android.core.interfaces

interface OnItemClickListener<T> {
    fun onItemClick(item: T)
}
