/*
 * Pairs an access token string with a name, as an immutable value.
 */
package com.torretro.android.core.model

data class AccessToken (
        val name: String,
        val accessToken: String
)
