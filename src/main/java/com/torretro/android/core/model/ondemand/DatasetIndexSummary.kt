package com.torretro.android.core.model.ondemand

/**
 * One index listed in a dataset summary, by id and display name only; the full index with its
 * sections is a DatasetIndex.
 */
data class DatasetIndexSummary(
    val id: String,
    val name: String,
)
