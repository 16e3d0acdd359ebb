/*
 * Requests the product list from the edge service and turns the HTTP status into stored state,
 * dialogs or exceptions. Both public entry points block the calling thread while the request runs
 * on the IO dispatcher, then send the response through handleResponse. A 200 saves applications,
 * email, user name, registered databases and per-code dataset ids. A 300 opens an entitlement
 * picker that re-requests with the chosen entitlement, 401 and 403 clear registration or refresh
 * the SSO token, and 5xx shows a failure dialog. parsedDatabases and ProdListRequestHandler's
 * retrying flag decide what finishProdListFlow caches after each response.
 */
package com.torretro.android.core.couchbase.usecase

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torretro.android.core.R
import com.torretro.android.core.SyncingProductListException
import com.torretro.android.core.auth.msal.SilentAuthenticationCallback
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.exceptions.DeviceNotRegisteredException
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.AuthCodeData
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.network.general.utils.ProdListRequestHandler
import com.torretro.android.core.service.edge.LexiMobileEdgeService
import com.torretro.android.core.usage.LexiUsageEvents
import com.torretro.android.core.utils.DialogUtils
import com.torretro.android.core.utils.Entitlement
import com.torretro.android.core.utils.FirebaseAnalyticsManager
import com.torretro.android.core.utils.ProdListResponse
import com.torretro.android.core.utils.parseProdListResponse
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response
import java.util.HashMap
import java.util.Locale

class GetProdlistUseCaseImpl(
    private val accountManager: AccountManager,
    private val lexiMobileEdgeService: LexiMobileEdgeService,
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val context: Context,
    private val application: LexiApplication,
) : GetProdlistUseCase {

    /**
     * Only saveProdlistData sets this, on a 200. It keeps the map from the last success, so
     * finishProdListFlow can re-cache older keys after a later failed response.
     */
    private var parsedDatabases: Map<String, List<AuthCodeData>>? = null

    override operator fun invoke(onComplete: ((Boolean) -> Unit)?) {
        // runBlocking holds the caller's thread until the request and all handling finish,
        // including any exception that handleResponse throws, which surfaces here to the caller.
        runBlocking {
            withContext(Dispatchers.IO) {
                val resp = lexiMobileEdgeService.getProdList()
                Log.d("tst", "getprodlist: ${resp.code()}, body: $resp")
                handleResponse(resp, onComplete)
            }
        }
    }

    /**
     * Same blocking flow as invoke, but the request names one entitlement. The multi-sku selection
     * uses this so the server returns that entitlement's data instead of another 300.
     */
    override fun invokeWithEntitlement(entitlement: String, onComplete: ((Boolean) -> Unit)?) {
        runBlocking {
            withContext(Dispatchers.IO) {
                val resp = lexiMobileEdgeService.getProdList(entitlement)
                handleResponse(resp, onComplete)
            }
        }
    }

    private fun handleResponse(resp: Response<ProdListResponse>, onComplete: ((Boolean) -> Unit)?) {
        try {
            // Exact codes are matched before the range check. For example, 404 matches none of
            // them and reaches the throwing else branch, while 503 goes to handle5xxErrors.
            when {
                resp.code() == 200 -> { // HAPPY PATH
                    handleSuccess(resp.body())
                }

                resp.code() == 300 -> { // Multi-sku.
                    displaySelectEntitlementDialog(resp.errorBody(), onComplete)
                }

                resp.code() == 403 -> { // user is unauthorized
                    handleUnAuthorized(resp)
                }

                resp.code() == 401 -> { // user is unauthenticated
                    handleUnauthenticated(resp)
                }

                resp.code() >= 500 -> { // general server errors
                    handle5xxErrors(resp)
                }

                else -> {
                    val msg = String.format(
                        Locale.US,
                        "Server response is a %d.  Don't know how to handle it.",
                        resp.code()
                    )
                    // The exception leaves handleResponse only after the finally block below has
                    // run finishProdListFlow and the callback.
                    throw SyncingProductListException(msg)
                }
            }
        } finally {
            // A 300 skips this because its dialog finishes later through invokeWithEntitlement,
            // whose own handleResponse runs this block. Every other code, 200 included, ends with
            // onComplete(false). The only true comes from the wrapper built in selectEntitlement.
            if (resp.code() != 300) { // multi sku is handled separately
                finishProdListFlow()
                onComplete?.invoke(false)
            }
        }
    }

    /**
     * When we get a 300 response from the prodlist endpoint, this signifies a multi-sku situation.
     * Show the dialog that allows the user to select which entitlement they want to log into, then call the
     * prodlist endpoint with the entitlement they select.
     */
    private fun displaySelectEntitlementDialog(
        errorBody: ResponseBody?,
        onComplete: ((Boolean) -> Unit)?
    ) {
        val gson = Gson()
        val currentEntitlementDisplayName = sharedPreferencesManager.getCurrentEntitlementDisplayName()
        // For a 300 the error body carries a JSON array of entitlements. A ResponseBody's string()
        // consumes the stream, so it is read only once here.
        val data = gson.fromJson<List<Entitlement>>(
            errorBody?.string(),
            object : TypeToken<List<Entitlement>>() {}.type
        )

        val entitlementNames = data.map { it.displayName }.toMutableList()
        // The dialog must run on the main thread. Launching it lets this method return at once.
        // With no current activity no dialog appears and onComplete is never called.
        GlobalScope.launch(Dispatchers.Main) {
            application.currentActivityReference.get()?.let { currentActivity ->
                DialogUtils.showFormattedDialogWithSpinner(
                    currentActivity,
                    false,
                    entitlementNames,
                    currentEntitlementDisplayName
                ) { i: Int ->
                    GlobalScope.launch(Dispatchers.IO) {
                        try {
                            selectEntitlement(data, i, currentActivity, onComplete)
                        } catch (e: Exception) {
                            Log.e("GetProdlistUseCase", "Entitlement selection failed", e)
                        }
                    }
                }
            }
        }
    }

    /**
     * Once the user has made their selection in the Select Entitlement dialog, record the
     * content change, then call the prodlist endpoint with the user's entitlement selection.
     */
    private fun selectEntitlement(
        data: List<Entitlement>,
        i: Int,
        currentActivity: Activity,
        onComplete: ((Boolean) -> Unit)?
    ) {
        // if there is only one entitlement, use it regardless of the selected position
        if (data.size == 1) {
            // With one entitlement the clicked index is ignored: i = 2 with a single item still
            // picks data[0].
            val ent: Entitlement = data[0]
            sendUsage(currentActivity, ent.entitlement)
            // The nested handleResponse calls this lambda with false, but the lambda ignores its
            // argument and reports true to the original callback.
            invokeWithEntitlement(ent.entitlement) {
                onComplete?.invoke(true)
            }
        } else { // multiple entitlements. Get the one that the user clicked on
            val ent = data[i]
            sendUsage(currentActivity, ent.entitlement)
            invokeWithEntitlement(ent.entitlement) {
                onComplete?.invoke(true)
            }
        }
    }

    /**
     * Usage is logged only when ssoChangeContent returns an event. The usage manager comes from
     * the activity's application cast to LexiApplication, not from the injected application.
     */
    fun sendUsage(context: Activity, entitlement: String) {
        val usage = LexiUsageEvents.ssoChangeContent(context, entitlement)
        usage?.let {
            val application = context.application as LexiApplication
            application.lexiUsageManager.logUsage(it)
        }
    }

    private fun handleSuccess(response: ProdListResponse?) {
        // A 200 with no parsed body counts as a failure and propagates through handleResponse's
        // finally.
        if (response == null) {
            throw SyncingProductListException("Server response is a 200, but not in a format we support.")
        }
        // The retry flag is cleared before the finally runs finishProdListFlow. A successful
        // retried request therefore still caches modules and checks expiration.
        ProdListRequestHandler.setIsRetryingCurrently(false)
        sharedPreferencesManager.setProdlistIsStale(false)
        saveProdlistData(response)
        sharedPreferencesManager.prodlistError = ""
        ProdListRequestHandler.saveRequestSucceeded()
    }

    private fun handleUnAuthorized(response: Response<ProdListResponse>) {
        // A 403 drops registration, empties the registered product list and marks the prodlist
        // stale before choosing between the throw and the dialog.
        sharedPreferencesManager.registrationCompleted = false
        accountManager.updateRegisteredProductList(HashMap())
        sharedPreferencesManager.setProdlistIsStale(true)
        if (!sharedPreferencesManager.isSsoUser) {
            throw DeviceNotRegisteredException("Device ${sharedPreferencesManager.getDeviceIdKeychain()} is not registered.")
        } else {
            // user is SSO, show the access denied dialog
            FirebaseAnalyticsManager.logProdListRequestFailure(
                context,
                response.raw().toString(),
                response.code()
            )
            // The dialog appears only if an activity is current. Otherwise the SSO 403 leaves just
            // the analytics event and the cleared state.
            application.currentActivityReference.get()?.let {
                DialogUtils.accountAccessDeniedDialog(it)
            }
        }
    }

    /**
     * Takes the prod list response and stores values from it as flat data in SharedPreferences
     * and the account manager.
     */
    private fun saveProdlistData(
        response: ProdListResponse
    ) {
        val applications = response.applications
        // The applications are stored as a JSON string, or null when the response has none.
        sharedPreferencesManager.applications =
            applications?.let { Gson().toJson(applications) }
        val databases = parseProdListResponse(
            response = response,
            sharedPrefs = sharedPreferencesManager
        )

        // Only non-IAP customers get the stored email overwritten. A missing email is stored as an
        // empty string.
        if (!sharedPreferencesManager.isIAPCustomer()) {
            sharedPreferencesManager.email = response.email ?: ""
        }
        if (sharedPreferencesManager.isSsoUser) {
            // SSO users record success here, and handleSuccess records it again after saving.
            ProdListRequestHandler.saveRequestSucceeded()
        }
        sharedPreferencesManager.userName = response.name
        accountManager.updateRegisteredProductList(databases)

        parsedDatabases = databases
        // Only the "library" entry's items map code to dataset id. IAP customers also get the
        // IAP-specific mapping for each item.
        val codes = databases?.get("library")
        codes?.forEach { data ->
            sharedPreferencesManager.setDatasetIdForCode(data.code, data.id)
            if (sharedPreferencesManager.isIAPCustomer()) {
                sharedPreferencesManager.setDatasetIdForIapCode(data.code, data.id)
            }
        }
        sharedPreferencesManager.autoRenewal = response.autoRenewal
    }

    private fun handle5xxErrors(resp: Response<ProdListResponse>) {
        FirebaseAnalyticsManager.logProdListRequestFailure(
            context,
            resp.raw().toString(),
            resp.code()
        )
        application.currentActivityReference.get()?.let {
            DialogUtils.showProdListFailureDialog(
                it,
                context.getString(R.string.internal_server_error)
            )
        }
    }

    private fun finishProdListFlow() {
        // While a 401 retry is in flight the flag is still true, because invoke runs before
        // onSuccess's finally. The retried response therefore skips this unless it was a 200,
        // which clears the flag first.
        if (!ProdListRequestHandler.isRetryingCurrently()) {
            // Skip while a prodlist retry is in progress.
            parsedDatabases?.let { databases ->
                val list = mutableListOf<String>()
                // The cached module list is the database map's keys, so a map with "library" and
                // one other key yields two entries.
                databases.keys.forEach { key -> list.add(key) }
                sharedPreferencesManager.cachedModuleList = list
            }
            // The expiration check uses SharedPreferencesManager.getInstance(context) rather than
            // the injected instance.
            application.currentActivityReference?.get()?.let { activityReference ->
                DialogUtils.showExpirationWarningIfNeeded(
                    activityReference,
                    accountManager,
                    SharedPreferencesManager.getInstance(context)
                )
            }
        }
    }

    /**
     * Handles a 401 from the prodlist request: SSO users get a silent token refresh and a retry
     * (or a logout), other users are treated as not registered.
     */
    private fun handleUnauthenticated(resp: Response<ProdListResponse>) {
        if (sharedPreferencesManager.isSsoUser) {
            // A retry needs both ProdListRequestHandler's permission and connectivity. Otherwise
            // SSO users are logged out after the failure is recorded.
            if (ProdListRequestHandler.shouldRetryProdListRequest() && LexiApplication.isOnline()) {
                // The flag is set before the refresh so this response's finishProdListFlow skips
                // caching while the token refresh and retry are pending.
                ProdListRequestHandler.setIsRetryingCurrently(true)
                application.msalAuthenticationManager.updateTokenSilently(object :
                    SilentAuthenticationCallback(application.msalAuthenticationManager) {
                    override fun onSuccess(authenticationResult: IAuthenticationResult?) {
                        super.onSuccess(authenticationResult)
                        try {
                            // The retry passes an empty callback. The original caller already
                            // received false from the first response's finally.
                            invoke { }
                        } finally {
                            // The flag is cleared even when the retried request throws, so later
                            // responses are not treated as retries.
                            ProdListRequestHandler.setIsRetryingCurrently(false)
                        }
                    }

                    override fun onError(exception: MsalException?) {
                        super.onError(exception)
                        ProdListRequestHandler.setIsRetryingCurrently(false)
                        application.msalAuthenticationManager.logout(true)
                    }
                })
            } else {
                FirebaseAnalyticsManager.logProdListRequestFailure(
                    context,
                    resp.raw().toString(),
                    401
                )
                application.msalAuthenticationManager.logout(true)
            }
        } else {
            // Non-SSO users get the response message, code and raw response joined by spaces as
            // the stored error, then lose their registered products.
            sharedPreferencesManager.prodlistError =
                resp.message() + " " + resp.code() + " " + resp.raw()
            accountManager.updateRegisteredProductList(HashMap())
            throw DeviceNotRegisteredException("Device ${sharedPreferencesManager.getDeviceIdKeychain()} is not registered.")
        }
    }
}
