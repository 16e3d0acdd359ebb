package com.torretro.android.core.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.R
import com.torretro.android.core.interfaces.OnItemInteractListener
import com.torretro.android.core.model.LibraryDocument
import com.torretro.android.core.utils.DragItemTouchHelperViewHolder
import com.torretro.android.core.utils.OnStartDragListener
import com.torretro.android.core.utils.StringUtils
import java.util.Collections

/**
 *  <b>DocumentAdapter</b>
 *
 *  RecyclerView adapter that renders a list of LibraryDocument items.
 *
 *  @constructor Public DocumentAdapter
 *  @param mContext Context used for colors and toasts.
 *  @param dataSet ArrayList<LibraryDocument>: The library documents.
 *  @param onItemInteractListener OnItemInteractListener<T>: delegated interaction handler.
 *  @param enableMove When true, apply drag and drop behavior on items and display affordances.
 *  @param onStartDragListener As passed by the class that creates the instance.
 *
 *
 *  @property mContext Context passed by the caller.
 *  @property dataSet ArrayList<LibraryDocument>? The library documents to display.
 *  @property onItemInteractListener Expose item interaction to clients.
 *  @property onStartDragListener Start drag listener.
 *
 */
class DocumentAdapter(
    internal var mContext: Context,
    val dataSet: ArrayList<LibraryDocument>?,
    private val onItemInteractListener: OnItemInteractListener<LibraryDocument>,
    private val enableMove: Boolean = false,
    private var onStartDragListener: OnStartDragListener?

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * <b>onCreateViewHolder</b>
     *
     * Creates and returns the instance of DocumentViewHolder
     *
     * @param parent
     * @param viewType
     * @return RecyclerView.ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DocumentViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_two_line_item,
                parent,
                false
            )
        )
    }

    /**
     * <b>onBindViewHolder</b>
     *
     * Bind and associate view holder with given index.
     *
     * @param holder RecyclerView.ViewHolder
     * @param listPosition Int
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, listPosition: Int) {
        // A null dataSet binds nothing, and getItemCount reports 0 in that case.
        dataSet?.let {
            val libraryDocument = it[listPosition]
            val documentViewHolder = holder as DocumentViewHolder
            // Every element at a bound position must be non-null. A null entry throws here.
            documentViewHolder.bindView(libraryDocument!!)
            holder.itemView.setOnClickListener {
                onItemInteractListener.onItemClick(libraryDocument)
            }
            // The drag starts on ACTION_DOWN on the handle only. Returning false leaves the touch
            // unconsumed. With no onStartDragListener, touching the handle does nothing.
            documentViewHolder.dragHandleImageView.setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    onStartDragListener?.onStartDrag(holder)
                }
                false
            }

            documentViewHolder.deleteButtonImageView.setOnClickListener {
                // Reports the row's current position, together with its document.
                val currentPosition = holder.adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    onItemInteractListener.onItemDelete(currentPosition, libraryDocument)
                }
            }
        }
    }

    /**
     * <b>getItemCount</b>
     *
     * Gets the item count for the given list.
     *
     * @return items count on the list
     */
    override fun getItemCount(): Int {
        return dataSet?.size ?: 0
    }

    inner class DocumentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        DragItemTouchHelperViewHolder {
        private var titleTextView: TextView = itemView.findViewById(R.id.drugNameLabel)
        private var descriptionTextView: TextView = itemView.findViewById(R.id.databaseLabel)
        var dragHandleImageView: ImageView = itemView.findViewById(R.id.dragIcon)
        var deleteButtonImageView: ImageView = itemView.findViewById(R.id.deleteButton)

        override fun onItemSelected() {
            // Uses the same color int as the text of rows whose dao is applying an update.
            itemView.setBackgroundColor(-0x333334)
        }

        override fun onItemClear() {
            itemView.setBackgroundColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.default_background_color
                )
            )
        }

        fun bindView(libraryDocument: LibraryDocument) {
            // Names containing HTML tags are rendered as styled text. Flag 0 selects HtmlCompat's
            // legacy parsing mode.
            if (StringUtils.hasHTMLTags(libraryDocument.name)) {
                descriptionTextView.text = HtmlCompat.fromHtml(libraryDocument.name, 0)
            } else {
                descriptionTextView.text = libraryDocument.name
            }

            titleTextView.text = libraryDocument.dao.title
            // Rows whose dao is applying an update are dimmed. Both branches set both colors
            // because holders are recycled.
            if (libraryDocument.dao.isApplyUpdating) {
                titleTextView.setTextColor(
                    -0x333334

                )
                descriptionTextView.setTextColor(
                    -0x333334
                )
            } else {
                titleTextView.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.update_row_text_color
                    )
                )
                descriptionTextView.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.update_row_sub_text_color
                    )
                )
            }

            // The drag handle and the delete button are shown or hidden together, both controlled
            // by enableMove.
            if (enableMove) {
                dragHandleImageView.visibility = View.VISIBLE
                deleteButtonImageView.visibility = View.VISIBLE
            } else {
                dragHandleImageView.visibility = View.GONE
                deleteButtonImageView.visibility = View.GONE
            }
        }
    }

    // Mutating the data

    fun removeAt(adapterPosition: Int) {
        // A null or empty list, or a position at or past the end, leaves the data unchanged
        // without notifying.
        if (dataSet == null || dataSet.isEmpty()) return
        if (adapterPosition >= dataSet.size) return
        dataSet.remove(dataSet[adapterPosition])
        notifyItemRemoved(adapterPosition)
    }

    fun removeAt(document: LibraryDocument) {
        if (dataSet == null || dataSet.isEmpty()) return
        // The lookup uses LibraryDocument equality. When no match is found, a toast is shown and
        // nothing changes.
        val documentIndex = dataSet.indexOf(document)
        if (documentIndex == -1) {
            // Can't locate library document
            Toast.makeText(mContext, "unable to remove ${document.name}", Toast.LENGTH_SHORT)
                .show()
            return
        }
        dataSet.remove(dataSet[documentIndex])
        notifyDataSetChanged()
    }

    fun removeAll() {
        // Clears every element and then rebinds the whole list.
        dataSet?.removeAll(dataSet)
        notifyDataSetChanged()
    }

    /**
     * A null item is ignored. The position must be in 0..size, and the insertion is announced only
     * at that index.
     */
    fun add(recentlyDeletedItem: LibraryDocument?, recentlyDeletePosition: Int) {
        recentlyDeletedItem?.let {
            dataSet?.add(recentlyDeletePosition, it)
            notifyItemInserted(recentlyDeletePosition)
        }
    }

    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Swaps only the two positions. During a drag the positions are adjacent steps, so
        // repeated swaps carry the item along. Returns true to report that the move was applied.
        Collections.swap(dataSet, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    fun onItemDismiss(position: Int) {
        // Removes the element at the position and announces the removal at that same index.
        dataSet?.remove(dataSet[position])
        notifyItemRemoved(position)
    }


}
