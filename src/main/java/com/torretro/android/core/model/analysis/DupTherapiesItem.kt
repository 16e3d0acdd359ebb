/*
 * Groups therapy drugs under a required therapy id, with three nullable details.
 */
package com.torretro.android.core.model.analysis

data class DupTherapiesItem(
    val drugsList: List<TherapyDrugItem>,
    val therapyId: String,
    val significance: String?,
    val dupAllowance: Int?,
    val description: String?,
)
