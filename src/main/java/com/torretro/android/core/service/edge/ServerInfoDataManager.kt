/*
 * Loads persisted feature flags, fetches user, account and feature data from the edge service, and
 * answers feature questions from those maps. The init block parses the USER_FEATURES and
 * APP_FEATURES JSON strings from shared preferences into the userFeatures and appFeatures maps, so
 * the query methods can answer before any network call. getInfoFromEdgeService runs the user-info,
 * account-info and feature requests as concurrent child coroutines and stores successful bodies
 * through onInfoCallSuccess. It notifies the listener only after all three jobs finish. The query
 * methods type-check map values and fall back to fixed defaults when a key is missing.
 */
package com.torretro.android.core.service.edge

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.AccountInfo
import com.torretro.android.core.model.AssetInfo
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.utils.AssetTool
import com.torretro.android.core.utils.Log
import com.torretro.android.core.utils.SingletonHolder
import com.renmevan.microservice.lexicomp.mobile.edge.model.UserInfo
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Call
import retrofit2.Response

class ServerInfoDataManager(context: Context) :
    ServiceDataManager(context), KoinComponent {
    val sharedPreferencesManager: SharedPreferencesManager by inject()

    var contextPassed: Context = context
    /**
     * The companion passes the constructor reference to SingletonHolder, which builds the manager
     * from a Context.
     */
    companion object :
        SingletonHolder<ServerInfoDataManager, Context>(::ServerInfoDataManager) {
        internal val TAG = ServerInfoDataManager::class.java.name
    }

    init {
        // Parsing runs only while the weak reference still holds a context; otherwise both maps
        // keep their initial values.
        if (contextWeakReference.get() != null) {
            val userFeaturesStr =
                sharedPreferencesManager.get()?.getString("USER_FEATURES", null)
            val appFeaturesStr =
                sharedPreferencesManager.get()?.getString("APP_FEATURES", null)

            if (userFeaturesStr != null) {
                val userFeaturesType = object : TypeToken<Map<String, Any>>() {}.type
                // Gson turns JSON numbers into Double when the target is Map<String, Any>, which
                // is why later checks test for Double.
                userFeatures = Gson().fromJson(userFeaturesStr, userFeaturesType)
            }
            if (appFeaturesStr != null) {
                val appFeaturesType = object : TypeToken<Map<String, Any>>() {}.type
                appFeatures = Gson().fromJson(appFeaturesStr, appFeaturesType)
            }

        }
    }

    fun getAssetInfo(callback: AssetEdgeServiceCallback? = null) {
        val app = LexiApplication.getApplication()
        val lexiMobileUnAuthEdgeService =
            EdgeServiceAPIClient.getClient(app!!).lexiMobileUnAuthEdgeService
        val call: Call<AssetInfo>
        call = lexiMobileUnAuthEdgeService.serverInfo()
        // Without a callback, a default AssetEdgeServiceCallback wraps the ServiceDataManager
        // instance for contextPassed; the call is enqueued, so its result arrives asynchronously.
        call.enqueue(callback ?: AssetEdgeServiceCallback(ServiceDataManager.getInstance(contextPassed)))
    }

    fun getInfoFromEdgeService(infoDataCallListener: ServerInfoDataCallListener? = null) {
        var app = LexiApplication.getApplication()
        val lexiMobileEdgeService =
            EdgeServiceAPIClient.getClient(app!!).lexiMobileEdgeService
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Log.d(TAG, throwable.message.toString())
        }
        // The handler logs exceptions from any child job, including the !! on a null body; when
        // one is thrown, onCallComplete is not reached.
        GlobalScope.launch(exceptionHandler)
        {
            // Failed responses only have their error body read
            val handleError: (Response<AssetInfo>) -> Unit = { response ->
                response.errorBody()
            }
            val userInfoJob = launch {
                // user-info is requested only for SSO users; for anyone else this job completes at
                // once.
                if (sharedPreferencesManager.isSsoUser) {
                    val response = lexiMobileEdgeService.userInfo()
                    if (response.isSuccessful) {
                        onInfoCallSuccess(response.body()!!, "user-info")
                    } else {
                        handleError(response)
                    }
                }
            }
            val accountInfoJob = launch {
                val response = lexiMobileEdgeService.accountInfo()
                if (response.isSuccessful) {
                    onInfoCallSuccess(response.body()!!, "account-info")
                } else {
                    handleError(response)
                }
            }
            val userFeaturesJob = launch {
                val response = lexiMobileEdgeService.getUserFeatures()
                handleEdgeServiceResponse(response)
            }

            // Joining all three jobs before notifying the listener means its callback runs after
            // every result has been handled.
            userInfoJob.join()
            accountInfoJob.join()
            userFeaturesJob.join()
            infoDataCallListener?.onCallComplete()
        }
    }

    interface ServerInfoDataCallListener {
        fun onCallComplete()
    }

    /**
     * Extracts the encoded payload for id and decodes it; a null payload leaves everything
     * unchanged.
     */
    private fun onInfoCallSuccess(responseBody: AssetInfo, id: String) {
        val encodedData = ServiceDataManager.asset(responseBody, id)
        encodedData?.let { encodedData ->
            val params = AssetTool.decodeString(encodedData)
            // user-info takes the customer id from "customerId" and also stores the raw decoded
            // JSON under "user-info", which usageUserInfo reads later. account-info uses "sub",
            // saves a parsed AccountInfo, and returns before the raw string is written.
            if (id.equals("user-info")) {
                saveCustomerIdFromAsset("customerId", params)
            } else if (id.equals("account-info")) {
                saveCustomerIdFromAsset("sub", params)
                val gson = Gson()
                val accountInfoObject =
                    gson.fromJson(params, AccountInfo::class.java)
                sharedPreferencesManager.setAccountInfo(accountInfoObject)
                return
            }
            sharedPreferencesManager.getEditor()?.putString(id, params)?.commit()
        }
    }

    /**
     * A missing field leaves the stored customer id unchanged, and malformed JSON makes JSONObject
     * throw.
     */
    private fun saveCustomerIdFromAsset(paramName: String, asset: String) {
        val userInfoJSON = JSONObject(asset)
        if (userInfoJSON.has(paramName) == true) {
            sharedPreferencesManager.customerId = userInfoJSON.getString(paramName)
        }
    }

    /**
     * Absent or blank stored user-info yields null, which makes isLexiCustomer false.
     */
    private fun usageUserInfo(): UserInfo? {
        val userInfo: String? =
            sharedPreferencesManager.getSharedPreferences()?.getString("user-info", "")
        if (userInfo.isNullOrBlank()) {
            return null
        }
        return Gson().fromJson(userInfo, UserInfo::class.java)
    }

    fun isRecuringUser(): Boolean {
        return sharedPreferencesManager.autoRenewal
    }

    fun isLexiCustomer(): Boolean {
        return usageUserInfo() != null
    }

    /**
     * The checks run in order of precedence. A developer override wins, then the app-wide override
     * for logged-in users. Lexi customers who are also IAP customers get false, other Lexi
     * customers follow CONTENT_DELIVERY, and IAP-only customers follow CONTENT_DELIVERY_IAP. For
     * example, a non-Lexi IAP user with CONTENT_DELIVERY_IAP true gets true, and everyone else
     * gets false.
     */
    fun isContentDeliveryFeatureEnabled(): Boolean {

        val developerOverrideSetting = getMcdDeveloperOverride()
        if (developerOverrideSetting != null) {
            return developerOverrideSetting
        }

        if (appFeatures["CONTENT_DELIVERY_OVERRIDE"] == true && sharedPreferencesManager.isLoggedIn) {
            return true
        }
        if (isLexiCustomer() && sharedPreferencesManager.isIAPCustomer()) {
            return false
        }
        if (isLexiCustomer()) {
            return (userFeatures["CONTENT_DELIVERY"] as Boolean?) ?: false
        }
        if (sharedPreferencesManager.isIAPCustomer() && appFeatures["CONTENT_DELIVERY_IAP"] is Boolean) {
            return appFeatures["CONTENT_DELIVERY_IAP"] as Boolean
        }
        return false
    }

    /**
     * A missing or non-numeric limit gives 3, while a stored 5.0 gives 5.
     */
    fun getOnlineAutoCompleteCharLimit(): Int {

        return if (appFeatures["ONLINE_AUTOCOMPLETE_CHAR_LIMIT"] is Double) {
            appFeatures["ONLINE_AUTOCOMPLETE_CHAR_LIMIT"]?.let {
                return if (it is Double) it.toInt() else 3
            }!!
        } else {
            3
        }
    }

    fun getOnlineMediaRetrievalUrl(): String? {
        return appFeatures["ONLINE_MEDIA_ROOT"]?.toString()
    }

    /**
     * Returns true only when APP_THEME is exactly "QNF"; a missing key gives false.
     */
    fun isQNF(): Boolean {
        return (userFeatures["APP_THEME"] as String?) == "QNF"
    }

    private fun getMcdDeveloperOverride(): Boolean? = sharedPreferencesManager.getMcdOverrideStatus()

    fun isDeveloperMenuEnabled(): Boolean {

        return if (userFeatures.containsKey("DEVELOPERS_OPTIONS")) {
            userFeatures["DEVELOPERS_OPTIONS"] as Boolean
        } else {
            false
        }
    }

    /**
     * The override in seconds becomes minutes by integer division, so 1800.0 gives 30 and 90.0
     * gives 1. Without a numeric override, the result is 15.
     */
    fun getSyncInterval(): Long {
        return if (appFeatures["CONTENT_DELIVERY_SYNC_INTERVAL_IN_SECONDS_OVERRIDE"] is Double) {
            (appFeatures["CONTENT_DELIVERY_SYNC_INTERVAL_IN_SECONDS_OVERRIDE"] as Double).toLong() / 60
        } else {
            15L
        }
    }
}
