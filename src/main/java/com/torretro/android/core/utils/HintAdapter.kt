/*
 * Spinner adapter that appends a hint string as the last list item and shows it, grayed, in the
 * closed spinner until a real item is chosen. Callers must pass each selection to selectItemAt to
 * switch between hint and normal display. The dropdown hides the hint row.
 */
package com.torretro.android.core.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * objects.also mutates the caller's list, so ["A","B"] becomes ["A","B",hint], with the hint at
 * index 2.
 */
class HintAdapter(
    context: Context,
    resource: Int,
    private val objects: MutableList<String>,
    private val hint: String
) : ArrayAdapter<String>(context, resource, objects.also { it.add(hint) }) {

    private val inflater = LayoutInflater.from(context)
    // Starts true, so the closed spinner shows the hint before any selection.
    private var hintSelected = true

    fun selectItemAt(position: Int) {
        hintSelected = isHintPosition(position)
        notifyDataSetChanged()
    }
    fun isHintPosition(position: Int): Boolean {
        return position == objects.size-1
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Once a real item is selected, rendering is normal; until then every position renders the
        // hint text.
        if (!hintSelected) return super.getView(position, convertView, parent)
        
        val view = convertView ?: inflater.inflate(android.R.layout.simple_spinner_item, parent, false)
        (view.findViewById<View>(android.R.id.text1) as TextView).apply {
            text = this@HintAdapter.hint
            setTextColor(this@HintAdapter.context.resources.getColor(android.R.color.darker_gray))
        }
        return view
    }
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = when {
            // A zero-height, gone row hides the hint in the dropdown while keeping positions
            // aligned with the list.
            position == objects.size - 1 -> TextView(context).apply {
                height = 0
                visibility = View.GONE
            }
            else -> super.getDropDownView(position, null, parent)
        }
        parent.isVerticalScrollBarEnabled = false
        return view
    }
}
