package com.torretro.android.core.utils

/**
 * Server dataset entry of the product list. expiration may be null for in-app-purchase customers.
 */
data class Dataset(
    val code: String,
    val expiration: String?,
    val id: String,
    val title: String
)
