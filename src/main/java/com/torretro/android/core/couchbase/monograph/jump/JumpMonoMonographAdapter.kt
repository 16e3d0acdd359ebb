package com.torretro.android.core.couchbase.monograph.jump

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.data.model.LexiMonographField
import com.torretro.android.core.couchbase.monograph.MonographActivity
import com.torretro.android.core.databinding.ViewItemMonographExpandFieldBinding
import com.torretro.android.core.utils.setOnThrottleClickListener

/**
 * Tree of fields. A row with children hosts a nested adapter of this same class. Expansion state
 * is stored in the activity by field tag. With a null activity, rows start collapsed and toggles
 * are not kept.
 */
class JumpMonoMonographAdapter(private val activity: MonographActivity?) :
    RecyclerView.Adapter<JumpMonoMonographAdapter.JumpMonoViewHolder>() {
    var onFieldClickListener: ((LexiMonographField) -> Unit)? = null
    var dataSource: List<LexiMonographField> = listOf()
        set(value) {
            field = value
            this.notifyDataSetChanged()
        }

    class JumpMonoViewHolder(val itemBinding: ViewItemMonographExpandFieldBinding) : RecyclerView.ViewHolder(
        itemBinding.root
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JumpMonoViewHolder {
        val itemBinding =
            ViewItemMonographExpandFieldBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return JumpMonoViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: JumpMonoViewHolder, position: Int) {
        // The data we are working with
        val field = this.dataSource[position]
        val tag = field.tag

        // Display the field label
        holder.itemBinding.textViewMonographFieldName.text = field.label

        // If no children, just display the basic view and hide the expand arrow
        if (null == field.children || field.children.isEmpty()) {
            // Hide the expand arrow
            holder.itemBinding.libraryDatasetAction.visibility = View.GONE

            // Set up our listener to the parent container
            holder.itemBinding.viewParent.setOnThrottleClickListener {
                onFieldClickListener?.invoke(field)
            }
        } else {
            // Initialize the view
            val adapter = JumpMonoMonographAdapter(this.activity)
            holder.itemBinding.viewChildContainer.run {
                layoutManager = LinearLayoutManager(context)
                this.adapter = adapter
            }
            adapter.dataSource = field.children
            adapter.onFieldClickListener = onFieldClickListener

            // Show the child container only if the activity has this field marked as expanded
            val isExpanded = this.activity?.isExpanded(tag) ?: false
            holder.itemBinding.viewChildContainer.visibility = if (isExpanded) View.VISIBLE else View.GONE

            // Show the expand arrow
            holder.itemBinding.libraryDatasetAction.visibility = View.VISIBLE

            // Listen for taps on the parent container
            holder.itemBinding.viewParent.setOnClickListener {
                // Toggle visibility
                holder.itemBinding.viewChildContainer.visibility =
                    if (holder.itemBinding.viewChildContainer.visibility == View.VISIBLE) View.GONE else View.VISIBLE


                // Toggle the expand image
                holder.itemBinding.libraryDatasetAction.setImageResource(
                    if (holder.itemBinding.viewChildContainer.visibility == View.VISIBLE) R.drawable.ic_baseline_keyboard_arrow_down_24 else R.drawable.ic_baseline_keyboard_arrow_right_24
                )

                // Tell the activity we expanded or shrank so it can keep the state
                this.activity?.expandField(
                    tag,
                    holder.itemBinding.viewChildContainer.visibility == View.VISIBLE
                )
            }
            // Show the correct expand image
            holder.itemBinding.libraryDatasetAction.setImageResource(
                if (holder.itemBinding.viewChildContainer.visibility == View.VISIBLE) R.drawable.ic_baseline_keyboard_arrow_down_24 else R.drawable.ic_baseline_keyboard_arrow_right_24
            )
        }
    }

    override fun getItemCount() = this.dataSource.size

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a recycled holder is only ever rebound to the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
