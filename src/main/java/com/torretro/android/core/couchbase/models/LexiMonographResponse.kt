/*
 * Monograph response holding id, dataset code, content and attached media; every field may be null
 * and media can be reassigned.
 */
package com.torretro.android.core.couchbase.models

import com.torretro.android.core.couchbase.data.model.LexiMonograph
import com.torretro.android.core.couchbase.data.model.LexiMonographMedia

data class LexiMonographResponse(
    val id: Long?,
    val datasetCode: String?,
    val content: LexiMonograph?,
    var media: List<LexiMonographMedia>?
)
