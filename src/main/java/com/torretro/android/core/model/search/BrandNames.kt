package com.torretro.android.core.model.search

import com.google.gson.annotations.SerializedName

/** Brand-name lists keyed by region: United States, Canada, and international. */
data class BrandNames(

    @SerializedName("BRN_US")
    val unitedStates: List<String>? = null,
    @SerializedName("BRN_CAN")
    val canada: List<String>? = null,
    @SerializedName("BRN_INT")
    val international: List<String>? = null,
)
