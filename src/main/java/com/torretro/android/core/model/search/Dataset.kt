package com.torretro.android.core.model.search

/**
 * One response group within a search: the dataset that produced these hits
 * ([datasetCode], [datasetTitle], [datasetId]) alongside the [hits] themselves.
 */
data class Dataset(
    val datasetCode: String,
    val datasetId: Double,
    val datasetTitle: String,
    val hits: List<Hit>
)
