/*
 * Keeps an ordered, read-only list of database rows and shows it in a RecyclerView. Edit mode
 * switches each row between opening on a tap and showing delete and drag controls. Changes from
 * outside pass through update, which diffs the old and new list, swaps in a copy and then tells
 * the data-source listener. Drags go through the ItemTouchHelper callback, which swaps two rows in
 * a fresh copy and reports the step. Row clicks read the holder's adapter position at tap time, so
 * they stay right after drags move rows without rebinding them.
 */
package com.torretro.android.core.couchbase.library

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.R
import com.torretro.android.core.databinding.ViewItemDatabaseBinding
import java.util.Collections

/**
 * Recycler view adapter for the library's downloaded databases (datasets or modules). Each row
 * shows the name, the size and, for an expired one, the expired notice. In edit mode each row has
 * a delete action, reported to [OnItemRemovedListener], and, when [isReorderable], a drag handle
 * to move the row; each move is reported to [OnItemsWereMovedListener]. Outside edit mode a tap
 * on a row is reported to [OnOpenItemClickListener].
 */
class DatabaseAdapter(
    private val fragment: Fragment,
    private val isReorderable: Boolean = false
) : RecyclerView.Adapter<DatabaseAdapter.DatabaseViewHolder>() {

    interface OnItemsWereMovedListener {
        fun onItemWereMoved(fromPosition: Int, toPosition: Int)
    }

    interface OnItemRemovedListener {
        fun onItemRemoved(item: DatabaseAdapterItem)
    }

    interface OnOpenItemClickListener {
        fun onOpenItemClick(item: DatabaseAdapterItem)
    }

    /**
     * Never changed in place: update and onMove each assign a new list, so a list returned earlier
     * by getDataSource does not change under the caller.
     */
    private var dataSource: List<DatabaseAdapterItem> = emptyList()
    private var editModeEnabled = false
    private var onItemsWereMovedListener: OnItemsWereMovedListener? = null
    private var onItemRemovedListener: OnItemRemovedListener? = null
    private var onOpenItemClickListener: OnOpenItemClickListener? = null
    /**
     * Called after each update, replaceAll, add and remove with the new rows; drags do not call it
     * and report only to onItemsWereMovedListener.
     */
    private var onDataSourceUpdatedListener: ((List<DatabaseAdapterItem>) -> Unit)? = null

    /**
     * Rows can only be dragged up and down; a swipe direction of 0 means rows are never swiped
     * away.
     */
    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0
    ) {
        // A drag starts only from the drag handle's touch listener in bind, never from a long
        // press on the row.
        override fun isLongPressDragEnabled(): Boolean = false

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            // A holder whose position is still pending after a data change has NO_POSITION;
            // returning false refuses that move step.
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
            val moved = dataSource.toMutableList()
            // Each call swaps only the two given rows, so a drag across several rows arrives as
            // several calls, e.g. 0 to 2 as (0,1) then (1,2), each reported separately.
            Collections.swap(moved, from, to)
            dataSource = moved
            notifyItemMoved(from, to)
            onItemsWereMovedListener?.onItemWereMoved(from, to)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    })

    fun getDataSource(): List<DatabaseAdapterItem> = dataSource

    fun setEditModeEnabled(enabled: Boolean) {
        // An unchanged value returns early without rebinding; a real change rebinds every row so
        // the drag handles and delete buttons appear or hide.
        if (editModeEnabled == enabled) return
        editModeEnabled = enabled
        notifyDataSetChanged()
    }

    fun setOnItemsWereMovedListener(listener: OnItemsWereMovedListener) {
        onItemsWereMovedListener = listener
    }

    fun setOnItemRemovedListener(listener: OnItemRemovedListener) {
        onItemRemovedListener = listener
    }

    fun setOnOpenItemClickListener(listener: OnOpenItemClickListener) {
        onOpenItemClickListener = listener
    }

    fun setOnDataSourceUpdatedListener(listener: (List<DatabaseAdapterItem>) -> Unit) {
        onDataSourceUpdatedListener = listener
    }

    /** Replaces the rows with [items], animating the differences. */
    fun update(items: List<DatabaseAdapterItem>) {
        // The diff must be computed against the old list before dataSource is replaced; the copy
        // taken next keeps later changes to the caller's list out of the adapter.
        val result = DiffUtil.calculateDiff(DatabaseDiffUtilCallback(dataSource, items))
        dataSource = items.toList()
        result.dispatchUpdatesTo(this)
        onDataSourceUpdatedListener?.invoke(dataSource)
    }

    /** Replaces all rows with [items]. */
    fun replaceAll(items: List<DatabaseAdapterItem>) = update(items)

    /** Appends [item] unless a row with the same name is already there. */
    fun add(item: DatabaseAdapterItem) {
        // Names act as the row key here: an item whose name is already shown is ignored, even if
        // its size or expired state differ.
        if (dataSource.any { it.name == item.name }) return
        update(dataSource + item)
    }

    /** Removes the row of [item] (matched by name). */
    fun remove(item: DatabaseAdapterItem) {
        // Every row with that name is dropped; an unknown name leaves the rows as they are, but
        // update still runs and the listener is still called.
        update(dataSource.filterNot { it.name == item.name })
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // A non-reorderable adapter never attaches the helper, and its drag handles also stay
        // hidden.
        if (isReorderable) itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Passing null unhooks the helper from the RecyclerView the adapter is leaving.
        if (isReorderable) itemTouchHelper.attachToRecyclerView(null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DatabaseViewHolder {
        val binding = ViewItemDatabaseBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DatabaseViewHolder(binding)
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: DatabaseViewHolder, position: Int) {
        holder.bind(dataSource[position])
    }

    inner class DatabaseViewHolder(private val binding: ViewItemDatabaseBinding) :
        RecyclerView.ViewHolder(binding.root) {

        @SuppressLint("ClickableViewAccessibility")
        fun bind(item: DatabaseAdapterItem) = with(binding) {
            textViewDatabaseName.text = item.name
            textViewDatabaseSize.text = item.size
            // A null or empty size hides the size text rather than leaving it blank.
            textViewDatabaseSize.visibility = if (item.size.isNullOrEmpty()) View.GONE else View.VISIBLE
            // Only an explicit true shows the notice; null counts as not expired.
            textViewExpiredDatabase.visibility = if (item.isExpired == true) View.VISIBLE else View.GONE
            textViewExpiredDatabase.text = fragment.getString(R.string.dataset_expired_warning)

            // The handle needs both edit mode and a reorderable adapter.
            imageViewDragHandle.visibility = if (editModeEnabled && isReorderable) View.VISIBLE else View.GONE
            imageViewDragHandle.setImageResource(R.drawable.ic_draghandle)
            imageViewDragHandle.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(this@DatabaseViewHolder)
                }
                // Returning false leaves the touch unconsumed; ItemTouchHelper drives the drag
                // once startDrag is called.
                false
            }

            libraryDatasetAction.visibility = if (editModeEnabled) View.VISIBLE else View.GONE
            libraryDatasetAction.setImageResource(R.drawable.ic_delete)
            libraryDatasetAction.contentDescription = fragment.getString(R.string.delete_button_text)
            libraryDatasetAction.setOnClickListener {
                // The position is read at tap time, not captured in bind, because drags move rows
                // without rebinding them. The adapter does not remove the row itself; the listener
                // has to call remove or update.
                val current = adapterPosition
                if (current != RecyclerView.NO_POSITION) {
                    onItemRemovedListener?.onItemRemoved(dataSource[current])
                }
            }

            root.setOnClickListener {
                val current = adapterPosition
                // Taps on the row body are ignored in edit mode, where the row shows its delete
                // and drag controls instead.
                if (!editModeEnabled && current != RecyclerView.NO_POSITION) {
                    onOpenItemClickListener?.onOpenItemClick(dataSource[current])
                }
            }
        }
    }
}
