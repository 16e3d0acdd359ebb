/*
 * Pairs a document id, held as a String, with that document's title.
 */
package com.torretro.android.core.model.ondemand

data class DatasetIndexItemDocument(
    val docId: String,
    val title: String,
)
