/*
 * Flat index entry: name, id and document ids, each nullable.
 */
package com.torretro.android.core.couchbase.data.model

data class LexiIndexItem(
    val name: String?,
    val id: String?,
    val documentIds: List<String>?
)
