/*
 * Holds account and identity details; only sub, ssoMemberDetails and isIndividual are
 * non-nullable.
 */
package com.torretro.android.core.model

/**
 * isIAP defaults to false when omitted, yet callers may still pass null explicitly.
 */
data class AccountInfo (
        val deviceId: String?,
        val idp: String?,
        val iss: String?,
        val aud: String?,
        val lcoId: String?,
        val tid: String?,
        val sub: String,
        val login: String?,
        val memberId: String?,
        val memberAuthId: String?,
        val ssoMemberDetails: SsoMemberDetails,
        val accountId: String?,
        val accountType: String?,
        val authenticationMethod: String?,
        val isEnterprise: String?,
        val isIAP: Boolean? = false,
        val isIndividual: Boolean,
        val country: String?,
        val iapTransactionId: String?,
        val customerId: String?,
)
