/*
 * Chooses the logo drawable, logo padding and contact-information layout by whether
 * ServerInfoDataManager reports isQNF() for the held context. Each method asks again on every call
 * rather than caching the answer.
 */
package com.torretro.android.core.utils

import android.content.Context
import com.torretro.android.core.R
import com.torretro.android.core.service.edge.ServerInfoDataManager

class AppThemeManager(val context: Context) {

    fun navLogo(): Int {
        return if (ServerInfoDataManager.getInstance(context).isQNF())
            R.drawable.ic_logo_qnf
        else
            R.drawable.white_utd_lexidrug_logo
    }

    fun paddingForLogoOnBlueBar(): Float {
        // The non-QNF value is 13dp converted to pixels; at a density of 2.0 that gives 26f.
        return if (ServerInfoDataManager.getInstance(context).isQNF())
            0f // 0dp
        else
            13 * context.resources.displayMetrics.density // 13dp
    }

    fun contactInfoQnf(): Int {
        return if (ServerInfoDataManager.getInstance(context).isQNF())
            R.layout.contact_information_qnf
        else
            R.layout.contact_information
    }

    companion object : SingletonHolder<AppThemeManager, Context>(::AppThemeManager) {
        internal val TAG: String = AppThemeManager::class.java.name
    }
}
