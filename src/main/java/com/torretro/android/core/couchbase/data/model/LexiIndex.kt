package com.torretro.android.core.couchbase.data.model

/**
 * Structured representation of Lexi indices
 *
 * @property name The name of the index.
 * @property id The unique identifier of the index.
 * @property datasetCode The dataset code associated with the index.
 * @property items The list of items contained within the index.
 *
 */
data class LexiIndex(
    val name: String?,
    val id: String?,
    val datasetCode: String?,
    val items: List<LexiIndexItem>?,
    var docId: Int = 0,
    var title: String? = null,
)
