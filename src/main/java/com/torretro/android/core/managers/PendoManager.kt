/*
 * Collects account, device and subscription details and passes them to the Pendo SDK when a
 * session starts. startPendoSession builds an account id, a visitor map and an account map, in
 * that order, then starts the session with a fresh random visitor id. One flag in this object
 * blocks a second start until endPendoSession clears it.
 */
package com.torretro.android.core.managers

import android.content.Context
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.utils.AppUtil
import com.torretro.android.core.utils.DeviceUtils
import com.torretro.android.core.utils.getMostRecentExpirationDate
import java.util.UUID
import sdk.pendo.io.Pendo

object PendoManager {
    /**
     * This is set only after Pendo.startSession returns, so a start that throws leaves it false
     * and a later call tries again.
     */
    private var pendoSessionStarted = false
    private const val TST_PREFIX = "TST_"
    /**
     * These are the key strings sent in the visitor and account maps. Renaming a constant changes
     * nothing, but changing its value changes the field that gets reported.
     */
    private const val accountId = "accountId"
    private const val accountType = "accountType"
    private const val lcoId = "lcoId"
    private const val customerId = "customerId"
    private const val customerCountry = "customerCountry"
    private const val role = "role"
    private const val industry = "industry"
    private const val specialty = "specialty"
    private const val state = "state"
    private const val country = "country"
    private const val entitlement = "entitlement"
    private const val practiceSettings = "practiceSetting"
    private const val appVersion = "appVersion"
    private const val deviceModel = "deviceModel"
    private const val osVersion = "deviceOs"
    private const val expirationDate = "expirationDate"
    private const val authenticationType = "authenticationType"
    private const val datasets = "datasets"
    private const val ssoMemberDetails = "ssoMemberDetails"
    private const val login = "login"

    fun startPendoSession(accountManager: AccountManager, context: Context) {
        if(pendoSessionStarted)
            return
        val sharedPreferencesManager = SharedPreferencesManager.getInstance(context)
        // A new random visitor id is made for each session, so the same user appears as a
        // different visitor after every restart.
        val visitorId = UUID.randomUUID().toString()
        val accountId = getPendoAccountId(sharedPreferencesManager)
        val visitorDataHashMap = getVisitorData(sharedPreferencesManager, accountManager, context)
        val accountDataHashMap = getAccountData(sharedPreferencesManager, accountManager)
        Pendo.startSession(visitorId, accountId, visitorDataHashMap, accountDataHashMap)
        pendoSessionStarted = true
    }

    private fun getPendoAccountId(sharedPrefs: SharedPreferencesManager): String {
        val accountId: String
        if(sharedPrefs.isIAPCustomer()) {
            // IAP customers are identified by the first nine characters of their purchase token.
            // substring(0, 9) throws if the token is shorter than that.
            accountId = sharedPrefs.iapPurchaseToken.substring(0, 9)
        } else {
            val accountInfo = sharedPrefs.getAccountInfo()
            // When no account info is stored, toString on the null id yields the text "null".
            accountId = accountInfo?.accountId.toString()
        }

        return accountId
    }
    private fun getVisitorData(sharedPreferencesManager: SharedPreferencesManager, accountManager: AccountManager, context: Context): HashMap<String, Any?> {
        val accountInfo = sharedPreferencesManager.getAccountInfo()
        val appUtil = AppUtil.getInstance(context)

        val visitorData: HashMap<String, Any?> = HashMap()

        // Version and build are joined by a space. For example, version 5.2 and build 410 give
        // "5.2 410".
        visitorData[appVersion] = appUtil.appVersion() + " " + appUtil.appBuildNumber()
        visitorData[deviceModel] = DeviceUtils.getModel()
        // For example, SDK level 33 and OS version "13" give "33 (13)".
        visitorData[osVersion] = DeviceUtils.getSdkVersion().toString() + " (" + DeviceUtils.getOSVersion() + ")"

        visitorData[expirationDate] = getMostRecentExpirationDate(accountManager.updatableDatabaseListFromSharedPreferences)
        visitorData[authenticationType] = accountInfo?.authenticationMethod
        visitorData[login] = accountInfo?.login

        // Every list in the map is flattened, expired entries are dropped and only product codes
        // are kept. With lists [A active, B expired] and [C active], the result is [A, C].
        visitorData[datasets] = accountManager.updatableDatabaseListFromSharedPreferences.values.flatten().filter {
            !it.isExpired
        }.map { it.productCode }

        // SSO fields are added only for SSO users whose account info has member details. Otherwise
        // these keys are absent from the map, not set to null.
        if(sharedPreferencesManager.isSsoUser) {
            try {
                val ssoMemberDetails = accountInfo?.ssoMemberDetails
                if(ssoMemberDetails != null) {
                    visitorData[role] = ssoMemberDetails.role
                    visitorData[industry] = ssoMemberDetails.industry
                    visitorData[specialty] = ssoMemberDetails.specialty
                    visitorData[state] = ssoMemberDetails.state
                    visitorData[entitlement] = ssoMemberDetails.entitlement
                    visitorData[practiceSettings] = ssoMemberDetails.practiceSettings
                }
            } catch (e: Exception) {
                // The exception is printed and swallowed, so fields written before it stay in the
                // map and the session still starts.
                e.printStackTrace()
            }
        }
        return visitorData
    }

    private fun getAccountData(sharedPreferencesManager: SharedPreferencesManager, accountManager: AccountManager): HashMap<String, Any?> {
        val accountInfo = sharedPreferencesManager.getAccountInfo()
        val accountData = HashMap<String, Any?>()

        accountData[accountType] = if(sharedPreferencesManager.isIAPCustomer()) "Iap" else accountInfo?.accountType
        accountData[lcoId] = accountInfo?.lcoId
        accountData[customerId] = accountInfo?.customerId
        // SSO users report the SSO member country and fall back to the account country when it is
        // null. Everyone else reports the account country.
        accountData[customerCountry] = if(sharedPreferencesManager.isSsoUser) {
            (accountInfo?.ssoMemberDetails?.country ?: accountInfo?.country)
        } else {
            accountInfo?.country
        }
        return accountData
    }

    fun isPendoSessionActive(): Boolean {
        return pendoSessionStarted
    }

    fun endPendoSession() {
        Pendo.endSession()
        // Clearing the flag lets the next startPendoSession call rebuild the data and start a new
        // session.
        pendoSessionStarted = false
    }
}
