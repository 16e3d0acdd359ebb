package com.torretro.android.core.model.search

/** Flags returned with a search response. */
data class Message(

    val multipleDrugsBrandName: Boolean,
    val showCountryCodeTable: Boolean
)
