/*
 * Groups a list of index items under one section label string.
 */
package com.torretro.android.core.model.ondemand

data class DatasetIndexSection(
    val section: String,
    val items: List<DatasetIndexItem>,
)
