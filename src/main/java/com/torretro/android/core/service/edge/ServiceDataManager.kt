/*
 * Turns edge-service responses into app state and answers feature questions from that state.
 * handleEdgeServiceResponse returns the body of a successful reply after
 * processCommonResponseAssets has picked known assets out of it by id and written app version, app
 * features, user features and the auth token into memory, preferences and TokenUtils. The feature
 * maps live in the companion object, so every instance and subclass shares them. Most feature
 * getters read the in-memory map and fall back to the preferences cache when it is empty.
 */
package com.torretro.android.core.service.edge

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torretro.android.core.managers.ServerTimeManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.AppVersion
import com.torretro.android.core.model.AssetInfo
import com.torretro.android.core.model.EdgeError
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.utils.AssetTool
import com.torretro.android.core.utils.Log
import com.torretro.android.core.utils.SingletonHolder
import com.torretro.android.core.utils.StringUtils
import com.torretro.android.core.utils.TokenUtils
import com.renmevan.microservice.lexicomp.mobile.edge.model.asset.Asset
import java.lang.ref.WeakReference
import retrofit2.Response

open class ServiceDataManager(context: Context) {

  val contextWeakReference: WeakReference<Context> = WeakReference(context)

  fun handleEdgeServiceResponse(response: Response<out AssetInfo?>): AssetInfo? {
    if (response.isSuccessful) {

      val info = response.body()

      val okHttpResponse = response.raw().networkResponse

      // The path after "lexiMobileEdge/" is taken from the network URL, e.g.
      // .../lexiMobileEdge/policy/acceptance gives "policy/acceptance"; with no network response
      // the string is "null", and substringAfter returns the whole string when the marker is
      // absent.
      val url = okHttpResponse?.request?.url
        .toString()
        .substringAfter("lexiMobileEdge/")

      processCommonResponseAssets(info, url)

      // The body is returned even if null, so callers that test for non-null treat a successful
      // empty reply as no result.
      return info
    } else {
      try {
        val gson = Gson()
        // The error body is parsed as an EdgeError only to log its type; a missing or malformed
        // body throws inside the try, is printed, and the method still returns null.
        val errorResponse: EdgeError = gson.fromJson(response.errorBody()?.string(), EdgeError::class.java)

        Log.d(
          TAG,
          errorResponse.type
        )
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
    return null
  }

  private fun processCommonResponseAssets(assetInfo: AssetInfo?, call: String) {

    val application = LexiApplication.getApplication()

    assetInfo?.serverTime?.let {
      ServerTimeManager.getInstance(application!!).startTimer(
        it
      )
    }

    // Process app version
    asset(assetInfo, kAssetIdAppVersion)?.let {
      val model =
        AssetTool.decodeObject(it, AppVersion::class.java)
      val json = Gson().toJson(model)
      // The decoded AppVersion is stored as JSON under LATEST_CACHED_APP_VERSION and committed
      // synchronously.
      SharedPreferencesManager.getInstance(contextWeakReference.get()!!).getEditor()!!
        .putString(LATEST_CACHED_APP_VERSION, json).commit()
    }

    // Process app features
    asset(assetInfo, kAssetIdAppFeatures)?.let {
      // Replaces the shared map wholesale, so features missing from this reply are dropped for
      // every instance.
      appFeatures = AssetTool.decodeObject(it, object : TypeToken<Map<String, Any?>>() {}.type)

      val json = Gson().toJson(appFeatures)
      contextWeakReference.get()?.let {
        val prefs = SharedPreferencesManager.getInstance(it)

        prefs.getEditor()?.putString(LATEST_CACHED_APP_FEATURES, json)?.commit()
        // Three features are also written through their own preference setters alongside the full
        // JSON cache.
        prefs.setUsageEventsTargetUrl(appFeatures[kUsageTargetUrl] as String)
        prefs.setTopDatasets(appFeatures[kTopDatasets] as List<String>?)
        prefs.setContentUpdateIndicatorStatus(appFeatures[CONTENT_UPDATE_INDICATOR_ENABLED] as Boolean?)
      }

    }

    // Process User features
    asset(assetInfo, kAssetIdUserFeatures)?.let {
      userFeatures = AssetTool.decodeObject(it, object : TypeToken<Map<String, Any?>>() {}.type)

      val json = Gson().toJson(userFeatures)
      contextWeakReference.get()?.let {
        SharedPreferencesManager.getInstance(it).getEditor()?.putString(LATEST_CACHED_USER_FEATURES, json)?.commit()
      }
    }

    // Process auth token
    asset(assetInfo, kAssetIdAuthToken)?.let {
      authToken = AssetTool.decodeObject(it, object : TypeToken<Map<String, Any?>>() {}.type)

      // Only the "token" entry is used; a reply without it sets the cached token to an empty
      // string.
      TokenUtils.getInstance(LexiApplication.getApplication()).setCachedTokenWithNotify(authToken["token"] ?: "")
    }
  }

  private fun evaluateAppFeatureString(featureKey: String): String {
    // Rebuilding only when the map is empty means a populated map is never refreshed from
    // preferences; the cached JSON is used only while nothing is in memory.
    if (appFeatures.isEmpty()) {
      // Attempt to rebuild from cache
      val appFeaturesRebuild = contextWeakReference.get()?.let {
        SharedPreferencesManager.getInstance(it).getSharedPreferences()?.getString(LATEST_CACHED_APP_FEATURES, "")
      }
      if (!StringUtils.isEmpty(appFeaturesRebuild)) {
        // Cached values keep their JSON types; the toString below covers any value type.
        appFeatures = Gson().fromJson(appFeaturesRebuild, object : TypeToken<Map<String, Any?>>() {}.type)
      }
    }
    // A missing key or null value yields "", which the callers below treat as absent; other values
    // are converted, e.g. a Boolean true becomes "true".
    return appFeatures[featureKey]?.toString() ?: ""
  }

  fun privacyPolicyVersion(): String {
    val policyVersion = evaluateAppFeatureString(kAcceptancePolicyVersion)
    // E.g. with no PRIVACY_POLICY_VERSION feature the result is "1.0"; slaPolicyVersion follows
    // the same pattern with "2.0".
    return if (policyVersion.isEmpty()) kPrivacyPolicyDefaultVersion else policyVersion
  }

  fun slaPolicyVersion(): String {
    val slaVersion = evaluateAppFeatureString(kAcceptanceSLAVersion)
    return if (slaVersion.isEmpty()) kSLADefualtVersion else slaVersion
  }

  fun safeBooleanWithDefault(value: String, defaultValue: Boolean): Boolean {

    // Only a case-insensitive "true" gives true; any other non-empty text, such as "yes" or "1",
    // gives false, and an empty string gives the default.
    return if (!StringUtils.isEmpty(value)) value.toBoolean() else defaultValue
  }

  fun shouldTrackUsage(): Boolean {
    // Usage tracking is on when TRACK_USAGE is absent.
    return safeBooleanWithDefault(
      evaluateAppFeatureString(
        kTrackUsage
      ), true
    )
  }

  // Look up the app feature for non-renewable datasets by it's dataset code
  fun isNonRenewableDataset(datasetCode: String): Boolean {
    // Reads the in-memory map without the cache rebuild, so it returns false until app features
    // are loaded, and false when the feature is absent.
    return (appFeatures[kRenewalDisabledDatasetCodesFeatureKey] as List<String?>?)?.contains(datasetCode)
      ?: false
  }

  companion object : SingletonHolder<ServiceDataManager, Context>(::ServiceDataManager) {

    internal val TAG: String = ServiceDataManager::class.java.name

    var appFeatures: MutableMap<String, Any?> = HashMap()

    var userFeatures: Map<String, Any?> = HashMap()

    var authToken: Map<String, String> = HashMap()

    const val kAssetIdAppVersion = "app-version"
    const val kAssetIdAccountInfo = "account-info"
    const val kAssetIdUserInfo = "user-info"
    const val kAssetIdAppFeatures = "app-features"
    const val kAssetIdUserFeatures = "user-features"
    const val kAssetIdAuthToken = "auth-token"

    const val kAppTheme = "APP_THEME"
    const val kAppCurrent = "CURRENT"
    const val kAppStale = "STALE"
    const val kAppExpired = "EXPIRED"
    const val kAppExpiredAndDeleteData = "EXPIRED_DELETE_DATA"

    const val kDeveloperOptions = "DEVELOPERS_OPTIONS"

    const val kMediaUrl = "ONLINE_MEDIA_ROOT"
    const val kOnlineAutoCompleteCharLimit = "ONLINE_AUTOCOMPLETE_CHAR_LIMIT"

    const val kRenewalDisabledDatasetCodesFeatureKey = "RENEWAL_DISABLED_DATASET_CODES"
    const val kAcceptancePolicyVersion = "PRIVACY_POLICY_VERSION"
    const val kAcceptanceSLAVersion = "SLA_VERSION"

    const val kPrivacyPolicyDefaultVersion = "1.0"
    const val kSLADefualtVersion = "2.0"

    // Content delivery preferences, overrides
    const val CONTENT_UPDATE_INDICATOR_ENABLED = "CONTENT_UPDATE_INDICATOR_ENABLED"

    const val kTrackUsage = "TRACK_USAGE"
    const val kContentDelivery = "CONTENT_DELIVERY"
    const val kIAPContentDelivery = "CONTENT_DELIVERY_IAP"
    const val kUsageTargetUrl = "USAGE_TARGET_URL"
    const val kTopDatasets = "CONTENT_DELIVERY_PRIORITY_DATASETS"

    const val kContentDeliveryOverride = "CONTENT_DELIVERY_OVERRIDE"
    const val kContentDeliverySyncInterval = "CONTENT_DELIVERY_SYNC_INTERVAL_IN_SECONDS_OVERRIDE"

    const val LAST_SEEN_STALE_DIALOG = "TimeSeenStaleDialog"

    const val LATEST_CACHED_APP_VERSION = "cached_app_version"
    const val LATEST_CACHED_APP_FEATURES = "APP_FEATURES"
    const val LATEST_CACHED_USER_FEATURES = "USER_FEATURES"

    /**
     * Linear search over the reply's assets; the first asset whose id matches wins, and null means
     * either no reply or no such asset.
     */
    fun asset(assetInfo: AssetInfo?, assetId: String): Asset? {
      if (assetInfo != null) {
        for (asset in assetInfo.assets) {
          if (assetId == asset.assetKey.assetId) {
            return asset
          }
        }
      }
      return null
    }
  }
}
