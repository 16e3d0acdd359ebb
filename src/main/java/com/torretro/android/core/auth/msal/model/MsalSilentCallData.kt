/*
 * Records the outcome of one silent token call, with its status, when it happened, the token
 * expiry and any error.
 */
package com.torretro.android.core.auth.msal.model

import com.microsoft.identity.client.exception.MsalException
import java.util.Calendar

/**
 * The performedAt default is the device's current time, formatted by Date.toString(), and is taken
 * when the instance is built.
 */
data class MsalSilentCallData (val status: SilentCallStatus,
                               val performedAt: String = Calendar.getInstance().time.toString(),
                               val accessTokenExpiration: String? = null,
                               val error: MsalException? = null)
