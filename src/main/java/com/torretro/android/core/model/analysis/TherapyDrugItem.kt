/*
 * Drug entry with a required name and three nullable ids, sortable by name.
 */
package com.torretro.android.core.model.analysis

data class TherapyDrugItem(
    val genericId: String?,
    val brandId: String?,
    val globalId: String?,
    val name: String,
) : Comparable<TherapyDrugItem> {
    override fun compareTo(other: TherapyDrugItem): Int {
        // Compares names only, case-sensitively, so the ids play no part in the order.
        return name.compareTo(other.name)
    }
}
