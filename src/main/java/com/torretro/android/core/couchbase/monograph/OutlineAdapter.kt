package com.torretro.android.core.couchbase.monograph

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.data.model.LexiMonographField
import com.torretro.android.core.databinding.OutlineItemBinding

/**
 * Shows a field tree as flat, indented rows. A click passes the whole field to onItemClick.
 */
class OutlineAdapter(
    private val context: Context,
    private val onItemClick: (LexiMonographField) -> Unit
) : RecyclerView.Adapter<OutlineAdapter.OutlineViewHolder>() {

    /**
     * This list is always replaced whole and never changed in place.
     */
    private var items: List<OutlineItemFlat> = emptyList()

    private companion object {
        // Values in dp, converted to pixels at runtime
        const val BASE_INDENT_DP = 8 // Base padding on left for level 0
        const val INDENT_PER_LEVEL_DP = 14 // Additional indent per hierarchy level
        const val END_PADDING_DP = 8 // Right padding
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OutlineViewHolder {
        val binding = OutlineItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return OutlineViewHolder(binding)
    }

    override fun onBindViewHolder(holder: OutlineViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, onItemClick)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Set hierarchical items and flatten them into a single list
     */
    fun setItems(fields: List<LexiMonographField>?, activeFieldTag: String? = null) {
        // Null fields give an empty outline. activeFieldTag defaults to null, so a reload drops
        // any highlight.
        val flatList = mutableListOf<OutlineItemFlat>()

        (fields ?: emptyList()).forEach { rootItem ->
            flattenField(rootItem, 0, flatList, activeFieldTag)
        }

        // Calculate separators after flattening
        calculateSeparators(flatList)

        items = flatList
        // This is a full refresh, so every visible row is rebound.
        notifyDataSetChanged()
    }

    /**
     * Walks the tree depth-first, parent before children, so each subtree sits directly under its
     * parent. Recursion goes as deep as the tree.
     */
    private fun flattenField(
        field: LexiMonographField,
        depth: Int,
        result: MutableList<OutlineItemFlat>,
        activeFieldTag: String?
    ) {
        // Every field whose tag matches is marked, so duplicate tags highlight several rows.
        val isActive = field.tag == activeFieldTag

        result.add(
            OutlineItemFlat(
                field = field,
                depth = depth,
                isActive = isActive,
                showBottomSeparator = false // Will be calculated later
            )
        )

        field.children?.forEach { child ->
            flattenField(child, depth + 1, result, activeFieldTag)
        }
    }

    /**
     * Calculate separator positions: show separator for
     * - Last item in list
     * - Items before a top-level item (depth 0)
     */
    private fun calculateSeparators(items: MutableList<OutlineItemFlat>) {
        // For depths [0,1,2,0,1], separators go on index 2 (before a top-level row) and index 4
        // (the last row). An empty list skips the loop.
        for (i in items.indices) {
            val isLast = i == items.size - 1
            val nextItemIsTopLevel =
                if (!isLast && i + 1 < items.size) items[i + 1].depth == 0 else false

            // Show separator only if last or next item is top-level
            val showSeparator = isLast || nextItemIsTopLevel

            items[i] = items[i].copy(showBottomSeparator = showSeparator)
        }
    }

    /**
     * Update active state for items
     */
    fun setActiveField(fieldTag: String?) {
        // Only isActive changes; depth and separators are carried over from setItems.
        items = items.map { item ->
            item.copy(
                isActive = item.field.tag == fieldTag
            )
        }
        notifyDataSetChanged()
    }

    class OutlineViewHolder(
        private val binding: OutlineItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: OutlineItemFlat, onItemClick: (LexiMonographField) -> Unit) {
            val field = item.field
            val depth = item.depth

            // Format text with dash prefix for depth >= 2
            val displayText = formatDisplayText(field.label, depth)
            binding.outlineItemText.text = displayText

            // Apply font hierarchy (bold 15sp for top-level, regular 14sp for depth 1, regular 13sp for depth 2+)
            applyFontStyling(depth, item.isActive)

            // Set indentation based on depth
            // Base padding (left) = BASE_INDENT + (depth * INDENT_PER_LEVEL)
            val leftPaddingDp = BASE_INDENT_DP + (depth * INDENT_PER_LEVEL_DP)
            // At depth 2 this is 8 + 2*14 = 36dp, which is 72px at density 2.0.
            val leftPaddingPx = dpToPx(leftPaddingDp)
            val rightPaddingPx = dpToPx(END_PADDING_DP)

            // Only the horizontal padding is overwritten, and the layout's top and bottom padding
            // are kept. It is set on every bind because views are recycled.
            binding.outlineItemText.setPadding(
                leftPaddingPx,
                binding.outlineItemText.paddingTop,
                rightPaddingPx,
                binding.outlineItemText.paddingBottom
            )

            // Show/hide separator based on calculated position
            binding.outlineItemSeparator.visibility =
                if (item.showBottomSeparator) View.VISIBLE else View.GONE

            // Highlight active item with border
            binding.outlineItemBorder.visibility =
                if (item.isActive) View.VISIBLE else View.GONE

            // The listener is reassigned on each bind, so a recycled view reports its current
            // field.
            binding.root.setOnClickListener {
                onItemClick(field)
            }
        }

        /**
         * Format display text with dash prefix for depth >= 2
         */
        private fun formatDisplayText(label: String, depth: Int): String {
            return if (depth >= 2) "- $label" else label
        }

        /**
         * Apply font weight and size hierarchy
         */
        private fun applyFontStyling(depth: Int, isActive: Boolean) {
            // Every branch sets both size and style, because a recycled view keeps the previous
            // row's styling. The textSize setter takes sp.
            when (depth) {
                0 -> {
                    // Level 0: Bold, 15sp
                    binding.outlineItemText.textSize = 15f
                    binding.outlineItemText.setTypeface(
                        binding.outlineItemText.typeface,
                        Typeface.BOLD
                    )
                }
                1 -> {
                    // Level 1: Regular, 14sp
                    binding.outlineItemText.textSize = 14f
                    binding.outlineItemText.setTypeface(
                        Typeface.create(binding.outlineItemText.typeface, Typeface.NORMAL),
                        Typeface.NORMAL
                    )
                }
                else -> {
                    // Level 2+: Regular, 13sp
                    binding.outlineItemText.textSize = 13f
                    binding.outlineItemText.setTypeface(
                        Typeface.create(binding.outlineItemText.typeface, Typeface.NORMAL),
                        Typeface.NORMAL
                    )
                }
            }

            // Apply text color
            val textColor = ContextCompat.getColor(
                itemView.context,
                if (isActive) R.color.outline_active_text else R.color.outline_text
            )
            // The color is set on every bind for the same reason: a recycled row would otherwise
            // keep the old color.
            binding.outlineItemText.setTextColor(textColor)
        }

        private fun dpToPx(dp: Int): Int {
            // The fraction is truncated, not rounded: 8dp at density 1.33 gives 10.64, which
            // becomes 10px.
            return (dp * itemView.resources.displayMetrics.density).toInt()
        }
    }
}
