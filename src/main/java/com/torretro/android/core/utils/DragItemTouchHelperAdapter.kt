package com.torretro.android.core.utils

/**
 * DragItemTouchHelperAdapter is an interface that defines the contract for adapters
 * that support item dragging, item deletion, and item dismissal within a RecyclerView.
 *
 * @param <T> the type of items in the RecyclerView
 */
interface DragItemTouchHelperAdapter<T> {
    fun onItemDelete(position:Int, item: T)

    fun onItemDismiss(position: Int)

    /**
     * The result is a nullable Boolean, so callers must handle null as well as true and false.
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean?
}
