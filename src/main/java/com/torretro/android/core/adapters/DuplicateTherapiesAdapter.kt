/*
 * Shows duplicate-therapy items as rows, each with the item's description over its drug names, one
 * name per line. refreshData swaps in a whole new list and redraws every row; binding then reads
 * that list by position.
 */
package com.torretro.android.core.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.R
import com.torretro.android.core.model.analysis.DupTherapiesItem
import kotlin.collections.emptyList

class DuplicateTherapiesAdapter: RecyclerView.Adapter<DuplicateTherapiesAdapter.DuplicateTherapiesViewHolder>() {

	/**
	 * Starts empty, so the list shows no rows until refreshData is called.
	 */
	private var dupTherapiesList: List<DupTherapiesItem> = emptyList()

	@SuppressLint("NotifyDataSetChanged")
	fun refreshData(dupTherapiesList: List<DupTherapiesItem>) {
		this.dupTherapiesList = dupTherapiesList
		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DuplicateTherapiesViewHolder {
		val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_analysis, parent, false)
		return DuplicateTherapiesViewHolder(itemView)
	}

	override fun onBindViewHolder(holder: DuplicateTherapiesViewHolder, position: Int) {
		val element = dupTherapiesList[position]
		holder.titleTv.text = element.description
		holder.drugsTv.text = extractDrugNamedString(position)
	}

	override fun getItemCount(): Int {
		return dupTherapiesList.size
	}


	/**
	 * <b>extractDrugNamedString</b>
	 *
	 * @return a string representing drug names list, separated by "\n"
	 */
	private fun extractDrugNamedString(position: Int): String {
		var drugsString = ""
		// Adds each name plus a newline. For names A and B this builds "A\nB\n", and the trailing
		// newline is then removed to give "A\nB"; an empty drug list gives an empty string.
		dupTherapiesList[position].drugsList.forEach {
			drugsString += "${it.name}\n"
		}
		return drugsString.removeSuffix("\n")
	}

	/**
	 * Looks up the two text views once per inflated row, so later binds can reuse them.
	 */
	class DuplicateTherapiesViewHolder(view: View): RecyclerView.ViewHolder(view){
		val titleTv: TextView = itemView.findViewById(R.id.title_tv)
		val drugsTv: TextView = itemView.findViewById(R.id.drugs_tv)
	}

}
