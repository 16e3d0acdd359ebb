/*
 * Names one index item and refers to its documents only by string ids.
 */
package com.torretro.android.core.model.ondemand

data class DatasetIndexItem(
    val name: String,
    val documentIds: List<String>,
)
