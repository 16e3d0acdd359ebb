/*
 * Shows a monograph's fields as rows that can only be dragged into a new order, with each drag
 * started from the row's drag icon. The fields are one mutable list that drags reorder in place
 * and that dataSource hands out directly. A caller reading it after dragging therefore sees the
 * new order, and any change the caller makes shows up in the adapter. setDataSource replaces the
 * list with a copy and redraws; setMonograph only stores the monograph and redraws nothing.
 */
package com.torretro.android.core.couchbase.monograph.jump

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.databinding.JumpListRowEditBinding
import com.torretro.android.core.model.LexiSortableField
import java.util.Collections

/**
 * List of a monograph's fields that the user reorders by dragging each row by its drag icon.
 * [dataSource] always holds the fields in the order shown; ReorderFieldsFragment saves that order.
 */
class ReorderFieldsAdapter : RecyclerView.Adapter<ReorderFieldsAdapter.FieldViewHolder>() {

    private var fields: MutableList<LexiSortableField> = mutableListOf()
    private var shownMonograph: LexiMonograph? = null

    /** The fields in their current order. */
    val dataSource: MutableList<LexiSortableField>
        get() = fields

    /** The monograph whose fields are shown; used when the order is saved. */
    val monograph: LexiMonograph?
        get() = shownMonograph

    private val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
        ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0
    ) {
        // Long press is off, so a drag starts only from the drag icon's touch listener in bind.
        override fun isLongPressDragEnabled(): Boolean = false

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val from = viewHolder.adapterPosition
            val to = target.adapterPosition
            // Holders pending a layout update have NO_POSITION; the move step is refused for them.
            if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
            // Swaps inside the same list that dataSource returns, so its order always matches the
            // rows on screen.
            Collections.swap(fields, from, to)
            notifyItemMoved(from, to)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    })

    @SuppressLint("NotifyDataSetChanged")
    fun setDataSource(fields: List<LexiSortableField>?) {
        // Copies the given fields so later changes to the caller's list do not reach the adapter;
        // null gives an empty list.
        this.fields = fields?.toMutableList() ?: mutableListOf()
        notifyDataSetChanged()
    }

    fun setMonograph(monograph: LexiMonograph?) {
        shownMonograph = monograph
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The helper is attached whenever the adapter is attached; this adapter has no
        // non-reorderable mode.
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        itemTouchHelper.attachToRecyclerView(null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder {
        val binding = JumpListRowEditBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Rows here are only reordered, never hidden.
        binding.toggle.visibility = View.GONE
        binding.tvHide.visibility = View.GONE
        return FieldViewHolder(binding)
    }

    override fun getItemCount(): Int = dataSource.size

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        holder.bind(dataSource[position])
    }

    inner class FieldViewHolder(private val binding: JumpListRowEditBinding) :
        RecyclerView.ViewHolder(binding.root) {

        @SuppressLint("ClickableViewAccessibility")
        fun bind(field: LexiSortableField) {
            binding.tvJumpRawTitle.text = field.label
            binding.dragIcon.visibility = View.VISIBLE
            binding.dragIcon.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper.startDrag(this)
                }
                // Returning false leaves the touch unconsumed; ItemTouchHelper takes over the drag
                // after startDrag.
                false
            }
        }
    }
}
