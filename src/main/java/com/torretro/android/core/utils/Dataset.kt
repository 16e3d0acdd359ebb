package com.torretro.android.core.utils

/**
 * Server dataset entry of the product list. Its database file is "<id>_<code>.db", and
 * expiration may be null for in-app-purchase customers, as for [Module].
 */
data class Dataset(
    val code: String,
    val expiration: String?,
    val id: String,
    val title: String
)
