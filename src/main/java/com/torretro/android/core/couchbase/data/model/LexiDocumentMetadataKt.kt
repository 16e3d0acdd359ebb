/*
 * Maps a raw metadata map to LexiDocumentMetadata.
 */
package com.torretro.android.core.couchbase.data.model

fun LexiDocumentMetadata(meta: Map<String, Any?>?): LexiDocumentMetadata? {
    if (meta == null) return null
    // A missing key gives null, but a non-string value throws ClassCastException.
    val dT = meta["dT"] as String?
    val dTV = meta["dTV"] as String?
    return LexiDocumentMetadata(
        dT = dT,
        dTV = dTV
    )
}
