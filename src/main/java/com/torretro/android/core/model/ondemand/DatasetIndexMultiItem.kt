/*
 * Names an item that carries full document entries rather than bare id strings.
 */
package com.torretro.android.core.model.ondemand

data class DatasetIndexMultiItem(
    val name: String,
    val docs: List<DatasetIndexItemDocument>,
)
