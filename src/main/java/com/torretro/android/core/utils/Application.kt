/*
 * Immutable value holding an application's code, name, optional access URL and authentication
 * flag.
 */
package com.torretro.android.core.utils

data class Application(
    val code: String,
    val name: String,
    val accessUrl: String?,
    val authenticated: Boolean
)
