/*
 * Reports app events and non-fatal errors to Firebase, and holds the shared event names and
 * parameter keys as constants. It uses two paths. Analytics events are built as Bundles, either
 * through logAnalyticsEvent with string-only values or by filling a Bundle directly. Crashlytics
 * reports are made with recordException plus custom keys. Most reports attach the shortened id
 * from getDeviceId, several attach the cached Couchbase channel data as USER_INFO, and
 * logGetDocumentRequestFailedEvent feeds both paths at once.
 */
package com.torretro.android.core.utils

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torretro.android.core.couchbase.session.CouchbaseSessionIDManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication

object FirebaseAnalyticsManager {
    /**
     * Private key, filled only in logModuleDownloadFailedEvent with the online state as "true" or
     * "false".
     */
    private const val CONNECTION_STATE = "is_device_online"
    const val REDOWNLOAD_DATA_TRIGGERED_EVENT = "redownload_data_triggered_event"
    const val DOCUMENT_INFO = "document_info"
    const val DEVICE_IS_ROOTED = "device_is_rooted"
    const val KIDNEY_DOSING_AUTH_FAILED = "kidney_dosing_auth_failed"

    const val ERROR_MESSAGE = "error_message"

    const val ERROR_CODE = "error_code"
    const val ERROR_DOMAIN = "error_domain"
    const val USER_INFO = "user_info"
    const val DEVICE_ID = "device_id"
    const val DOC_KEY = "doc_key"
    const val MFA_SHOWN_EVENT = "mfa_shown"
    const val MFA_FAILURE_EVENT = "mfa_failure"

    // Stale content
    const val STALE_CONTENT_FOUND = "stale_content_found"
    const val STALE_CONTENT_UPDATE_REQUESTED = "stale_content_update_requested"
    const val STALE_CONTENT_UPDATED = "stale_content_updated"
    const val STALE_CONTENT_UPDATE_FAILED = "stale_content_update_failed"

    // Errors
    const val COUCHBASE_REPLICATION_FAILED_EVENT = "couchbase_replication_failed"
    /**
     * These two are plain message texts, unlike the snake_case event and parameter keys around
     * them.
     */
    const val ERROR_DURING_REPLICATION = "Error during replication"
    const val ERROR_FETCHING_SESSION_ID = "Error fetching new couchbase session id"
    const val MEDIA_DOWNLOAD_FAILED_EVENT = "media_download_failed"
    const val MEDIA_PATH = "media_path"
    const val CHECK_FOR_UPDATE_FAILED_EVENT = "check_for_update_failed"

    // modules
    const val MODULES_DOWNLOAD_TIME = "download_time"
    const val MODULES_INFO = "modules_info"
    const val MODULES_DOWNLOAD_EVENT = "modules_download_event"



    // Shared Analytics event logger taking the event data as key/value pairs
    fun logAnalyticsEvent(event: String,  eventData: Map<String, String> ) {
        // Each map value goes in as a String parameter under its key. An empty map sends the event
        // with no parameters.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(LexiApplication.getApplication())
        val bundle = Bundle().apply {
            eventData.forEach { (key, value) -> putString(key, value)}

        }
        firebaseAnalytics.logEvent(event, bundle)
    }

//    MODULE DOWNLOADS

    fun logUpdateCheckSuccessEvent(docId: List<String>) {
        // The list is sent in its toString form, so a list of a and b becomes "[a, b]" under
        // DOC_KEY.
        val eventData = mapOf(DEVICE_ID to getDeviceId(), DOC_KEY to docId.toString())
        logAnalyticsEvent(STALE_CONTENT_FOUND, eventData)
    }

    fun logUpdateModuleAfterDownloadFailedEvent(errorMessage: String, modulesInfo: String, updateOnly: Boolean) {
        val crashlyticsInstance = FirebaseCrashlytics.getInstance()
        // The first and last key names here are literal strings, not shared constants. updateOnly
        // is kept as a boolean key.
        crashlyticsInstance.setCustomKey("Module update failed after download: ", errorMessage)
        crashlyticsInstance.setCustomKey(DEVICE_ID, getDeviceId())
        crashlyticsInstance.setCustomKey(MODULES_INFO, modulesInfo)
        crashlyticsInstance.setCustomKey("UPDATE_ONLY", updateOnly)
        crashlyticsInstance.recordException(Exception("FAILED_MODULE_UPDATE"))
    }

    //    FAILED AUTO COMPLETE FETCH
    fun reportFailedAutoCompleteError(errorMessage: String, errorCode: String) {
        val crashlyticsInstance = FirebaseCrashlytics.getInstance()
        //   set the autocomplete failure key with the error message
        crashlyticsInstance.setCustomKey("Autocomplete fetch failed: ", errorMessage)
        // set errorCode key with errorCode
        crashlyticsInstance.setCustomKey("errorCode", errorCode)
        // report the exception
        crashlyticsInstance.recordException(Exception("AUTO_COMPLETE_FAILED"))
    }
    // GET INSTITUTION

    fun logGetInstitutionFailedEvent(errorMessage: String) {
        val crashlyticsInstance = FirebaseCrashlytics.getInstance()
        // Only the error message key is set here, and no device id is attached.
        crashlyticsInstance.setCustomKey("Get institution error message ", errorMessage)
        crashlyticsInstance.recordException(Exception("FAILED_GET_INSTITUTION"))
    }




// Kidney Dosing
    fun logKidneyDosingAuthFailedEvent(errorMessage: String) {
        val crashlyticsInstance = FirebaseCrashlytics.getInstance()
        crashlyticsInstance.setCustomKey("Kidney Dosing Auth Failed ", errorMessage)
        crashlyticsInstance.setCustomKey(DEVICE_ID, getDeviceId())
        // The recorded exception's message is the KIDNEY_DOSING_AUTH_FAILED constant, and the
        // error text goes only into the custom key.
        crashlyticsInstance.recordException(Exception(KIDNEY_DOSING_AUTH_FAILED))
    }
//  AUTO UPDATER

    fun logGetDocumentRequestFailedEvent(docId: String, error: String?) {
        val crashlyticsInstance = FirebaseCrashlytics.getInstance()
        // A null error appears as the text null in the message. After the exception is recorded,
        // setDefaultKeys adds the device id and error message, and then the document key and
        // channel data are set. The same failure is also sent as a STALE_CONTENT_UPDATE_FAILED
        // Analytics event carrying the device id and document key.
        crashlyticsInstance.recordException(
            Exception("Error fetching document by id: $error")
        )
        setDefaultKeys(error)
        crashlyticsInstance.setCustomKey(DOC_KEY, docId)
        crashlyticsInstance.setCustomKey(
            USER_INFO,
            CouchbaseSessionIDManager.cachedCouchbaseDatasetChannelData.toString()
        )
        val eventData = mapOf(DEVICE_ID to getDeviceId(), DOC_KEY to docId)
        logAnalyticsEvent(STALE_CONTENT_UPDATE_FAILED, eventData);
    }

    fun logCheckForDocUpdateFailedEvent(docId: String, error: String?) {
        // Unlike the get-document report, this one sets no device id and sends no Analytics event.
        var message =
            "Error checking for document update by doc id: $error"
        val crashlyticsInstance = FirebaseCrashlytics.getInstance()
        crashlyticsInstance.recordException(Exception(message));
        crashlyticsInstance.setCustomKey(DOC_KEY, docId);
        crashlyticsInstance.setCustomKey(
            USER_INFO,
            CouchbaseSessionIDManager.cachedCouchbaseDatasetChannelData.toString()
        );
    }

    fun logProdListRequestFailure(
        context: Context,
        error: String?,
        errorCode: Int
    ) {
        val message = "Error fetching prod list: $error"
        val crashlyticsInstance = FirebaseCrashlytics.getInstance()
        crashlyticsInstance.recordException(Exception(message))
        crashlyticsInstance.setCustomKey(DEVICE_ID, getDeviceId())
        // The code is stored as an integer key, not converted to text as in
        // logMsalSilentAuthFailed.
        crashlyticsInstance.setCustomKey(ERROR_CODE, errorCode)
        crashlyticsInstance.setCustomKey(
            USER_INFO,
            CouchbaseSessionIDManager.cachedCouchbaseDatasetChannelData.toString()
        )
    }


    /*********************************************
     * Microsoft Authentication
     */
    fun logMsalSilentAuthFailed(context: Context, error: String?, errorCode: String?) {
        val crashlyticsInstance = FirebaseCrashlytics.getInstance()
        crashlyticsInstance.recordException(Exception("MSAL error during silent authentication: $error - "));
        crashlyticsInstance.setCustomKey(DEVICE_ID, getDeviceId())
        // toString on a null code stores the text null rather than skipping the key.
        crashlyticsInstance.setCustomKey(ERROR_CODE, errorCode.toString())
    }

    /*********************************************
     * Debugging utilities
     */

    //Firebase logging events
    fun logModuleDownloadFailedEvent(event:String, errorMessage: String, errorCode: Int = 0) {
        var firebaseAnalytics = FirebaseAnalytics.getInstance(LexiApplication.getApplication())
        // The event name comes from the caller. errorCode is put as an Int that defaults to 0,
        // unlike the string-only values of logAnalyticsEvent.
        val bundle = Bundle().apply {
            putString(DEVICE_ID, getDeviceId())
            putString(ERROR_MESSAGE, errorMessage)
            putInt(ERROR_CODE, errorCode)
            putString(CONNECTION_STATE, LexiApplication.isOnline().toString())
        }
        firebaseAnalytics.logEvent(event, bundle)
    }

    fun logRedownloadDataTriggeredEvent(documentInfo: String?, errorMessage: String?) {
        var firebaseAnalytics = FirebaseAnalytics.getInstance(LexiApplication.getApplication())
        // Null arguments are put into the Bundle as null values. USER_INFO holds the cached
        // Couchbase channel data as text.
        val bundle = Bundle().apply {
            putString(DEVICE_ID, getDeviceId())
            putString(ERROR_MESSAGE, errorMessage)
            putString(DOCUMENT_INFO, documentInfo)
            putString(
                USER_INFO,
                CouchbaseSessionIDManager.cachedCouchbaseDatasetChannelData.toString()
            )
        }
        firebaseAnalytics.logEvent(REDOWNLOAD_DATA_TRIGGERED_EVENT, bundle)
    }

//    NETWORK ERROR

    fun logNetworkError(e: Exception) {
        val crashlyticsInstance = FirebaseCrashlytics.getInstance()
        // A fixed-message exception is recorded instead of e. The message of e is kept only as a
        // key, stored as an empty string when it is null.
        crashlyticsInstance.recordException(Exception("Network Error Dialog Shown"))
        crashlyticsInstance.setCustomKey(DEVICE_ID, getDeviceId())
        crashlyticsInstance.setCustomKey(
            ERROR_MESSAGE,
            if (e.message != null) e.message.toString() else ""
        )
    }
    // MODULES
    fun logModulesDownloadTime( time : Long) {
        var firebaseAnalytics = FirebaseAnalytics.getInstance(LexiApplication.getApplication())
        val bundle = Bundle().apply {
            putString(DEVICE_ID, getDeviceId())
            // The time is sent as a Long parameter exactly as passed, with no unit conversion
            // here.
            putLong(MODULES_DOWNLOAD_TIME, time)

        }
        firebaseAnalytics.logEvent(MODULES_DOWNLOAD_EVENT, bundle)
    }


    fun logMediaDownloadFailedEvent(path: String, body: String?) {
        var firebaseAnalytics = FirebaseAnalytics.getInstance(LexiApplication.getApplication())
        val bundle = Bundle().apply {
            putString(DEVICE_ID, getDeviceId())
            // body goes under ERROR_MESSAGE alongside the path and may be null.
            putString(MEDIA_PATH, path)
            putString(ERROR_MESSAGE, body)
        }
        firebaseAnalytics.logEvent(MEDIA_DOWNLOAD_FAILED_EVENT, bundle)
    }

    /*********************************************
     * Security

     */
    fun reportDeviceIsRooted() {
        val exception = Exception(DEVICE_IS_ROOTED)
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    fun setDefaultKeys(errorMessage: String?) {
        // Both keys are set in a single setCustomKeys call. A null errorMessage is stored as the
        // text null.
        val crashlyticsKeys = CustomKeysAndValues.Builder()
            .putString(DEVICE_ID, getDeviceId())
            .putString(ERROR_MESSAGE, errorMessage.toString())
            .build()
        FirebaseCrashlytics.getInstance().setCustomKeys(crashlyticsKeys);
    }


    /*********************************************
     * Usage Events
     */
    fun logUploadingUsageEventError(errorMessage:String) {
        val crashlyticsInstance = FirebaseCrashlytics.getInstance()
        // Only the message is reported, wrapped in a RuntimeException with the "Usage event push:
        // " prefix, and no custom keys are set.
        crashlyticsInstance.recordException(RuntimeException("Usage event push: $errorMessage"))
    }

    /*********************************************
     * MFA
     */

    fun logMfaShownEvent(result: String) {
        // A single "result" entry is sent through logAnalyticsEvent.
        val mfaShownEventData = linkedMapOf("result" to result )
        logAnalyticsEvent(MFA_SHOWN_EVENT, mfaShownEventData)
    }

    fun logMfaFailureEvent(
        stage: String,
        throwable: Throwable? = null,
        httpStatusCode: Int? = null
    ) {
        // Only stage is always present, and the other entries are added when their arguments are
        // non-null. For example, stage "verify", an IOException with no message and status 401
        // give stage=verify, error_type=IOException, error_message=Unknown error and
        // http_status_code=401.
        val eventData = mutableMapOf(
            "stage" to stage,
        )

        throwable?.let {
            eventData["error_type"] = it::class.java.simpleName
            eventData["error_message"] = it.message ?: "Unknown error"
        }

        httpStatusCode?.let {
            eventData["http_status_code"] = it.toString()
        }

        logAnalyticsEvent(MFA_FAILURE_EVENT, eventData)
    }

    fun getDeviceId(): String {
        // Reads the stored keychain id through SharedPreferencesManager. An empty value gives an
        // empty string, and otherwise "abcdefghij" would give "cdefgh".
        val spm = SharedPreferencesManager.getInstance(LexiApplication.getApplication())
        val deviceIdKeychain = spm.getDeviceIdKeychain()
        //return deviceid characters 2 to 7
        return if (deviceIdKeychain.length > 0) {
            deviceIdKeychain.substring(2, 8)
        } else ""

    }
}
