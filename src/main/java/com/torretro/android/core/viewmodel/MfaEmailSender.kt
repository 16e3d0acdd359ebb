/*
 * Asks the edge service to send an MFA email and returns the raw response, so the caller checks
 * its status.
 */
package com.torretro.android.core.viewmodel

import com.torretro.android.core.model.mfa.MfaSendEmailResponse
import com.torretro.android.core.service.edge.LexiMobileEdgeService

import retrofit2.Response

class MfaEmailSender(
    private val edgeService: LexiMobileEdgeService
) {
    suspend operator fun invoke(): Response<MfaSendEmailResponse> = edgeService.sendMfaEmail()
}
