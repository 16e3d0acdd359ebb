package com.torretro.android.core.couchbase.data.model

import java.io.Serializable

data class LexiMonograph(
    val title: String?,
    val globalId: Long?,
    val id: Long?,
    val currentLanguage: String?,
    val hasDrugIdHits: Boolean?,
    val hasAdultLeaflet: Boolean?,
    val hasPediatricLeaflet: Boolean?,
    val hasSummaryLeaflet: Boolean?,
    val modified: String?,
    val datasetCode: String?,
    val datasetTitle: String?,
    var fields: MutableList<LexiMonographField>?,
    val sortedFieldReferences: List<LexiFieldReference>?,
    var media: List<LexiMonographMedia>?,
    var executionTime: String? = null
) : Serializable {
    var fromServer: Boolean? = null

    /**
     * Appends the IV compatibility link once. Does nothing when globalId, fields, the
     * administration parent, its iv_compatibility child or that child's content is null or
     * missing.
     */
    fun addIVCompatibilityLink() {
        globalId?.let { globalId ->
            fields?.firstOrNull {
                it.tag == "f_administration-and-storage-issues"
            }?.let {
                val children = it.children ?: emptyList()

                // Check if any child has the tag "iv_compatibility"
                children.firstOrNull { child -> child.tag == "iv_compatibility" }?.let { ivCompatibilityField ->
                    // Update the content if the text does not already contain the link
                    if (ivCompatibilityField.content?.contains("Open Trissel's IV Compatibility") == false) {
                        val ivInjection =
                            """<a href="lexicomp://iv_compatibility?contentId=$globalId">Open Trissel's IV Compatibility</a>"""
                        val ivFixedTag = """<p style="text-indent:-2em;margin-left:2em;">$ivInjection</p>"""
                        val updatedIvField = ivCompatibilityField.copy(content = ivCompatibilityField.content + ivFixedTag)

                        // Update the children list only for the "iv_compatibility" tag
                        val updatedChildren = children.map { child ->
                            if (child.tag == "iv_compatibility") updatedIvField else child
                        }

                        // Copy the parent field with the updated children
                        val updatedParentField = it.copy(children = updatedChildren)

                        // Replace the parent field in the fields list
                        val fieldIndex = fields!!.indexOf(it)
                        fields!![fieldIndex] = updatedParentField
                    }
                }
            }
        }
    }
}
