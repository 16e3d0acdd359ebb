package com.torretro.android.core.model

/**
 * The error body the edge service returns with a failed response (a RequestError in JSON);
 * type is the error type name, for example NOT_FOUND.
 */
data class EdgeError(
    val type: String? = null
)
