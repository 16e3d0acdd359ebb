/*
 * Shows ModuleDatabaseAdapterItem rows in a RecyclerView, with each row's name, version, last
 * statement id and last-updated text. Callers replace the list through update or add. Both diff
 * the new list against the current one with DatabaseDiffUtilCallback, dispatch the changes and
 * then notify onDataSourceUpdatedListener. The adapter keeps the RecyclerView it is attached to,
 * so one shared click listener can map a clicked view back to its holder and pass the bound item
 * to onOpenItemClickListener.
 */
package com.torretro.android.core.couchbase.library

import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.OnClickListener
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.R
import com.torretro.android.core.databinding.ViewItemDownloadedModuleBinding

/**
 * Recycler view adapter class for displaying list of
 * DatabaseAdapterItems.
 */
class DownloadedModuleAdapter :
    RecyclerView.Adapter<DownloadedModuleAdapter.DatabaseViewHolder>() {
    private var recyclerView: RecyclerView? = null
    var onOpenItemClickListener: OnOpenItemClickListener? = null
    var onDataSourceUpdatedListener: ((List<ModuleDatabaseAdapterItem>) -> Unit)? = null
    /**
     * Assigning this directly sends no change notifications; update is the path that keeps the
     * displayed rows in step with the list.
     */
    var dataSource: List<ModuleDatabaseAdapterItem> = emptyList()
        set(value) {
            field = value
        }

    /**
     * One listener serves every row; it does nothing while the adapter is detached or before the
     * holder has been given an item.
     */
    private val onItemClickListener = OnClickListener { v: View ->
        val viewHolder = recyclerView
            ?.findContainingViewHolder(v) as? DatabaseViewHolder ?: return@OnClickListener
        val item = viewHolder.item ?: return@OnClickListener
        onOpenItemClickListener?.onOpenItemClick(item)
    }

    fun add(item: ModuleDatabaseAdapterItem) {
        // Copying leaves the current list unchanged, so update can still diff the old contents
        // against the new ones.
        val newValues = dataSource.toMutableList()
        newValues.add(item)
        update(newValues)
    }

    fun update(dataSource: List<ModuleDatabaseAdapterItem>) {
        // The diff must be computed before dataSource is replaced, because the callback reads the
        // old list from it; dispatching after the assignment means getItemCount already reports
        // the new size.
        val result = DiffUtil.calculateDiff(
            DatabaseDiffUtilCallback(this.dataSource, dataSource)
        )
        this.dataSource = dataSource
        result.dispatchUpdatesTo(this)
        onDataSourceUpdatedListener?.invoke(dataSource)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so the click listener and the context check in onCreateViewHolder can reach it;
        // cleared again on detach.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DatabaseViewHolder {
        val view = ViewItemDownloadedModuleBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        val holder = DatabaseViewHolder(view)
        // Rows in a context whose text contains the developers_activity string show version and
        // statement id and hide the update history; everywhere else it is the reverse.
        if (recyclerView
                ?.context
                .toString()
                .contains(parent.context.getString(R.string.developers_activity))
        ) {
            holder.itemBinding.textViewUpdateModuleHistory.visibility = GONE
        } else {
            holder.itemBinding.textViewVersion.visibility = GONE
            holder.itemBinding.textViewStatementId.visibility = GONE
        }
        view.root.setOnClickListener(onItemClickListener)
        return holder
    }

    override fun getItemCount(): Int {
        return dataSource.size
    }

    override fun onBindViewHolder(holder: DatabaseViewHolder, position: Int) {
        // All binding is done by the holder's item setter.
        holder.item = dataSource[position]
    }

    class DatabaseViewHolder(val itemBinding: ViewItemDownloadedModuleBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        var item: ModuleDatabaseAdapterItem? = null
            set(value) {
                // Missing values are formatted as the text null, because toString on a null
                // reference yields that.
                val strVersion = String
                    .format(
                        itemView.context.getString(R.string.version_number),
                        value?.updatableDatabase?.version.toString()
                    )
                val strLastStatementId = String
                    .format(
                        itemView.context.getString(R.string.last_statement_id),
                        value?.updatableDatabase?.lastStatementId.toString()
                    )
                val strLastUpdated = String
                    .format(value?.updatableDatabase?.lastUpdated.toString())

                field = value
                itemBinding.textViewBookName.text = value?.name
                itemBinding.textViewVersion.text = strVersion
                itemBinding.textViewStatementId.text = strLastStatementId
                itemBinding.textViewUpdateModuleHistory.text = strLastUpdated

                value?.code?.let {
                    itemBinding.root.contentDescription = "developer-module-$it"
                    itemBinding.textViewVersion.contentDescription = "developer-module-version-${it}"
                }
            }
    }

    interface OnOpenItemClickListener {
        fun onOpenItemClick(item: ModuleDatabaseAdapterItem)
    }
}
