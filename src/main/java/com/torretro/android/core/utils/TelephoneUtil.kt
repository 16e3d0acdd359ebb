/*
 * Reports telephony as usable only when the TelephonyManager service exists and its SIM state is
 * ready; a missing service or any other SIM state gives false.
 */
package com.torretro.android.core.utils

import android.content.Context
import android.telephony.TelephonyManager

@Suppress("MemberVisibilityCanBePrivate")
class TelephoneUtil {
    companion object {
        fun isTelephonyEnabled(context: Context): Boolean {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            return telephonyManager != null && telephonyManager.simState == TelephonyManager.SIM_STATE_READY
        }
    }
}
