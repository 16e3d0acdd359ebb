/*
 * Builds an XML description of the device from Android build properties, the default locale and
 * the given ids. It also keeps one registration flag in the default shared preferences. The
 * companion's application and preferences fields are set once, when the companion is first used,
 * so LexiApplication.getApplication() must already return the application by then. The XML methods
 * never touch preferences, and the three flag methods all read and write the same boolean key.
 */
package com.torretro.android.core.managers

import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import com.torretro.android.core.R
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.utils.StringUtils
import java.util.Locale

class ServiceCallUtils {
    companion object {
        /**
         * This is the one preference key shared by setRegistrationCompleted, removeRegisteredData
         * and isRegisteredAndRegDataSent.
         */
        private const val REGISTRATION_COMPLETED = "isregistered"
        val mApplication = LexiApplication.getApplication()
        val mPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(mApplication)

        /**
         * Joins brand, manufacturer and model with single spaces and skips null or empty parts.
         * For example, brand "x", an empty manufacturer and model "y" give "x y". If all three are
         * missing, the result is an empty string.
         */
        val deviceModel: String
            get() {
                var model = ""
                if (Build.BRAND != null && Build.BRAND.isNotEmpty()) {
                    model = Build.BRAND
                }
                if (Build.MANUFACTURER != null && Build.MANUFACTURER.isNotEmpty()) {
                    if (model.isNotEmpty()) model += " "
                    model += Build.MANUFACTURER
                }
                if (Build.MODEL != null && Build.MODEL.isNotEmpty()) {
                    if (model.isNotEmpty()) model += " "
                    model += Build.MODEL
                }

                return model
            }

        fun deviceInfoXML(deviceId: String): String {
            // This is the single-id form: with null as the second id, only one deviceId element is
            // written.
            return deviceInfoXML(deviceId, null)
        }

        /**
         * Concatenates the elements in a fixed order, and only the model goes through entity
         * encoding. A null id drops its deviceId element, so two nulls leave an empty deviceIds
         * element.
         */
        fun deviceInfoXML(deviceId: String?, deviceId2: String?): String {
            var xml = "<deviceInfo>"
            xml += "<deviceModel>${StringUtils.stringByEncodingHTMLEntities(deviceModel)}</deviceModel>"
            xml += "<deviceOS>${mApplication.resources.getString(R.string.device_os_type)}</deviceOS>"
            // Gives, for example, "13 (33)": the release name followed by the API level.
            xml += "<deviceOSVersion>${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})</deviceOSVersion>"
            xml += "<deviceLocale>${Locale.getDefault().language}</deviceLocale>"
            xml += "<deviceIds>"
            if (deviceId != null) {
                xml += "<deviceId>${deviceId}</deviceId>"
            }
            if (deviceId2 != null) {
                xml += "<deviceId>${deviceId2}</deviceId>"
            }
            xml += "</deviceIds>"

            xml += "</deviceInfo>"

            return xml
        }

        fun setRegistrationCompleted() {
            val editor = mPreferences.edit()
            editor.putBoolean(REGISTRATION_COMPLETED, true)
            // apply() makes the flag visible in memory at once but writes it to disk
            // asynchronously.
            editor.apply()
        }

        fun removeRegisteredData() {
            val editor = mPreferences.edit()
            editor.putBoolean(REGISTRATION_COMPLETED, false)
            editor.apply()
        }

        fun isRegisteredAndRegDataSent(): Boolean {
            // Returns false when the key was never written.
            return mPreferences.getBoolean(REGISTRATION_COMPLETED, false)
        }
    }
}
