/*
 * Click callback that also reports deleting an item at a position.
 */
package com.torretro.android.core.interfaces

interface OnItemInteractListener<T> : OnItemClickListener<T> {
    fun onItemDelete(position: Int, item: T)
}
