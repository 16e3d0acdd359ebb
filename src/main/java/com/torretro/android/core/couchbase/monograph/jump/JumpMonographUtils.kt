package com.torretro.android.core.couchbase.monograph.jump

import com.torretro.android.core.couchbase.data.model.LexiMonographField

/**
 * Flattens children recursively into flat leaf fields.
 */
fun collectAlphaList(field: LexiMonographField): List<LexiMonographField> =
  field.children?.takeIf { it.isNotEmpty() }
    ?.flatMap { collectAlphaList(it) }
    ?: listOf(field)
