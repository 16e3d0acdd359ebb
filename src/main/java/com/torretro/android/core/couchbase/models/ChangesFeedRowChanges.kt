/*
 * Holds one change entry's revision id, which Gson reads from the JSON key "rev".
 */
package com.torretro.android.core.couchbase.models

import com.google.gson.annotations.SerializedName

data class ChangesFeedRowChanges(@SerializedName("rev") val revisionId: String)
