/*
 * Wraps the Firebase Remote Config singleton. initializeRemoteConfig applies the settings, sets an
 * in-app default for the MFA bypass list and starts a fetch-and-activate. The three query methods
 * read the activated values synchronously and don't wait for that fetch, so until it completes
 * they return defaults: the local bypass list, or the library's static false for keys with no
 * default.
 */
package com.torretro.android.core.utils

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import org.json.JSONException
import org.json.JSONObject

class FirebaseRemoteConfigUtil {

    val remoteConfig = Firebase.remoteConfig

    fun initializeRemoteConfig() {
        val configSettings = remoteConfigSettings {
            // A zero minimum interval means each fetchAndActivate call asks the server instead of
            // reusing an earlier fetch.
            minimumFetchIntervalInSeconds = 0
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(
            mapOf("mfa_bypass_emails" to """{"emails":["appreview@review.example"]}""")
        )
        // The returned task is not awaited, so fetched values only apply once it completes.
        remoteConfig.fetchAndActivate()
    }


    fun appReviewRequestEnabled(): Boolean {
        return remoteConfig.getBoolean("AppReviewRequestEnabled")
    }

    fun isMfaRequired(): Boolean {
        return remoteConfig.getValue("mfa_required").asBoolean()
    }

    fun isMfaBypassedForEmail(email: String?): Boolean {
        if (email.isNullOrBlank()) return false

        val configured = remoteConfig.getString("mfa_bypass_emails")
        if (configured.isBlank()) return false

        return try {
            val emails = JSONObject(configured).getJSONArray("emails")
            val bypassEmails = (0 until emails.length()).map { index ->
                emails.get(index) as? String
                    ?: throw JSONException("mfa_bypass_emails must contain only strings")
            }

            bypassEmails.any { it.trim().equals(email.trim(), ignoreCase = true) }
        } catch (e: JSONException) {
            ActivityUtils.logError(e)
            false
        }
    }

}
