/*
 * Holds one index entry linking a dataset code to a single document, whose id is an Int.
 */
package com.torretro.android.core.model.index

class Index(
    val id: String,
    val name: String,
    val datasetCode: String,
    val docId: Int,
    val docTitle: String,
)
