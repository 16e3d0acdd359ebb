/*
 * Summarises a dataset by code, name, type strings and description, listing its index summaries
 * alongside.
 */
package com.torretro.android.core.model.ondemand

data class DatasetSummary(
    val id: String,
    val code: String,
    val name: String,
    val types: List<String>,
    val description: String,
    val modified: String,
    val indexes: List<DatasetIndexSummary>,
)
