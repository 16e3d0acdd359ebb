/*
 * Backs a spinner of database names where each row carries a checkbox, and the "All Databases"
 * entry uses its own layout and acts as a master toggle. Selection starts from the set returned by
 * SharedPreferencesManager and is then kept in selectedDatabaseSet. A row click computes the
 * opposite of its checkbox state, and toggleDatabaseClick applies it to the set. It then redraws
 * every row and passes both the selection and the full list to the listener.
 */
package com.torretro.android.core.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.annotation.LayoutRes
import com.google.android.material.checkbox.MaterialCheckBox
import com.torretro.android.core.R
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.utils.show

class SearchResultSpinnerSelectedDatabaseAdapter(
    context: Context,
    @LayoutRes private val resource: Int,
    val databases: ArrayList<String>
) : ArrayAdapter<String>(context, resource, databases) {

    private val sharedPreferencesManager = SharedPreferencesManager.getInstance(context)
    /**
     * Copied into a mutable set once, at construction; later toggles change only this in-memory
     * set.
     */
    var selectedDatabaseSet = sharedPreferencesManager.getSelectedDatabaseSet().toMutableSet()
    private var onDataChangeListener: ((List<String>, List<String>) -> Unit)? = null

    companion object {
        private const val DATABASE = 0
        private const val ALL_DATABASE = 1
    }

    /**
     * Two view types mean convertView is only recycled between rows that share a layout. The cast
     * of the tag to ViewHolder relies on this.
     */
    override fun getViewTypeCount() = 2

    override fun getItemViewType(position: Int): Int {
        return if (databases[position] == "All Databases")
            ALL_DATABASE
        else
            DATABASE
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val viewType = getItemViewType(position)
        val databaseTitle = getItem(position)

        val itemView = when (viewType) {
            DATABASE -> convertView ?: LayoutInflater.from(context).inflate(resource, parent, false)
            ALL_DATABASE -> convertView ?: LayoutInflater.from(context)
                .inflate(R.layout.all_databases_search_results_spinner, parent, false)

            else -> throw IllegalArgumentException("Invalid view type")
        }

        // The holder is created once per inflated view and cached in its tag so recycled rows skip
        // the lookup.
        val viewHolder = if (convertView == null) {
            ViewHolder(itemView).also { itemView.tag = it }
        } else {
            itemView.tag as ViewHolder
        }

        viewHolder.checkBox?.text = databaseTitle

        // The listener is set again on every getView, so a recycled row acts on its current title
        // rather than an earlier one.
        setSelectedDatabaseClickListener(itemView, databaseTitle)

        return itemView
    }

    private fun toggleDatabaseClick(metadata: String, isSelected: Boolean) {

        if (metadata == "All Databases") {
            toggleAllDatabases(isSelected)
        } else {
            toggleSingleDatabaseClick(metadata, isSelected)
        }

        // One click can change several rows, such as the master entry and a single one, so every
        // visible checkbox is redrawn.
        notifyDataSetChanged()
        onDataChangeListener?.invoke(selectedDatabaseSet.toList(), databases)
    }

    private fun toggleSingleDatabaseClick(metadata: String, isSelected: Boolean) {
        if (isSelected) {
            selectedDatabaseSet.add(metadata)

            // Once every single database is selected, "All Databases" is selected as well
            if (selectedDatabaseSet.contains("All Databases").not()) {
                // Example: the list holds "All Databases" plus three names (size 4). After the
                // third single pick, the set size is 3 == 4 - 1, so the master entry is added too.
                if (selectedDatabaseSet.size == databases.size.minus(1)) {
                    selectedDatabaseSet.add("All Databases")
                }
            }
        } else {
            // Deselecting any single database also clears the master entry.
            val metadataToRemove = setOf(metadata, "All Databases")
            selectedDatabaseSet.removeAll(metadataToRemove)
        }
    }

    private fun toggleAllDatabases(isSelected: Boolean) {
        if (isSelected) {
            // This includes the "All Databases" entry itself, so its checkbox shows as checked.
            selectedDatabaseSet.addAll(databases)
        } else {
            selectedDatabaseSet.clear()
        }
    }

    private fun setSelectedDatabaseClickListener(itemView: View, title: String?) {
        title?.let {
            val checkbox = itemView.findViewById<MaterialCheckBox>(R.id.selected_dataset_checkbox)
            checkbox?.let {
                checkbox.show()
                checkbox.isChecked = selectedDatabaseSet.contains(title)

                itemView.setOnClickListener {
                    // The checkbox is not toggled here; its checked state is set from
                    // selectedDatabaseSet on the redraw.
                    val isSelected = !checkbox.isChecked
                    toggleDatabaseClick(title, isSelected)
                }
            }
        }
    }

    fun setOnDataChangeListener(listener: (List<String>, List<String>) -> Unit) {
        onDataChangeListener = listener
    }

    private class ViewHolder(view: View) {
        val checkBox: MaterialCheckBox? = view.findViewById(R.id.selected_dataset_checkbox)
    }
}
