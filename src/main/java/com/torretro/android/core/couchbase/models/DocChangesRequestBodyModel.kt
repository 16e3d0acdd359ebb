/*
 * Request body that limits a changes query to the given doc_ids. The filter and timeout have
 * defaults.
 */
package com.torretro.android.core.couchbase.models

import com.google.gson.annotations.SerializedName

data class DocChangesRequestBodyModel(
        val filter: String = "_doc_ids",
        @SerializedName("doc_ids")
        val docIds: List<String>,
        val timeout: Long = 0
)
