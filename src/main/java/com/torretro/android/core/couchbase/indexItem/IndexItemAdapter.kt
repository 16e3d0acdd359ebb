package com.torretro.android.core.couchbase.indexItem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.couchbase.data.model.LexiIndexDocument.IndexSectionItem
import com.torretro.android.core.databinding.ViewItemDatabaseBinding
import com.torretro.android.core.utils.StringUtils

class IndexItemAdapter :
    RecyclerView.Adapter<IndexItemAdapter.IndexItemViewHolder>() {
    /**
     * The datasource that the adapter will display
     */
    var dataSource: List<IndexSectionItem> = emptyList()
    /**
     * Full list kept apart from what is shown, so each filter call searches everything rather than
     * the previous result.
     */
    var unfilteredDataSource: List<IndexSectionItem> = emptyList()

    /**
     * Updates the datasource of the adapter and calls notifyDataSetChanged() accordingly
     * @param dataSource [List] of [IndexSectionItem]
     */
    fun update(dataSource: List<IndexSectionItem>) {
        // Resets both lists, so any active filter is cleared.
        this.dataSource = dataSource
        unfilteredDataSource = dataSource
        notifyDataSetChanged()
    }

    /**
     * Case-insensitive substring match. Prefix matches come first, then other matches, each
     * keeping source order. For example, "as" over [Basil, Aspirin] gives [Aspirin, Basil]. An
     * empty term gives the full list unchanged. A null name throws.
     */
    fun filter(searchTerm: String) {
        val lowerCaseSearchTerm = searchTerm.lowercase()
        val filteredList =
            unfilteredDataSource.filter { item ->
                item.name!!.lowercase().contains(lowerCaseSearchTerm)
            }
        val (startsWithTerm, containsTerm) =
            filteredList.partition { item ->
                item.name!!.lowercase().startsWith(lowerCaseSearchTerm)
            }
        dataSource = startsWithTerm + containsTerm
        notifyDataSetChanged()
    }

    /**
     * Adds the [IndexSectionItem] to the list of datasource
     * @param item [IndexSectionItem]
     */
    fun add(item: IndexSectionItem) {
        // Built from the shown list, and update makes it the unfiltered list too. Adding while a
        // filter is active therefore replaces the full list with the shown items plus the new one.
        val newList = dataSource.toMutableList().apply { add(item) }
        update(newList)
    }

    /**
     * Adds all the [List] of [IndexSectionItem] to the datasource
     * @param list [List] of [IndexSectionItem]
     */
    fun addAll(list: List<IndexSectionItem>) {
        val newList = dataSource.toMutableList().apply { addAll(list) }
        update(newList)
    }

    /**
     * Listener for when an index item is clicked
     */
    interface OnOpenItemClickListener {
        fun onOpenItemClick(item: IndexSectionItem)
    }

    var onOpenItemClickListener: OnOpenItemClickListener? = null
    private var recyclerView: RecyclerView? = null

    /**
     * One listener is shared by all holders. The holder is resolved at click time, so recycled
     * rows report their current item. Clicks are ignored while detached or when the holder has no
     * item.
     */
    private val onItemClickListener =
        View.OnClickListener { v: View ->
            val viewHolder = recyclerView?.findContainingViewHolder(v) ?: return@OnClickListener
            if (viewHolder is IndexItemViewHolder) {
                val item = viewHolder.item
                if (item != null) {
                    onOpenItemClickListener?.onOpenItemClick(item)
                }
            }
        }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Held only while attached so the click listener can find holders. It is cleared on
        // detach.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /********************************************************************************
     * ViewHolder
     ********************************************************************************/
    class IndexItemViewHolder(private val itemBinding: ViewItemDatabaseBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        var item: IndexSectionItem? = null
            /**
             * Sets the item's name to the holder's [View], rendering HTML when present
             * @param value [IndexSectionItem] item to save to the holder
             */
            set(value) {
                // Assigned first because the lines below read item, which returns this field.
                field = value

                val content = item?.name
                // Names with tags are rendered as styled text. All others are shown verbatim.
                if (StringUtils.hasHTMLTags(content)) {
                    itemBinding.textViewDatabaseName.text =
                        HtmlCompat.fromHtml(content!!, HtmlCompat.FROM_HTML_MODE_LEGACY)
                } else {
                    itemBinding.textViewDatabaseName.text = content
                }
            }
    }

    /********************************************************************************
     * Implemented super class methods
     ********************************************************************************/
    /**
     * Initialises the [IndexItemViewHolder] to be populated with data
     * @param parent View group that the ViewHolder resides in
     * @param viewType The view type of the new View
     * @return created ViewHolder that the data will be added to
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): IndexItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val useSearchableViewBinding = ViewItemDatabaseBinding.inflate(inflater, parent, false)
        val indexItemViewHolder = IndexItemViewHolder(useSearchableViewBinding)
        // Set once per created view, not in onBindViewHolder. The item is looked up when clicked.
        useSearchableViewBinding.root.setOnClickListener(onItemClickListener)
        return indexItemViewHolder
    }

    /**
     * @return Total item count in the Adapter
     */
    override fun getItemCount(): Int {
        return dataSource.size
    }

    /**
     * Adds the data from the [IndexItemViewHolder] to the [View]
     * @param holder Holder that the method will populate
     * @param position Position in the RecyclerView
     */
    override fun onBindViewHolder(
        holder: IndexItemViewHolder,
        position: Int,
    ) {
        holder.item = dataSource[position]
    }
}
