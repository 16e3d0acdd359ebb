/*
 * Response body of a changes query, holding its result rows and an optional last_seq.
 */
package com.torretro.android.core.couchbase.models

import com.google.gson.annotations.SerializedName

data class DocChangesResponseBodyModel (
    val results: List<ChangesFeedRowModel>,
    @SerializedName("last_seq")
    val lastSequence: String?
)
