/*
 * Fetches a kidney dosing access token from the edge service, using the partner code kept in
 * shared preferences. Unsuccessful HTTP responses and thrown exceptions both become Result
 * failures, and each is logged to analytics as a non-fatal event.
 */
package com.torretro.android.core.data

import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.AccessToken
import com.torretro.android.core.service.edge.LexiMobileEdgeService
import com.torretro.android.core.utils.FirebaseAnalyticsManager
import retrofit2.HttpException

class GetKidneyDosingAccessTokenRepositoryImpl constructor(
    private val api: LexiMobileEdgeService,
    private val sharedPrefs: SharedPreferencesManager
) : GetKidneyDosingAccessTokenRepository {

    override suspend operator fun invoke(): Result<AccessToken?> {
        // If no kidney dosing entry or code is stored, the request still goes out with an empty
        // partner code.
        val partnerCode = sharedPrefs.getKidneyDosing()?.code.orEmpty()
        return try {
            val response = api.getKidneyDosingAccessToken(partnerCode)
            if (response.isSuccessful) {
                Result.success(response.body())
            } else {
                logNonFatalEvent(response.code().toString())
                // HttpException keeps the response, so callers can read its status code from the
                // failure.
                Result.failure(HttpException(response))
            }
        } catch (e: Exception) {
            logNonFatalEvent(e.toString())
            Result.failure(e)
        }
    }

    private fun logNonFatalEvent(error: String) {
        FirebaseAnalyticsManager.logKidneyDosingAuthFailedEvent(error)
    }
}
