/*
 * Index entry pairing an index id with an optional document id.
 */
package com.torretro.android.core.couchbase.data.model

data class LexiMultiIndexItem(
    val indexId: String,
    val docId: Int?,
    val title: String,
)
