/*
 * Holds a dataset's index: string-keyed titles, a modified value kept as text, and sections of
 * items.
 */
package com.torretro.android.core.model.ondemand

data class DatasetIndex(
    val id: String,
    val name: String,
    val datasetCode: String,
    val modified: String,
    val titles: Map<String, String>,
    val sections: List<DatasetIndexSection>,
)
