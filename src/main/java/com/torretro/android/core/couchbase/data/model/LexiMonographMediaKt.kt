/*
 * Builds media entries from raw maps and detects audio types.
 */
package com.torretro.android.core.couchbase.data.model

fun LexiMonographMedia.isAudio(): Boolean {
    // The match ignores case, and a null type counts as not audio.
    return type?.contains("audio/", true) ?: false
}

fun LexiMonographMedia(media: Map<String, Any?>?): LexiMonographMedia? {
    media ?: return null

    return LexiMonographMedia(
        docKey = media["docKey"] as? String,
        type = media["type"] as? String,
        path = media["path"] as? String
    )
}
