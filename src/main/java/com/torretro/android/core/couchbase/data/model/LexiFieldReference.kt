package com.torretro.android.core.couchbase.data.model

import java.io.Serializable

/**
 * Structured representation of a reference to a field of a Lexi document.
 *
 * @property fieldLabel Label of the field.
 * @property fieldTag The field tag of the document.
 *
 */
data class LexiFieldReference(val fieldLabel: String?, val fieldTag: String?) : Serializable
