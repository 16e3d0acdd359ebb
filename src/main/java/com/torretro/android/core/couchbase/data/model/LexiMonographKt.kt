/*
 * Builds a LexiMonograph from a raw document map. Scalar values come from the nested "content"
 * map, and a value of the wrong type becomes null. The field, sorted-reference and media lists are
 * converted entry by entry. A second function picks the account update entry that matches the
 * monograph's dataset code.
 */
package com.torretro.android.core.couchbase.data.model

import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.dao.UpdatableDatabase

fun LexiMonograph(document: Map<String, Any?>): LexiMonograph? {
    // Without a "content" map there is no monograph at all.
    val content = document["content"] as? Map<String, Any?> ?: return null
    val fields = content["fields"] as? MutableList<Map<String, Any?>>
    val fieldReferences = content["sortedFieldReferences"] as? List<Map<String, Any?>>
    // Media sits at the document's top level, beside content.
    val media = document["media"] as? List<Map<String, Any?>>
    return LexiMonograph(
        title = content["title"] as? String,
        globalId = content["globalId"] as? Long,
        id = content["id"] as? Long,
        currentLanguage = content["currentLanguage"] as? String,
        hasDrugIdHits = content["hasDrugIdHits"] as? Boolean,
        hasAdultLeaflet = content["hasAdultLeaflet"] as? Boolean,
        hasPediatricLeaflet = content["hasPediatricLeaflet"] as? Boolean,
        hasSummaryLeaflet = content["hasSummaryLeaflet"] as? Boolean,
        modified = content["modified"] as? String,
        datasetCode = content["datasetCode"] as? String,
        datasetTitle = content["datasetTitle"] as? String,
        fields = fields?.mapNotNull { field -> LexiMonographField(field) } as MutableList<LexiMonographField>?,
        sortedFieldReferences = fieldReferences?.mapNotNull { field -> LexiFieldReference(field) },
        media = media?.mapNotNull { media -> LexiMonographMedia(media) }
    )

}

//get correct product list based on monograph prod-name
fun LexiMonograph.getProdListInfo(accountManager: AccountManager): UpdatableDatabase? {
   // Returns the first entry whose productName equals datasetCode, or null when none matches.
   return accountManager.updateItems.find {
        it.productName == datasetCode
    }
}
