/*
 * Builds a LexiMonographField from an untyped map, recursing into nestedFields and children lists;
 * a null map yields null.
 */
@file:JvmName("LexiMonographFieldKt")

package com.torretro.android.core.couchbase.data.model

fun LexiMonographField(field: Map<String, Any?>?): LexiMonographField? {
    return field?.let {
        // A missing or non-String label or tag makes its cast throw, while the other keys fall
        // back to null; sortOrder is always 0 here.
        LexiMonographField(
            isCollapsed = it["isCollapsed"] as? Boolean,
            label = it["label"] as String,
            tag = it["tag"] as String,
            content = it["content"] as? String,
            nestedFields = (it["nestedFields"] as? List<Map<String, Any>>)?.mapNotNull(::LexiMonographField),
            children = (it["children"] as? List<Map<String, Any>>)?.mapNotNull(::LexiMonographField),
            sortOrder = 0

        )
    }

}
