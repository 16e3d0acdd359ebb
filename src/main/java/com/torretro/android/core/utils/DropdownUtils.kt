package com.torretro.android.core.utils

import com.torretro.android.core.databinding.FragmentSearchResultsBinding

/**
 * DropdownUtils is a utility class that provides a method for setting the header of a dropdown
 * spinner in a search results fragment. The `setDropdownHeader` function updates the spinner title
 * and the number of selected databases based on the provided binding.
 */
class DropdownUtils {
    fun setDropdownHeader(
        binding: FragmentSearchResultsBinding,
        selectedDatabaseList: List<String>,
        databases: List<String>
    ) {
        val spinnerTitleText = displaySelectedDatabaseTitle(selectedDatabaseList, databases)
        val spinnerTitle = binding.selectedDatabaseSpinner.spinnerTitle
        val numberOfSelectedDatabase = binding.selectedDatabaseSpinner.numberOfSelectedDatabase

        // The literal "All Databases" entry is not counted, e.g. ["All Databases", "A", "B"] gives
        // 2.
        val numberOfSelectedDbString = selectedDatabaseList.count { it != "All Databases" }
        numberOfSelectedDatabase.text = numberOfSelectedDbString.toString()
        spinnerTitle.text = spinnerTitleText
    }

    /**
     * Displays the database title based on the selected databases.
     *
     * @param selectedDatabaseSet The selected databases.
     * @param databases All available databases.
     * @return The appropriate database title.
     */
    private fun displaySelectedDatabaseTitle(selectedDatabaseSet: List<String>, databases: List<String>): String {
        // An empty list, or one the same size as databases, gives "All Databases". Only sizes are
        // compared, not contents. A single entry gives its own name, e.g. ["A"] gives "A", and
        // anything else gives "Selected Databases".
        return when {
            selectedDatabaseSet.isEmpty() || selectedDatabaseSet.size == databases.size -> "All Databases"
            selectedDatabaseSet.size == 1 -> selectedDatabaseSet.first()
            else -> "Selected Databases"
        }
    }
}
