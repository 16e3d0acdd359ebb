package com.torretro.android.core.model.search

/**
 * A single search result with its document id, title, dataset and optional
 * brand-name and cross-reference lists.
 */
data class Hit(

    val docId: Int,
    val title: String,
    val globalId: Double,
    val datasetCode: String,
    val datasetId: Double,
    val brandNames: BrandNames? = null,
    val fieldNames: FieldNames? = null
)
