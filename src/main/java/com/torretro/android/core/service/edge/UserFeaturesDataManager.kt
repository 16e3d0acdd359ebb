/*
 * Reads the cached user-features JSON string from shared preferences and returns it
 * pretty-printed. It returns null when the context has been collected, when no value is stored or
 * when the text is not a JSON object.
 */
package com.torretro.android.core.service.edge

import android.content.Context
import com.torretro.android.core.managers.SharedPreferencesManager
import org.json.JSONObject

class UserFeaturesDataManager(context: Context) : ServiceDataManager(context) {

    fun getCachedUserFeatures(): String? {
        return contextWeakReference.get()?.let {
            val pref = SharedPreferencesManager.getInstance(it).getSharedPreferences()
            val userFeatures: String? = pref?.getString("USER_FEATURES", null)
            formatJson(userFeatures)
        };
    }

    /**
     * A null input yields null. A JSON array or malformed text makes JSONObject throw, which is
     * logged and also yields null; valid input is reindented by two spaces.
     */
    private fun formatJson(original: String?): String? {
        try{
        var formattedJson: String? = null
        original?.let {
            val jsonObject = JSONObject(it)
            formattedJson = jsonObject.toString(2)
        }
        return formattedJson
        }catch (ex: Exception){
            ex.printStackTrace()
            return null
        }
    }
}
