/*
 * Holds an IDP response's path parameter, display name, domain hint, aliases and email domains.
 */
package com.torretro.android.core.utils.sso

data class IDPResponseObject(
    val pathParam: String,
    val displayName: String,
    val domainHint: String,
    val aliases: List<String>,
    val emailDomains: List<String>
)
