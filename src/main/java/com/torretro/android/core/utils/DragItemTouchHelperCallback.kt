package com.torretro.android.core.utils

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * ItemTouchHelper callback that lets the rows of a list be dragged up and down to reorder them,
 * reporting each step to a [DragItemTouchHelperAdapter]. Drags start from the row's drag handle
 * (the adapter's OnStartDragListener calls startDrag), not from a long press; rows are not swiped
 * (a swipe, were one started, is reported as a dismissal). View holders that implement
 * [DragItemTouchHelperViewHolder] are told when their row is picked up and put down.
 */
class DragItemTouchHelperCallback<T>(
    private val adapter: DragItemTouchHelperAdapter<T>
) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean = false

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Rows of another view type (headers, footers) are not swapped with.
        if (viewHolder.itemViewType != target.itemViewType) return false
        return adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition) ?: false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            (viewHolder as? DragItemTouchHelperViewHolder)?.onItemSelected()
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? DragItemTouchHelperViewHolder)?.onItemClear()
    }
}
