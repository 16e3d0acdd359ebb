/*
 * Exposes build and environment configuration as static companion functions. Each function that
 * takes a Context calls AppSettings.fromPreferences on every call and returns one field, so
 * callers get whatever the preferences hold at that moment and nothing is cached here. The
 * remaining two functions ignore settings and return fixed values.
 */
package com.torretro.android.core

import android.content.Context
import com.torretro.android.core.settings.AppSettings

class AppUtilFlavored {
    companion object {
        fun isProdBuild(): Boolean {
            return Companion.prodBuild
        }

        /**
         * Fixed at false, so isProdBuild always returns false.
         */
        private val prodBuild = false

        fun updateServer(context: Context): String {
            // Every getter below reads settings the same way; repeated calls each rebuild
            // AppSettings from preferences.
            return AppSettings.fromPreferences(context).updateServer
        }

        fun couchBaseGateway(context: Context):
                String {
            return AppSettings.fromPreferences(context).couchBaseAdminGateway
        }

        fun edgeServer(context: Context): String {
            return AppSettings.fromPreferences(context).edgeServer
        }

        fun couchBaseGatewaySigningKey(context: Context):
                String {
            return AppSettings.fromPreferences(context).couchBaseAdminServiceSigningKey
        }

        fun environmentType(context: Context): String {
            return AppSettings.fromPreferences(context).environmentType
        }

        fun isDevelopersMenuEnabled(context: Context): Boolean {
            return AppSettings.fromPreferences(context).isDevelopersMenuEnabled
        }

        fun getMsalTenantName(context: Context): String{
            return AppSettings.fromPreferences(context).msalTenantName
        }

        fun getMsalAuthorityHostName(context: Context): String{
            return AppSettings.fromPreferences(context).msalAuthorityHostName
        }

        fun getMsalClientId(context: Context): String{
            return AppSettings.fromPreferences(context).msalClientId
        }

        fun getMsalSusiPolicy(context: Context): String{
            return AppSettings.fromPreferences(context).msalSusiPolicy
        }

        /**
         * Constant true, independent of any stored setting.
         */
        fun shouldRestartAppOnCrash(): Boolean {
            return true
        }
    }
}
