/*
 * Turns untyped key-value maps into a nullable tree of index data: document, content, sections,
 * then items. The top-level LexiIndexDocument function is the entry point, handing metadata to
 * LexiDocumentMetadata and content to the companion parsers, which descend level by level. A null
 * map at any level yields null, and a missing or wrongly typed key yields a null field.
 */
package com.torretro.android.core.couchbase.data.model

data class LexiIndexDocument(
    val datasetCode: String?,
    val dMD: LexiDocumentMetadata?,
    val id: String?,
    val content: IndexContent?
) {
    data class IndexContent(
        val datasetCode: String?,
        val name: String?,
        val titles: Map<String, String>?,
        val sections: List<IndexSection>?
    )

    data class IndexSection(
        val section: String?,
        val items: List<IndexSectionItem>?
    )

    data class IndexSectionItem(
        val name: String?,
        val documentIds: List<String>?
    )

    companion object {
        /**
         * Safe casts mean a key holding another type, such as a number under "name", leaves that
         * field null instead of throwing.
         */
        fun IndexContent(content: Map<String, Any?>?): IndexContent? {
            if (content == null) return null
            return IndexContent(
                datasetCode = content["datasetCode"] as? String,
                name = content["name"] as? String,
                titles = content["titles"] as? Map<String, String>,
                sections = (content["sections"] as? List<Map<String, Any?>>)?.mapNotNull { IndexSection(it) }
            )
        }

        fun IndexSection(sectionMap: Map<String, Any?>?): IndexSection? {
            if (sectionMap == null) return null
            return IndexSection(
                section = sectionMap["section"] as? String,
                // Items are parsed by the package-level IndexSectionItem function.
                items = (sectionMap["items"] as? List<Map<String, Any?>>)?.mapNotNull {
                    // Unlike the safe casts here, this parser uses hard casts, so {"name": 5}
                    // throws ClassCastException rather than becoming null.
                    com.torretro.android.core.couchbase.data.model.IndexSectionItem(it)
                }
            )
        }

        /**
         * Takes a map typed with list values, so "name" is read through a safe cast to String.
         */
        fun IndexSectionItem(itemMap: Map<String, List<String>>?): IndexSectionItem? {
            if (itemMap == null) return null
            return IndexSectionItem(
                name = itemMap["name"] as? String,
                documentIds = itemMap["documentIds"] as? List<String>
            )
        }
    }
}

fun LexiIndexDocument(doc: Map<String, Any?>?): LexiIndexDocument? {
    if (doc == null) return null
    return LexiIndexDocument(
        datasetCode = doc["datasetCode"] as? String,
        dMD = LexiDocumentMetadata(doc["dMD"] as? Map<String, Any?>),
        id = doc["id"] as? String,
        content = LexiIndexDocument.Companion.IndexContent(doc["content"] as? Map<String, Any?>)
    )
}

fun IndexSectionItem(item: Map<String, Any?>?): LexiIndexDocument.IndexSectionItem? {
    if (item == null) return null
    return LexiIndexDocument.IndexSectionItem(
        name = item["name"] as String?,
        documentIds = item["documentIds"] as List<String>?
    )
}
