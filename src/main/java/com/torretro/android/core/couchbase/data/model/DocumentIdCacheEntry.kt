package com.torretro.android.core.couchbase.data.model

/**
 * Entry for a cache document containing a global id to document id mapping.
 */
data class DocumentIdCacheEntry(
    val datasetId: String,
    val globalId: String,
    val documentId: String,
)
