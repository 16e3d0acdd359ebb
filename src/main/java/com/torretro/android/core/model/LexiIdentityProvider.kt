/*
 * Data record for an identity provider; its fields cannot be reassigned, but both ArrayList fields
 * stay mutable.
 */
package com.torretro.android.core.model

import java.util.ArrayList

data class LexiIdentityProvider(
    val pathParam: String,
    val displayName: String,
    val domainHint: String,
    val aliases: ArrayList<String>,
    val emailDomains: ArrayList<String>
)
