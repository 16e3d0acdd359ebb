/*
 * Sends the stored completion id as an MFA verify request and returns the raw response for the
 * caller to check.
 */
package com.torretro.android.core.viewmodel

import com.torretro.android.core.model.mfa.MfaVerifyRequest
import com.torretro.android.core.service.edge.LexiMobileEdgeService

import okhttp3.ResponseBody

import retrofit2.Response

class MfaVerifier(
    private val edgeService: LexiMobileEdgeService,
    private val mfaCompletionId: String
) {
    suspend operator fun invoke(): Response<ResponseBody> =
        edgeService.verifyMfa(MfaVerifyRequest(mfaCompletionId))
}
