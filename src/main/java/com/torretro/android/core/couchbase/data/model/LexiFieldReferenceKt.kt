/*
 * Maps a raw reference map to LexiFieldReference.
 */
package com.torretro.android.core.couchbase.data.model

fun LexiFieldReference(reference: Map<String, Any?>?): LexiFieldReference? {
    if (reference == null) return null
    // Safe casts turn missing or non-string values into null instead of throwing.
    val fieldLabel = reference["fieldLabel"] as? String
    val fieldTag = reference["fieldTag"] as? String
    return LexiFieldReference(
        fieldLabel = fieldLabel,
        fieldTag = fieldTag
    )
}
