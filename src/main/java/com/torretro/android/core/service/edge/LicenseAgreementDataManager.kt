/*
 * Sends the user's acceptance of the privacy policy and licence agreement to the edge service and
 * records the outcome on the given LexiLicenseAgreement. The request carries one acceptance per
 * document, a purchase token for in-app purchase customers, and the agreement's record time. The
 * call is asynchronous, so isProcessing stays true from dispatch until a callback runs. Success is
 * judged by the inherited handleEdgeServiceResponse, which also processes any assets in the reply.
 */
package com.torretro.android.core.service.edge

import android.content.Context
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.AssetInfo
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.LexiLicenseAgreement
import com.renmevan.microservice.lexicomp.mobile.edge.model.policy.PolicyAcceptance
import com.renmevan.microservice.lexicomp.mobile.edge.model.policy.PolicyAcceptanceAcknowledgeRequest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LicenseAgreementDataManager(context: Context) : ServiceDataManager(context), KoinComponent {

  // Injectables
  private val sharedPreferencesManager: SharedPreferencesManager by inject()

  fun acknowledgeLicenseAgreement(licenseAgreement: LexiLicenseAgreement) {
    val policyAcceptanceAcknowledgeRequest = PolicyAcceptanceAcknowledgeRequest()

    val privacyPolicyAcknowledgment = PolicyAcceptance().apply {
      documentId = "MOBILE_PP"
      version = licenseAgreement.privacyAgreementVersion
    }

    val licenseAgreementAcknowledgement = PolicyAcceptance().apply {
      version = licenseAgreement.licenseAgreementVersion
      documentId = "MOBILE_EULA"
    }

    // Both acceptances go into one request, so the two documents are acknowledged together in a
    // single call.
    policyAcceptanceAcknowledgeRequest.addPolicyAcceptance(privacyPolicyAcknowledgment)
    policyAcceptanceAcknowledgeRequest.addPolicyAcceptance(licenseAgreementAcknowledgement)

    // The purchase token is attached only for in-app purchase customers; otherwise it is left
    // unset here.
    if (sharedPreferencesManager.isIAPCustomer()) {
      policyAcceptanceAcknowledgeRequest.iapTransactionId = sharedPreferencesManager.iapPurchaseToken
    }
    policyAcceptanceAcknowledgeRequest.acceptanceDateMs = licenseAgreement.recordDateMs
    licenseAgreement.isProcessing = true
    val context = LexiApplication.getApplication()
    val edgeServiceClient = EdgeServiceAPIClient.getClient(context)
    edgeServiceClient.lexiMobileEdgeService.policyAcceptance(policyAcceptanceAcknowledgeRequest)
      .enqueue(object : Callback<AssetInfo?> {
        override fun onResponse(call: Call<AssetInfo?>, response: Response<AssetInfo?>) {
          // A non-null result means a successful status with a body; only then is the agreement
          // marked recorded and saved to preferences.
          if (handleEdgeServiceResponse(response) != null) {
            licenseAgreement.apply {
              isRecorded = true
              isProcessing = false
            }
            sharedPreferencesManager.setLicenseAgreementAcceptance(licenseAgreement)
          }
        }

        override fun onFailure(call: Call<AssetInfo?>, t: Throwable) {
          // On a network failure the flag is cleared, but isRecorded is untouched and nothing is
          // saved.
          licenseAgreement.isProcessing = false
        }
      })
  }
}
