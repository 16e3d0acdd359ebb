package com.torretro.android.core.couchbase.data.model

/**
 * Structured representation of Lexi document metadata.
 *
 * @property dT Data Type of the document
 * @property dTV Version of the data type.
 *
 */
data class LexiDocumentMetadata(val dT: String?, val dTV: String?)
