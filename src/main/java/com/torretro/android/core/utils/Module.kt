/*
 * Holds one module entry from a product list response, whose expiration may be null.
 */
package com.torretro.android.core.utils

data class Module(
    val code: String,
    val expiration: String?,
    val filename: String,
    val id: String,
    val title: String
)
