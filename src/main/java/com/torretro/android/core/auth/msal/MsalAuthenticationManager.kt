/*
 * Wraps an MSAL multiple-account client so the app can sign in, refresh tokens, edit the profile
 * and sign out. setupMSAL must run first: it fills the shared query-parameter list and starts
 * creating the client, and until onCreated stores that client, every call that goes through
 * accountApp does nothing. The signed-in account is looked up on each use from the SSO id kept in
 * SharedPreferencesManager. Interactive and silent requests are built from the authority, scopes
 * and extra parameters held in msalConfigs, which resetDomain rewrites. Logout removes the
 * account, then clears cookies and stored user data before navigating.
 */
package com.torretro.android.core.auth.msal

import android.app.Activity
import android.content.Context
import android.webkit.CookieManager
import android.widget.Toast
import com.torretro.android.core.R
import com.torretro.android.core.auth.msal.model.MsalSilentCallData
import com.torretro.android.core.auth.msal.model.SilentCallStatus
import com.torretro.android.core.domain.usecase.GetAccountInfoFromEdgeServiceUseCaseImpl
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.managers.TokenEncryptionManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.EdgeServiceAPIClient
import com.microsoft.identity.client.AcquireTokenParameters
import com.microsoft.identity.client.AcquireTokenSilentParameters
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.Prompt
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MsalAuthenticationManager(val context: Context, val sharedPreferencesManager: SharedPreferencesManager) : MsalAuthentication {
    /**
     * Holds the authority, scopes and a mutable list of extra query parameters; every request
     * builder below reads that list, so changes made by setupMSAL or resetDomain affect all later
     * requests.
     */
    private val msalConfigs: MsalConfigs = MsalConfigs(context)
    /**
     * Null until the asynchronous creation in setupMSAL succeeds, and it stays null if creation
     * fails, so each safe call on it is skipped or yields null.
     */
    private var accountApp: IMultipleAccountPublicClientApplication? = null

    /**
     * Read from preferences on every access rather than cached, so a changed SSO id is picked up
     * by the next currentAccount call.
     */
    private val currentAccountId: String?
        get() = sharedPreferencesManager.ssoId

    /**
     * Fallback used by updateTokenSilently when the caller passes a null callback.
     */
    private val defaultSilentAuthCallback: SilentAuthenticationCallback = object : SilentAuthenticationCallback(this) {}

    /**
     * Receives the outcome of openEditProfile's interactive request; on success the new access
     * token is stored through TokenEncryptionManager and the account info is fetched again.
     */
    private val editProfileCallback: AuthenticationCallback = object : AuthenticationCallback {
        override fun onSuccess(authenticationResult: IAuthenticationResult?) {
            logMsalMessage("edit profile SUCCESS")

            authenticationResult?.let {
                // A result without an access token leaves the previously saved token in place.
                if (it.accessToken != null) {
                    TokenEncryptionManager.saveToken(context, it.accessToken)
                }
            }

            // This runs on an IO coroutine, so the toast below does not wait for it.
            updateAccountInfoForUsageEvents()
            Toast.makeText(context, "User profile successfully updated", Toast.LENGTH_LONG).show()
        }

        // A null exception gives a null errorCode, which differs from access_denied, so it is
        // reported as a failure.
        override fun onError(exception: MsalException?) {
            // The user backing out of the profile screen is not reported as a failure
            if (exception?.errorCode != "access_denied") {
                Toast.makeText(context, context.getString(R.string.something_went_wrong_try_later), Toast.LENGTH_LONG).show()
                logMsalMessage("edit profile FAILED with error: $exception")
            }
        }

        // Cancelling shows no toast and changes no stored state.
        override fun onCancel() {
            logMsalMessage("edit profile CANCELED")
        }
    }

    /**
     * Must be called before signIn or any token call; creation finishes later in the listener, so
     * calls made before onCreated find accountApp null and do nothing.
     */
    fun setupMSAL() {
        // Appends to the shared list and keeps any entries already in it.
        msalConfigs.extraQueryParameters.addAll(listOf(msalConfigs.deviceIdEntry, msalConfigs.domainHintEntry))

        PublicClientApplication.createMultipleAccountPublicClientApplication(context, R.raw.msal_configs, object : IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
            override fun onCreated(application: IMultipleAccountPublicClientApplication?) {
                logMsalMessage("MSAL initialized")
                accountApp = application
            }

            override fun onError(exception: MsalException?) {
                logMsalMessage("MSAL setup error:${exception?.message}")
            }
        })
    }

    /**
     * Saves the new hint first, because the domain_hint entry built below reads it back from
     * preferences.
     */
    fun resetDomain(domainHint: String, userName: String = "") {
        sharedPreferencesManager.domainHint = domainHint

        // Clearing also drops the entries added by setupMSAL, so afterwards the list holds only
        // device id, domain hint and login hint, in that order.
        msalConfigs.extraQueryParameters.clear()
        // The login_hint entry is always added, including when the default userName is used.
        val loginHintEntry = object : Map.Entry<String, String> {
            override val key: String = "login_hint"
            override val value: String = userName
        }
        val domainHintEntry = object : Map.Entry<String, String> {
            override val key: String = "domain_hint"
            override val value: String = sharedPreferencesManager.domainHint
        }
        msalConfigs.extraQueryParameters.addAll(listOf(msalConfigs.deviceIdEntry, domainHintEntry, loginHintEntry))
    }

    /**
     * Requests with Prompt.LOGIN and names no account; the result reaches authCallback, and
     * nothing happens while the client is not yet created.
     */
    override fun signIn(activity: Activity, authCallback: AuthenticationCallback) {
        accountApp?.let { it.acquireToken(createSignInParams(activity, authCallback)) }
    }

    /**
     * Interactive token request for the account that is already signed in, under the current
     * authority and query parameters.
     */
    fun acquireToken(activity: Activity, authCallback: AuthenticationCallback) {
        // The account passed to forAccount comes from currentAccount and may be null.
        accountApp?.acquireToken(AcquireTokenParameters.Builder().fromAuthority(msalConfigs.authority).startAuthorizationFromActivity(activity).withScopes(msalConfigs.scopes).withAuthorizationQueryStringParameters(msalConfigs.extraQueryParameters).forAccount(currentAccount()).withCallback(authCallback).build())
    }

    /**
     * Blocking silent request, so it must run off the main thread. It returns null when there is
     * no account, when the device is offline or on any exception. Only the success and exception
     * paths record MsalSilentCallData; the other early returns leave the last record unchanged.
     */
    fun getAccessTokenSilently(): IAuthenticationResult? {
        try {
            if (currentAccount() == null) {
                logMsalMessage("MSAL account is null")
                return null
            }

            if (!LexiApplication.isOnline()) return null
            // The overload used here passes forceRefresh as false.
            val result = accountApp?.let { it.acquireTokenSilent(createSilentTokenParams()) }
            // Stores the expiry date's string form together with SUCCESS.
            sharedPreferencesManager.saveMsalSilentCallData(MsalSilentCallData(SilentCallStatus.SUCCESS, accessTokenExpiration = result?.expiresOn.toString()))
            return result

        } catch (e: Exception) {

            // An exception that is not an MsalException is still recorded as FAILURE, but with a
            // null error.
            val msalException = e as? MsalException

            sharedPreferencesManager.saveMsalSilentCallData(MsalSilentCallData(SilentCallStatus.FAILURE, error = msalException))

            e.message?.let { logMsalMessage(it) }
        }

        return null
    }


    /**
     * Asynchronous counterpart of getAccessTokenSilently: the result goes to authCallback, or to
     * defaultSilentAuthCallback when it is null, and nothing is saved to preferences here.
     */
    override fun updateTokenSilently(authCallback: AuthenticationCallback?) {
        // Any exception thrown inside the coroutine is handed to this handler and passed to
        // logMsalMessage.
        val handler = CoroutineExceptionHandler { _, exception ->
            exception.message?.let { logMsalMessage(it) }
        }

        GlobalScope.launch (handler) {
            // Without an account, the user is sent to the login screen with
            // MSAL_REQUIRES_INTERACTIVE_SIGN_IN and no refresh is attempted.
            if(currentAccount() == null) {
                logMsalMessage("MSAL account is null")
                NavigationManager.goToLoginWithError(context, MSAL_REQUIRES_INTERACTIVE_SIGN_IN)
                return@launch
            }

            accountApp?.let { it.acquireTokenSilentAsync(createSilentTokenParams(authCallback ?: defaultSilentAuthCallback)) }
        }
    }

    /**
     * Starts the edit-profile flow under editProfileAuthority; scrollToTop is sent as the
     * scroll_to_profile query value, and editProfileCallback handles the outcome.
     */
    fun openEditProfile(activity: Activity, scrollToTop: Boolean) {
        val handler = CoroutineExceptionHandler { _, exception ->
            exception.message?.let { logMsalMessage(it) }
        }

        GlobalScope.launch (handler) {
            if(currentAccount() == null) {
                logMsalMessage("MSAL account is null")
                NavigationManager.goToLoginWithError(context, MSAL_REQUIRES_INTERACTIVE_SIGN_IN)
                return@launch
            }

            accountApp?.acquireToken(createEditProfileTokenParams(editProfileCallback, activity, scrollToTop))
        }
    }

    /**
     * Asks the client on each call, so it returns null before setupMSAL has finished.
     */
    override fun currentAccount(): IAccount? {
        return accountApp?.getAccount(currentAccountId.toString())
    }

    /**
     * Both removal outcomes end the same way: clearing the cache and navigating run on the main
     * thread whether or not MSAL removed the account.
     */
    override fun logout(withError: Boolean?) {
        GlobalScope.launch {
            accountApp?.removeAccount(currentAccount(), object : IMultipleAccountPublicClientApplication.RemoveAccountCallback {
                override fun onRemoved() {
                    GlobalScope.launch(Dispatchers.Main) { clearCacheAndFinishLogout(withError) }
                }

                override fun onError(exception: MsalException) {
                    GlobalScope.launch(Dispatchers.Main) { clearCacheAndFinishLogout(withError) }
                    logMsalMessage("MSAL logout FAILED: $exception")
                }
            })
        }
    }

    /**
     * Cookie removal is asynchronous, and the preference cleanup and navigation run in its
     * completion callback, so they happen only after it completes. withError true opens the login
     * screen with the occasional-logout message, while false or null restarts the app. With
     * navigate false, the stored data is cleared and the app stays where it is.
     */
    fun clearCacheAndFinishLogout(withError: Boolean?, navigate: Boolean = true) {
        CookieManager.getInstance().removeAllCookies { _ ->
            sharedPreferencesManager.logoutSsoUser()
            sharedPreferencesManager.clearUserInfo()
            sharedPreferencesManager.setOfflineExpiration(null)

            logMsalMessage("MSAL logout SUCCESS")

            if (navigate) {
                if (withError == true) {
                    val message =
                        context.resources.getString(com.torretro.android.core.R.string.occassional_log_out)
                    NavigationManager.goToLoginWithError(context, message)
                } else {
                    NavigationManager.restartApp(context)
                }
            }
        }
    }

    /**
     * Fire and forget: the caller gets no result and no signal when the edge-service call
     * completes.
     */
    fun updateAccountInfoForUsageEvents() {
        GlobalScope.launch(Dispatchers.IO) {
            val edgeService = EdgeServiceAPIClient.getClient(LexiApplication.getApplication()).lexiMobileEdgeService
            val usecase = GetAccountInfoFromEdgeServiceUseCaseImpl(edgeService, sharedPreferencesManager)
            usecase.invoke()
        }
    }

    /**
     * Compares the stored expiry in milliseconds with the current time. For example, an expiry of
     * 1000 checked at 1500 logs the user out with the error message, and an expiry equal to the
     * current time does too.
     */
    fun expirationCheckInOfflineMode() {
        if (sharedPreferencesManager.getSSOOfflineExpiration() <= System.currentTimeMillis()) clearCacheAndFinishLogout(true)
    }

    private fun createSignInParams(activity: Activity, authCallback: AuthenticationCallback): AcquireTokenParameters {
        return AcquireTokenParameters.Builder().fromAuthority(msalConfigs.authority).startAuthorizationFromActivity(activity).withScopes(msalConfigs.scopes).withAuthorizationQueryStringParameters(msalConfigs.extraQueryParameters).withPrompt(Prompt.LOGIN).withCallback(authCallback).build()
    }

    /**
     * Overload for the asynchronous refresh; the callback is cast to MSAL's
     * SilentAuthenticationCallback before being attached.
     */
    private fun createSilentTokenParams(authCallback: AuthenticationCallback): AcquireTokenSilentParameters =
            AcquireTokenSilentParameters.Builder().fromAuthority(msalConfigs.authority).withScopes(msalConfigs.scopes).withCallback(authCallback as com.microsoft.identity.client.SilentAuthenticationCallback).forAccount(currentAccount()).build()

    private fun createEditProfileTokenParams(authCallback: AuthenticationCallback,
                                             activity: Activity,
                                             scrollToTop: Boolean): AcquireTokenParameters =
            AcquireTokenParameters.Builder().fromAuthority(msalConfigs.editProfileAuthority)
                    .withScopes(msalConfigs.scopes)
                    .withCallback(authCallback)
                    .withAuthorizationQueryStringParameters(createProfileExtraParameters(scrollToTop))
                    .startAuthorizationFromActivity(activity)
                    .forAccount(currentAccount()).build()

    /**
     * Copies the shared list before adding scroll_to_profile, so that parameter does not appear in
     * later sign-in or silent requests.
     */
    private fun createProfileExtraParameters(scrollToTop: Boolean): List<Map.Entry<String, String>> {
        val scrollToTopParameter = object : Map.Entry<String, String> {
            override val key: String = "scroll_to_profile"
            override val value: String = scrollToTop.toString()
        }
        return mutableListOf<Map.Entry<String, String>>().apply {
            addAll(msalConfigs.extraQueryParameters)
            add(scrollToTopParameter)
        }
    }

    /**
     * Overload without a callback, used by the blocking call in getAccessTokenSilently.
     */
    private fun createSilentTokenParams(forceRefresh: Boolean = false): AcquireTokenSilentParameters {
        return AcquireTokenSilentParameters.Builder().fromAuthority(msalConfigs.authority).forceRefresh(forceRefresh).withScopes(msalConfigs.scopes).forAccount(currentAccount()).build()
    }

    /**
     * Error strings passed to the login screen; MSAL_REQUIRES_INTERACTIVE_SIGN_IN is sent by the
     * account-null checks in updateTokenSilently and openEditProfile.
     */
    companion object {
        const val MSAL_REQUIRES_INTERACTIVE_SIGN_IN = "MSAL_SIGN_IN_AGAIN"
        const val MSAL_SESSION_REFRESH_GENERAL_ERROR = "MSAL_GENERAL_ERROR"
    }

    // Intentionally a no-op
    internal fun logMsalMessage(message: String) {
    }
}
