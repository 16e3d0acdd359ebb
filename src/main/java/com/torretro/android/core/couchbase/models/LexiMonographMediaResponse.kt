/*
 * Gson-mapped media document whose id and revision come from the `_id` and `_rev` keys,
 * convertible into the app's media model.
 */
package com.torretro.android.core.couchbase.models

import com.google.gson.annotations.SerializedName
import com.torretro.android.core.couchbase.data.model.LexiMonographMedia

data class LexiMonographMediaResponse(
    @SerializedName("_id")
    val id: String,
    @SerializedName("_rev")
    val rev: String,
    val content: String,
    val type: String,
    val path: String
) {
    /**
     * Drops the revision and passes fields in the order id, type, path, content that the model
     * constructor takes.
     */
    fun toLexiMonographMedia() : LexiMonographMedia {
        return LexiMonographMedia(
            id,
            type,
            path,
            content
        )
    }
}
