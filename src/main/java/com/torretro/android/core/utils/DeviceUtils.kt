/*
 * Reports device and locale facts from Android's static Build fields and the default Locale,
 * through companion functions that read fresh values on each call and keep no state.
 */
package com.torretro.android.core.utils

import android.os.Build
import android.text.TextUtils
import android.view.View
import java.util.Locale

/**
 * DeviceUtils is a utility class that provides methods for retrieving information
 * about the device on which the application is running, including the device's model,
 * operating system, and locale settings.
 */
class DeviceUtils {
    companion object {
        fun deviceModel(): String {
            var result = ""

            // Brand, manufacturer and model are each appended only if non-empty, with a space only
            // after earlier text: BRAND "acme", empty MANUFACTURER and MODEL "X1" give "acme X1".
            // Equal brand and manufacturer both appear, and all three empty give an empty string.
            if(android.os.Build.BRAND != null && android.os.Build.BRAND.isNotEmpty()) {
                result = android.os.Build.BRAND + ""
            }
            if(android.os.Build.MANUFACTURER != null && android.os.Build.MANUFACTURER.isNotEmpty()) {
                if(result.isNotEmpty())
                    result += " "
                result += android.os.Build.MANUFACTURER
            }

            if(android.os.Build.MODEL != null && android.os.Build.MODEL.isNotEmpty()) {
                if(result.isNotEmpty())
                    result += " "
                result += android.os.Build.MODEL
            }

            return result
        }

        fun getOS() : String {
            return "Android"
        }

        fun getOSVersion() : String {
            return Build.VERSION.RELEASE
        }

        fun getModel() : String {
            return Build.MODEL
        }

        fun getSdkVersion(): Int {
            return Build.VERSION.SDK_INT
        }

        fun getLocale() : String {
            return Locale.getDefault().toString()
        }

        fun isRTLLocale() : Boolean {
            // Follows the text direction of the default locale, not the layout direction of any
            // view on screen.
            return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        }
    }
}
