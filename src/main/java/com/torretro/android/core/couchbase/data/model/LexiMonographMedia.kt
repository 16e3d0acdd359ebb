/*
 * Serializable holder for one monograph media reference; content defaults to null.
 */
package com.torretro.android.core.couchbase.data.model

import java.io.Serializable

data class LexiMonographMedia(
    val docKey: String?,
    val type: String?,
    val path: String?,
    val content: String? = null,
) : Serializable
