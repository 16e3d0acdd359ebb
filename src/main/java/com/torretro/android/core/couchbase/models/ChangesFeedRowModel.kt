/*
 * Gson fills sequence from the JSON key "seq"; id and changes match their own key names.
 */
package com.torretro.android.core.couchbase.models

import com.google.gson.annotations.SerializedName

data class ChangesFeedRowModel(@SerializedName("seq") val sequence: String, val id: String, val changes: List<ChangesFeedRowChanges>)
