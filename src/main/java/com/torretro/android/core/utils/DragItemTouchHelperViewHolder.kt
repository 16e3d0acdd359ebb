package com.torretro.android.core.utils

/**
 * DragItemTouchHelperViewHolder is an interface that defines the contract for ViewHolders
 * in a RecyclerView that support drag-and-drop functionality. It provides methods for
 * handling state changes during drag operations.
 */
interface DragItemTouchHelperViewHolder {
    /**
     * Called when the [ItemTouchHelper] first registers an item as being moved or swiped.
     * Implementations should update the item view to indicate it's active.
     */
    fun onItemSelected()

    /**
     * Called when the [ItemTouchHelper] has completed the move or swipe, and the active item
     * state should be cleared.
     */
    fun onItemClear()
}
