package com.torretro.android.core.model.mfa

/**
 * Response to a request to send an email with a verify OTC URI.
 */
data class MfaSendEmailResponse(
    val otcUri: String?,
)
