/*
 * Shows a flat list of monograph fields by label and reports a tapped field through
 * onFieldClickListener. Assigning dataSource redraws the whole list; rows have no children or
 * expand state.
 */
package com.torretro.android.core.couchbase.monograph.jump

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.couchbase.data.model.LexiMonographField
import com.torretro.android.core.databinding.ViewItemMonographFieldBinding
import com.torretro.android.core.utils.setOnThrottleClickListener

class JumpAlphaMonographAdapter : RecyclerView.Adapter<JumpAlphaMonographAdapter.JumpFieldViewHolder>() {
    var onFieldClickListener: ((LexiMonographField) -> Unit)? = null
    var dataSource: List<LexiMonographField> = listOf()
        set(value) {
            field = value
            // Every assignment refreshes all rows, even when only one item changed.
            this.notifyDataSetChanged()
        }

    class JumpFieldViewHolder(val itemBinding: ViewItemMonographFieldBinding) : RecyclerView.ViewHolder(
        itemBinding.root
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JumpFieldViewHolder {
        val itemBinding = ViewItemMonographFieldBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return JumpFieldViewHolder(itemBinding)
    }

    /**
     * The click lambda reads onFieldClickListener when the row is tapped, so a listener assigned
     * after binding still receives the tap; while it is null, taps do nothing.
     */
    override fun onBindViewHolder(holder: JumpFieldViewHolder, position: Int) {
        // The data we are working with
        val field = this.dataSource[position]

        // Display the field label
        holder.itemBinding.textViewMonographFieldName.text = field.label

        // Set up our listener to the parent container
        holder.itemBinding.root.setOnThrottleClickListener {
            // Pass the tapped field on
            onFieldClickListener?.invoke(field)
        }
    }

    /**
     * An empty dataSource gives zero rows.
     */
    override fun getItemCount() = this.dataSource.size
}
