/*
 * Turns a list of Downloadable items into RecyclerView rows that show each item's name, its size
 * or error message, its description, and its waiting, download or install state. Callers change
 * the list through update, add, updateItemIfContains and removeItem. Each of these builds a new
 * list and passes it to update, which diffs it against the current list and forwards the inserts,
 * removes, moves and changes to the RecyclerView. The attached RecyclerView is kept between attach
 * and detach so that shared click listeners can find the tapped row's item.
 */
package com.torretro.android.core.couchbase.library

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.entities.Downloadable
import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel
import com.torretro.android.core.couchbase.utils.replace
import com.torretro.android.core.databinding.ViewItemLibraryBookBinding

/*
The main purpose of this class is to consume a list of Downloadable items,
and convert them into a scrollable list.
 */

class DownloadsAdapter : RecyclerView.Adapter<DownloadsAdapter.DownloadsViewholder>() {
    interface OnDownloadItemClickListener {
        fun onDownloadItemClick(item: Downloadable)
    }

    interface OnInfoClickListener {
        fun onInfoClicked(item: Downloadable)
    }

    /**
     * Both listeners are called from the shared click listeners below. While a listener is null,
     * taps on that icon do nothing.
     */
    var onDownloadItemClickListener: OnDownloadItemClickListener? = null
    var onInfoClickListener: OnInfoClickListener? = null

    // Called when items were removed from the adapter / dataSource
    // So that the data / positions can be updated for example
    var onItemWasRemoved: ((startPosition: Int, itemCount: Int) -> Unit)? = null

    // Using @Volatile ensures that modifications of this instance
    // are immediately available to other threads
    @Volatile
    var dataSource: List<Downloadable> = listOf()

    /**
     * Used to find the viewholder that contains a clicked view
     */
    private var recyclerView: RecyclerView? = null

    // Marks any AvailableDatasets that are downloading as needing to cancel
    fun setActiveDatasetDownloadsToCancel(cancelMessage: String) {
        // Keeps only CouchbaseAvailableDatasetModel items that are updating or replicating or
        // unzipping. The `== true` checks treat null flags as false, and the cast inside the
        // second filter is there only to smart-cast the flag reads.
        val currentDownloadingItems = dataSource.filter { it is CouchbaseAvailableDatasetModel }.filter {
            it as CouchbaseAvailableDatasetModel
            it.isUpdating == true || it.isReplicatingOrUnzipping == true
        }
        // mark these as needing to cancel
        currentDownloadingItems.forEach { item ->
            item.isWaiting = false
            // With these flags cleared, handleProgress takes its idle branch. Setting errorMessage
            // makes the item setter show the cancel message in place of the size.
            item.updatePercentComplete = null
            item.isUpdating = false
            item.isReplicatingOrUnzipping = false
            item.errorMessage = cancelMessage
        }
        // The items were changed in place and the list reference stays the same, so a full refresh
        // is used instead of going through update's diff.
        notifyDataSetChanged()
    }

    // Updates the dataSource with new data, and notifies the adapter
    fun update(dataSource: List<Downloadable>) {
        // The diff compares the old list with the new one before the field is replaced. dataSource
        // is assigned before dispatch so that getItemCount and binding read the new list when the
        // RecyclerView handles the notifications.
        val diffResult = DiffUtil.calculateDiff(
            DownloadableDiffUtilCallback(this.dataSource, dataSource)
        )
        this.dataSource = dataSource
        diffResult.dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) {
                notifyItemRangeInserted(position, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                notifyItemRangeRemoved(position, count)
                // This is reported after the adapter notification, with the position and count
                // that DiffUtil gives during dispatch.
                onItemWasRemoved?.invoke(position, count)
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(fromPosition, toPosition)
            }

            override fun onChanged(position: Int, count: Int, payload: Any?) {
                notifyItemRangeChanged(position, count, payload)
            }
        })
    }

    // Adds the new data to the dataSource and notifies the adapter
    fun add(dataSource: List<Downloadable>) {
        // The new items go after the existing ones, and the result takes the same diff path as
        // update.
        update(this.dataSource + dataSource)
    }

    // Replaces any items that match the @param item
    // Calculates the difference, and notifies adapter
    fun updateItemIfContains(item: Downloadable) {
        // The membership check uses equals on the whole item, while the predicate passed to
        // replace selects entries by id.
        if (item in dataSource) {
            val dataSourceCopy = dataSource.replace(item) {
                it.id == item.id
            }
            update(dataSourceCopy)
        }
    }

    // Removes the @param item from the list, and notifies adapter
    fun removeItem(item: Downloadable) {
        // The copy leaves the current list untouched for the diff. MutableList.remove drops only
        // the first element equal to item.
        if (item in dataSource) {
            val dataSourceCopy = dataSource.toMutableList()
            dataSourceCopy.remove(item)
            update(dataSourceCopy)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // This is needed by the click listeners to map a clicked view to its holder. Clearing it
        // on detach makes later clicks return early.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * Inflates an item view and wraps it in a Viewholder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadsViewholder {
        val itemBinding = ViewItemLibraryBookBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // One listener object is shared by every row. The row is resolved when the click happens,
        // not when the holder is created.
        itemBinding.imageViewDownload.setOnClickListener(onDownloadClickListener)
        itemBinding.newLibraryInfoIcon.setOnClickListener(onInfoIconClickListener)
        return DownloadsViewholder(itemBinding)
    }

    /**
     * Returns without action when no RecyclerView is attached, when the view isn't inside a
     * DownloadsViewholder, or when that holder has no item yet.
     */
    private val onDownloadClickListener = View.OnClickListener { v ->
        val viewholder = recyclerView?.findContainingViewHolder(v) as? DownloadsViewholder
            ?: return@OnClickListener
        val item = viewholder.item ?: return@OnClickListener
        onDownloadItemClickListener?.onDownloadItemClick(item)
    }

    private val onInfoIconClickListener = View.OnClickListener { v ->
        val viewholder = recyclerView?.findContainingViewHolder(v) as? DownloadsViewholder
            ?: return@OnClickListener
        val item = viewholder.item ?: return@OnClickListener
        onInfoClickListener?.onInfoClicked(item)
    }

    /**
     * Returns the number of downloadable items
     */
    override fun getItemCount(): Int {
        return dataSource.size
    }

    /**
     * Binds the presentation model to an existing viewholder!
     */
    override fun onBindViewHolder(holder: DownloadsViewholder, position: Int) {
        // The item setter fills the text fields, then handleProgress sets the status views.
        val item = dataSource[position]
        holder.item = item
        handleProgress(holder, item)
    }

    override fun onBindViewHolder(
        holder: DownloadsViewholder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is checked, and a PROGRESS payload runs the same steps as a full
        // bind. An empty list or any other payload goes to super, which calls the two-argument
        // onBindViewHolder.
        if (payloads.isNotEmpty() && payloads.first() == DownloadableDiffUtilCallback.UpdatePayload.PROGRESS) {
            val item = dataSource[position]
            holder.item = item
            handleProgress(holder, item)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    private fun handleProgress(holder: DownloadsViewholder, item: Downloadable) {
        // Status views change only when the displayed name matches the item's name. Both bind
        // paths set holder.item just before, which writes that name.
        if (holder.itemBinding.textViewBookName.text == item.name) {
            // The status branches have a fixed precedence: updating wins over waiting, and
            // anything else is treated as idle.
            if (item.isUpdating == true) {
                holder.itemBinding.textViewDownloading.text =
                    holder.itemView.context.getString(R.string.downloading)

                // Installing replaces the downloading text set just above.
                if (item.isReplicatingOrUnzipping == true) {
                    holder.itemBinding.textViewDownloading.text =
                        holder.itemView.context.getString(R.string.installing)
                }

                // When totalParts is null or 0, the single-part text stays. For currentPart 2 and
                // totalParts 5, both numbers fill the multi-part format string.
                if ((item.totalParts ?: 0) > 0) {
                    var message =
                        String.format(
                            holder.itemView.context.getString(R.string.downloading_multiple_parts),
                            item.currentPart,
                            item.totalParts
                        )

                    // The same two numbers go into the installing format instead.
                    if (item.isReplicatingOrUnzipping == true) {
                        message =
                            String.format(
                                holder.itemView.context.getString(R.string.installing_multiple_parts),
                                item.currentPart,
                                item.totalParts
                            )
                    }

                    holder.itemBinding.textViewDownloading.text = message
                }

                // INVISIBLE hides the size while keeping its space, and the info icon is removed
                // from layout.
                holder.itemBinding.textViewLibrarySize.visibility = View.INVISIBLE
                holder.itemBinding.newLibraryInfoIcon.visibility = View.GONE
                holder.itemBinding.textViewDownloading.visibility = View.VISIBLE
                holder.itemBinding.progress.visibility = View.VISIBLE
                // A null percentage shows as 0.
                holder.itemBinding.progress.progress = item.updatePercentComplete ?: 0
            } else if (item.isWaiting == true) {
                // While waiting, the progress bar is hidden but keeps its space, unlike the idle
                // branch.
                holder.itemBinding.textViewDownloading.text =
                    holder.itemView.context.getString(R.string.waiting)
                holder.itemBinding.progress.visibility = View.INVISIBLE
                holder.itemBinding.textViewLibrarySize.visibility = View.INVISIBLE
                holder.itemBinding.newLibraryInfoIcon.visibility = View.GONE
                holder.itemBinding.textViewDownloading.visibility = View.VISIBLE
            } else {
                // In the idle branch, the size line shows either the size or the error message,
                // depending on what the item setter wrote.
                holder.itemBinding.progress.visibility = View.GONE
                holder.itemBinding.textViewLibrarySize.visibility = View.VISIBLE
                holder.itemBinding.textViewDownloading.visibility = View.GONE
                // The info icon appears only for a non-null, non-empty description.
                if (item.description?.isNotEmpty() == true) {
                    holder.itemBinding.newLibraryInfoIcon.visibility = View.VISIBLE
                } else {
                    holder.itemBinding.newLibraryInfoIcon.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Holds the row binding and the bound item. The click listeners read item to find which
     * Downloadable was tapped.
     */
    class DownloadsViewholder(val itemBinding: ViewItemLibraryBookBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        /**
         * Assigning an item rewrites the name, the download icon's content description, the size
         * or error text, and the description in one step.
         */
        var item: Downloadable? = null
            set(value) {
                field = value
                itemBinding.textViewBookName.text = value?.name
                itemBinding.imageViewDownload.contentDescription = value?.name
                // A non-empty errorMessage takes the size line's place, which is how the cancel
                // message shows. Otherwise the size is wrapped in parentheses.
                if (value?.errorMessage.isNullOrEmpty()) {
                    itemBinding.textViewLibrarySize.text = "(" + value?.size + ")"
                } else {
                    itemBinding.textViewLibrarySize.text = value?.errorMessage
                }
                itemBinding.textViewLibraryDescription.text = value?.description
            }
    }
}
