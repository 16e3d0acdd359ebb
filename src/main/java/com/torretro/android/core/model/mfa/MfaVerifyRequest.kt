package com.torretro.android.core.model.mfa

/**
 * Request to verify a one-time code.
 */
data class MfaVerifyRequest(
    val otcId: String,
)
