/*
 * Keeps one AppSettings object (server endpoints, environment name, developer-menu flag and MSAL
 * values) as a single Gson JSON string in shared preferences. Defaults come from the Production
 * constants of Environment and MsalConstants. fromPreferences parses that string, saving the
 * defaults first when it is empty. setInPreferences overwrites the string, and clearToDefault
 * deletes it so the next read restores defaults.
 */
package com.torretro.android.core.settings

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.utils.StringUtils

class AppSettings {
    /**
     * Gson stores each field under its annotation name, so changing an annotation string leaves
     * older saved values unread and that field falls back to its default.
     */
    @SerializedName("EdgeServer")
    var edgeServer: String = Environment.Production.edgeServer

    @SerializedName("couchBaseGateway")
    var couchBaseAdminGateway: String = Environment.Production.gatewayAdminService

    @SerializedName("couchbaseGatewaySigningKey")
    var couchBaseAdminServiceSigningKey: String = Environment.Production.gatewayAdminServiceSigningKey

    @SerializedName("UpdateServer")
    var updateServer: String = Environment.Production.updateServer

    @SerializedName("EnvironmentType")
    var environmentType: String = "Production"

    @SerializedName("DevelopersMenu")
    var isDevelopersMenuEnabled: Boolean = false

    /**
     * These four fields have no annotation, so Gson keys them by property name and renaming one
     * changes its stored key.
     */
    var msalTenantName: String = MsalConstants.Production.tenantName
    var msalAuthorityHostName: String = MsalConstants.Production.authorityHostName
    var msalClientId: String = MsalConstants.Production.clientId
    var msalSusiPolicy: String = MsalConstants.Production.susiPolicy

    companion object {
        private const val kEdgeServer = "EdgeServer"
        private const val kCouchBaseServer = "couchBaseServer"
        private const val kCouchBaseGateway = "couchBaseGateway"
        private const val kCouchBaseBaseUrl = "couchBaseBaseUrl"
        private const val kCouchBaseGatewaySigningKey = "couchbaseGatewaySigningKey"
        private const val kUpdateServer = "UpdateServer"
        private const val kEnvironmentType = "EnvironmentType"
        /**
         * This is the single preferences key that holds the whole JSON object.
         */
        private const val kAppSettings = "AppSettings"
        private const val kDevelopersMenu = "DevelopersMenu"
        private const val kUIv2 = "UIv2"

        var gson: Gson = Gson()

        // Loads the stored settings; when none are stored, the defaults are saved first and returned.
        fun fromPreferences(context: Context): AppSettings {
            var appSettings =
                SharedPreferencesManager.getInstance(context).getSharedPreferences()?.getString(kAppSettings, "")

            if (StringUtils.isEmpty(appSettings)) {
                var settings: AppSettings = AppSettings()
                setInPreferences(settings, context)

                // Reusing the JSON just written sends both paths through the same parse below.
                appSettings = settings.toJson()
            }

            // Gson builds the object with the no-arg constructor, so a field missing from older
            // stored JSON keeps its Production default.
            return gson.fromJson(appSettings, AppSettings::class.java)
        }

        fun setInPreferences(appSettings: AppSettings, context: Context) {
            // commit writes synchronously, so a fromPreferences call right after reads the new
            // JSON.
            SharedPreferencesManager.getInstance(context).getEditor()?.putString(kAppSettings, appSettings.toJson())
                ?.commit()
        }

        fun clearToDefault(context: Context) {
            SharedPreferencesManager.getInstance(context)?.getEditor()
                ?.remove(kAppSettings)
                ?.commit()
        }
    }

    fun toJson(): String {
        return gson.toJson(this)
    }
}
