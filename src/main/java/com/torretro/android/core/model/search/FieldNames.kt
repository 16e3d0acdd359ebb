package com.torretro.android.core.model.search

import com.google.gson.annotations.SerializedName

/**
 * Cross-reference lists attached to a search hit: replacements, alternative
 * and synonym names, lab-test codes, categories, and what it is applied to.
 * Every field is optional.
 */
data class FieldNames(

    @SerializedName("REPLACE")
    val replace: List<String>? = null,
    @SerializedName("ALTERNATIVE_TO")
    val alternativeTo: List<String>? = null,
    @SerializedName("LAB_TEST_CODE")
    val labTestMatches: List<String>? = null,
    @SerializedName("ALTERNATIVE_NAME")
    val alternativeName: List<String>? = null,
    @SerializedName("CATEGORIES")
    val pharmCategory: List<String>? = null,
    @SerializedName("SYN_LIST")
    val synlist: List<String>? = null,
    @SerializedName("APPLIED_TO")
    val appliedTo: List<String>? = null
)
