/*
 * Fetches the institution list with a blocking Retrofit call and posts it to the auth view model.
 * Failures are logged to analytics and never thrown.
 */
package com.torretro.android.core.viewmodel

import com.torretro.android.core.model.LexiIdentityProvider
import com.torretro.android.core.utils.FirebaseAnalyticsManager

import retrofit2.Call

class InstitutionFetcher(
    private val call: Call<ArrayList<LexiIdentityProvider>>,
    private val model: AuthViewModel
) {

    operator fun invoke() {
        try {
            // execute() blocks the calling thread, so invoke must run off the main thread.
            val response = call.execute()
            if (response.isSuccessful) {
                response.body()?.let { postValue(it) }
            } else {
                // Code and message are joined with no separator, so 404 and "Not Found" give
                // "404Not Found".
                val errorMessage = response.code().toString() + response.message()
                FirebaseAnalyticsManager.logGetInstitutionFailedEvent(errorMessage)
            }
        } catch (e: Exception) {
            e.message?.let { FirebaseAnalyticsManager.logGetInstitutionFailedEvent(it) }
        }
    }

    private fun postValue(value: ArrayList<LexiIdentityProvider>) {
        model._institutionList.postValue(value)
    }
}
