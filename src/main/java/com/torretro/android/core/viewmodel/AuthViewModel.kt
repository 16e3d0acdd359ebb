/*
 * Handles sign-in for the app by email/password against the account server and by MSAL for
 * Microsoft and other identity providers, publishing results through LiveData for the UI to
 * observe. Password login posts an XML body and parses the device ID response with SAX. When
 * Remote Config requires it, login runs an MFA step that suspends on a CompletableDeferred until
 * the UI calls submit, cancel or fail. It then refreshes account data and decrypts the returned
 * key into a RegistrationResult. MSAL callbacks store the token and post to msalLoginResult, and
 * cleanUpCachedDataIfNeeded wipes local data when the signed-in customer changes.
 */
package com.torretro.android.core.viewmodel

import android.app.Activity
import android.util.Base64
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torretro.android.core.R
import com.torretro.android.core.auth.msal.MsalAuthenticationManager
import com.torretro.android.core.auth.msal.model.AuthResultModel
import com.torretro.android.core.couchbase.data.CouchbaseLexiDataSource
import com.torretro.android.core.couchbase.data.ModulesGateway
import com.torretro.android.core.couchbase.libraryrewrite.GetAccessibleDatasetsUseCase
import com.torretro.android.core.couchbase.libraryrewrite.NewDeleteDatasetUseCase
import com.torretro.android.core.couchbase.models.CouchbaseAvailableDatasetModel.Companion.toCouchbaseDownloadedDatasetModel
import com.torretro.android.core.couchbase.usecase.library.GetDownloadedModulesUseCase
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.domain.usecase.RefreshAccountDataUseCase
import com.torretro.android.core.http.HttpException
import com.torretro.android.core.http.HttpRequest
import com.torretro.android.core.http.HttpStringResponse
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.managers.TokenEncryptionManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.LexiIdentityProvider
import com.torretro.android.core.model.RegistrationResult
import com.torretro.android.core.service.edge.EdgeServiceAPIClient
import com.torretro.android.core.service.edge.IDPUserInfoCallback
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.utils.AESEncryption
import com.torretro.android.core.utils.ActivityUtils
import com.torretro.android.core.utils.AppUtil
import com.torretro.android.core.utils.FirebaseAnalyticsManager
import com.torretro.android.core.utils.FirebaseRemoteConfigUtil
import com.torretro.android.core.utils.IOUtils
import com.torretro.android.core.utils.Log
import com.torretro.android.core.utils.sanitizeXMLInput
import com.torretro.android.core.utils.parser.DeviceIDResponseHandler
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalException
import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale
import java.util.function.Consumer
import javax.xml.parsers.ParserConfigurationException
import javax.xml.parsers.SAXParserFactory
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.xml.sax.InputSource
import org.xml.sax.SAXException

/**
 * All collaborators come in through the constructor; the view model keeps them and holds only
 * LiveData, the SSO flag and the pending MFA deferred as its own state.
 */
class AuthViewModel(
    private val accountManager: AccountManager,
    application: LexiApplication,
    private val newDeleteDatasetUseCase: NewDeleteDatasetUseCase,
    internal val sharedPreferencesManager: SharedPreferencesManager,
    private val getDownloadedModulesUseCase: GetDownloadedModulesUseCase,
    private val modulesGateway: ModulesGateway,
    private val getAccessibleDatasetsUseCase: GetAccessibleDatasetsUseCase,
    private val serverInfoDataManager: ServerInfoDataManager,
    private val msalAuthenticationManager: MsalAuthenticationManager,
    internal val lexiDatasource: CouchbaseLexiDataSource,
    private val appUtils: AppUtil,
    private val refreshAccountDataUseCase: RefreshAccountDataUseCase
) : AndroidViewModel(application) {
    
    internal val lexiApplication: LexiApplication = application
    /**
     * Holds the last password-login result; null means nothing pending, either before any login or
     * after clearLoginLiveData.
     */
    private val _loginResult = MutableLiveData<RegistrationResult?>()
    val loginResult: LiveData<RegistrationResult?>
        get() = _loginResult

    /**
     * Receives an AuthResultModel on MSAL success and null on MSAL error or cancel.
     */
    private val _msalLoginResult = MutableLiveData<AuthResultModel?>()
    val msalLoginResult: LiveData<AuthResultModel?> get() = _msalLoginResult

    /**
     * Posted true when a Microsoft login starts and false on MSAL error or cancel, at the end of
     * cleanUpCachedDataIfNeeded, or through toggleLoading.
     */
    private val _isLoading = MutableLiveData<Boolean>()

    val isLoading: LiveData<Boolean>
        get() = _isLoading

    /**
     * Set true only in loginWithOther and set back to false only in the MSAL error and cancel
     * handlers.
     */
    var isSSO = false
    internal val _identityProviders = MutableLiveData<ArrayList<LexiIdentityProvider>?>()

    val identityProviders: LiveData<ArrayList<LexiIdentityProvider>?>
        get() = _identityProviders

    internal val _institutionList = MutableLiveData<ArrayList<LexiIdentityProvider>>()
    val institutionList: LiveData<ArrayList<LexiIdentityProvider>> = _institutionList

    /**
     * Carries the otcUri of an active MFA challenge; the UI clears it with
     * clearMfaChallengeLiveData after handling it.
     */
    private val _mfaChallenge = MutableLiveData<String?>()
    /**
     * Non-null only while performMfaChallenge is awaiting; the submit, cancel and fail methods
     * complete it to resume the suspended login.
     */
    private var mfaCompletionDeferred: CompletableDeferred<MfaChallengeOutcome>? = null
    val mfaChallenge: LiveData<String?> = _mfaChallenge

    /**
     * The three ways a pending MFA challenge can resume login; only Completed carries data, the ID
     * sent to the verify call.
     */
    private sealed interface MfaChallengeOutcome {
        data class Completed(val mfaCompletionId: String) : MfaChallengeOutcome
        data object Cancelled : MfaChallengeOutcome
        data object Failed : MfaChallengeOutcome
    }
    
    /**
     * Asset info is requested once, when the view model is constructed.
     */
    init {
        getAssetInfo()
    }

    private fun getAssetInfo() {
        serverInfoDataManager.getAssetInfo(AssetInfoCallback(this, serverInfoDataManager))
    }

    //For SSO get idp
    fun checkUserInfo(email: String, callback: IDPUserInfoCallback) {
        // The result reaches callback through CheckUserInfoCallback when the enqueued call
        // finishes, not through LiveData; the !! throws if no application instance is available.
        val apiClient: EdgeServiceAPIClient =
            EdgeServiceAPIClient.getClient(LexiApplication.getApplication()!!)
        val call = apiClient.lexiMobileEdgeService.getIdp(email)

        call.enqueue(CheckUserInfoCallback(callback))
    }

    fun getInstitution(query: String) {
        val apiClient: EdgeServiceAPIClient =
            EdgeServiceAPIClient.getClient(LexiApplication.getApplication()!!)
        val call = apiClient.lexiMobileEdgeService.getInstitutions(query)

        // The call runs on the IO dispatcher inside viewModelScope, so it is cancelled if the view
        // model is cleared first.
        viewModelScope.launch(Dispatchers.IO){
            InstitutionFetcher(call, this@AuthViewModel)()
        }
    }

    /**
     * Deletes every downloaded module plus those accessible datasets that have download links and
     * a non-blank size and whose code is in the stored downloaded codes. If no codes are stored,
     * only modules are passed. For example, accessible datasets A and B with stored codes {B, C}
     * yields just B, as a downloaded model.
     */
    internal suspend fun deleteModulesAndDatasets() {
        val accessibleDatasets = getAccessibleDatasetsUseCase()
            .filterNot {
                it.downloadLinks.isNullOrEmpty() || it.size.isNullOrBlank()
            }
        val listModules = getDownloadedModulesUseCase(includeHistoryAndFavorites = false, ordered = true)
        val downloadedDatasets = sharedPreferencesManager.getDownloadedDatasetCodes()?.let { downloadedCodes ->
            accessibleDatasets.filter {
                downloadedCodes.contains(it.code)
            }.map {
                it.toCouchbaseDownloadedDatasetModel()
            }
        } ?: emptyList()

        newDeleteDatasetUseCase.deleteModulesAndDatasets(
            modules = listModules,
            datasets = downloadedDatasets,
            modulesGateway = modulesGateway
        )
    }
    
    /**
     * Resets per-user flags so the next signed-in user starts from defaults: What's New and the
     * expiration warning count as not shown, license acceptance is cleared and the last status is
     * emptied.
     */
    private fun setupNewUserSignInFlow() {
        sharedPreferencesManager.isWhatsNewShown = false
        sharedPreferencesManager.setProductExpirationWarningShown(false)
        sharedPreferencesManager.setLicenseAgreementAcceptance(null)
        sharedPreferencesManager.lastUpdatedStatus = ""
    }
    
    /**
     * postValue is used because the result is delivered from a coroutine; observers see it after
     * processLogin finishes all network, MFA and refresh steps.
     */
    fun login(email: String?, password: String?) {
        viewModelScope.launch {
            val results = processLogin(email, password)
            _loginResult.postValue(results)
        }
    }

    /**
     * Uses setValue, so this must be called on the main thread.
     */
    fun clearLoginLiveData() {
        _loginResult.value = null
    }

    fun clearMfaChallengeLiveData() {
        _mfaChallenge.value = null
    }

    fun submitMfaCompletionId(mfaCompletionId: String) {
        completePendingMfaChallenge(MfaChallengeOutcome.Completed(mfaCompletionId))
    }

    /**
     * The "cancelled" event is logged only when a pending challenge actually accepted the
     * cancellation.
     */
    fun cancelMfaChallenge() {
        if (completePendingMfaChallenge(MfaChallengeOutcome.Cancelled)) {
            FirebaseAnalyticsManager.logMfaShownEvent("cancelled")
        }
    }

    fun failMfaChallenge() {
        completePendingMfaChallenge(MfaChallengeOutcome.Failed)
    }

    /**
     * complete returns false when no challenge is pending or it was already completed. A second
     * submit after the first one resumed login is therefore ignored, logged as no-pending-login,
     * and reported as false.
     */
    private fun completePendingMfaChallenge(outcome: MfaChallengeOutcome): Boolean {
        val completed = mfaCompletionDeferred?.complete(outcome) == true
        if (!completed) {
            FirebaseAnalyticsManager.logMfaFailureEvent("no-pending-login", null, null)
        }
        return completed
    }

    /**
     * Returns null when the email was sent and verification succeeded, so login continues; any
     * non-null result is returned by processLogin as the final login result.
     */
    private suspend fun performMfaChallenge(): RegistrationResult? {
        val apiClient = EdgeServiceAPIClient.getClient(LexiApplication.getApplication()!!)
        val service = apiClient.lexiMobileEdgeService
        val emailCallResponse = try {
            withContext(Dispatchers.IO) {
                MfaEmailSender(service)()
            }
        } catch (exception: Exception) {
            ActivityUtils.logError(exception)
            return mfaFailureResult(
                stage = "send-email",
                throwable = exception
            )
        }

        // A successful response without an otcUri is treated as a send-email failure, the same as
        // a non-2xx status.
        val otcUri = emailCallResponse.body()?.otcUri

        if (!emailCallResponse.isSuccessful || otcUri.isNullOrEmpty()) {
            return mfaFailureResult(
                stage = "send-email",
                httpStatusCode = emailCallResponse.code()
            )
        }

        // The deferred is stored before the otcUri is posted, so a UI response triggered by the
        // post always finds it pending.
        val completionDeferred = CompletableDeferred<MfaChallengeOutcome>()
        mfaCompletionDeferred = completionDeferred
        _mfaChallenge.postValue(otcUri)

        // The finally clears the field even if the coroutine is cancelled while waiting, so later
        // submit or cancel calls see no pending challenge.
        val outcome = try {
            completionDeferred.await()
        } finally {
            mfaCompletionDeferred = null
        }

        val mfaCompletionId = when (outcome) {
            MfaChallengeOutcome.Cancelled -> return mfaCancelledResult()
            MfaChallengeOutcome.Failed -> return mfaFailureResult(stage = "callback")
            is MfaChallengeOutcome.Completed -> outcome.mfaCompletionId
        }

        // Verification runs only for a Completed outcome; Cancelled and Failed return early
        // without contacting the server.
        val verifyCallResponse = try {
            withContext(Dispatchers.IO) {
                MfaVerifier(service, mfaCompletionId)()
            }
        } catch (exception: Exception) {
            ActivityUtils.logError(exception)
            return mfaFailureResult(
                stage = "verify",
                throwable = exception
            )
        }

        if (!verifyCallResponse.isSuccessful) {
            return mfaFailureResult(
                stage = "verify",
                httpStatusCode = verifyCallResponse.code()
            )
        }

        FirebaseAnalyticsManager.logMfaShownEvent("success")
        return null
    }

    /**
     * Logs the stage, plus the exception or HTTP status when known, and returns result code 113
     * with the localized MFA failure message.
     */
    private fun mfaFailureResult(
        stage: String,
        throwable: Throwable? = null,
        httpStatusCode: Int? = null
    ): RegistrationResult {
        FirebaseAnalyticsManager.logMfaFailureEvent(
            stage,
            throwable,
            httpStatusCode
        )
        return RegistrationResult(
            113,
            lexiApplication.getString(R.string.mfa_verification_failed)
        )
    }

    /**
     * Code 112 with an empty message, distinct from the 113 returned for MFA failures.
     */
    private fun mfaCancelledResult(): RegistrationResult {
        return RegistrationResult(112, "")
    }

    /**
     * Flow: post the XML body, parse the device ID response on HTTP 200, run MFA if required, then
     * hand off to handleSuccessfulLogin or handleLoginFailedResponse. Network and parse errors
     * become error results instead of being thrown, and the response is always closed.
     */
    private suspend fun processLogin(email: String?, password: String?): RegistrationResult? {
        var response: HttpStringResponse? = null
        try {
            // Adding viewModelScope's context ties the request to the view model's lifetime while
            // running it on IO.
            response = withContext(viewModelScope.coroutineContext + Dispatchers.IO) {
                HttpRequest().url(formLoginRequestUrl()).addHeader(
                    "Accept",
                    "application/xml"
                ).postXML(formLoginRequestBody(email, password)).toStringResponse()
            }
            // A missing X-Lexicomp-Status header yields 0, which never counts as success below.
            val lexicompStatus = response.getHeader("X-Lexicomp-Status", 0)
            val deviceIDResponseHandler = DeviceIDResponseHandler()

            // Only a 200 body is parsed; otherwise the handler stays empty and its status, used as
            // the failure message, is whatever an unparsed handler holds.
            if (HttpURLConnection.HTTP_OK == response.code) {
                val saxParser = SAXParserFactory.newInstance().newSAXParser()
                val xmlReader = saxParser.xmlReader
                xmlReader.contentHandler = deviceIDResponseHandler
                val responseString = response.getContent()
                val inputSource =
                    InputSource(ByteArrayInputStream(responseString.toByteArray(Charsets.UTF_8)))
                xmlReader.parse(inputSource)
            }

            // Success requires both HTTP 200 and status 1; a 200 with any other status goes to the
            // failure mapping.
            if (HttpURLConnection.HTTP_OK == response.code && 1 == lexicompStatus) {
                val remoteConfigUtil = FirebaseRemoteConfigUtil()
                // MFA is required when Remote Config enables it and does not list this email as
                // bypassed.
                if (remoteConfigUtil.isMfaRequired() && !remoteConfigUtil.isMfaBypassedForEmail(
                        email
                    )
                ) {
                    // Email and device ID are stored before the challenge, so they are present
                    // while the MFA calls run.
                    if (!email.isNullOrEmpty()) {
                        sharedPreferencesManager.email = email
                    }
                    val deviceId = deviceIDResponseHandler.deviceID
                    if (!deviceId.isNullOrEmpty()) {
                        sharedPreferencesManager.deviceId = deviceId
                    }

                    // A non-null result ends login here; null means MFA passed and login proceeds.
                    performMfaChallenge()?.let {
                        return it
                    }
                }

                return handleSuccessfulLogin(deviceIDResponseHandler, password)
            } else {
                val errorFormat = lexiApplication.resources
                    .getString(R.string.server_error_with_status_and_code)
                val tollFreePhoneNumber =
                    lexiApplication.resources.getString(R.string.tollFreePhoneNumber)
                val notActiveString = deviceIDResponseHandler.status
                return handleLoginFailedResponse(
                    response.code,
                    lexicompStatus,
                    notActiveString,
                    errorFormat,
                    tollFreePhoneNumber
                )
            }
        } catch (e: Exception) {
            // Network failures return code 102 with the support phone number substituted for $1 in
            // the message.
            if (e is IOException || e is HttpException) {
                ActivityUtils.logError(e)
                FirebaseAnalyticsManager.logNetworkError(e)
                val errorMessage = lexiApplication.getString(
                    R.string
                        .cant_connect_to_server_error_with_support
                )
                val phoneNumber =
                    lexiApplication.resources.getString(R.string.tollFreePhoneNumber)
                val message = errorMessage.replace("$1", phoneNumber)
                return RegistrationResult(102, message)
            } else if (e is SAXException || e is ParserConfigurationException) {
                ActivityUtils.logError(e)
            }
            return RegistrationResult(
                0,
                lexiApplication.getString(R.string.unexpected_error)
            )
        } finally {
            // The response is only assigned once the request succeeds, so the null check covers
            // failures that happen before any response exists.
            if (response != null) {
                IOUtils.closeQuietly(response)
            }
        }
    }

    private fun formLoginRequestUrl(): String {
        return "${lexiApplication.updateServerHostName}/myaccount/rest/accountManager/login/v2"
    }

    /**
     * Email and password go through sanitizeXMLInput before being embedded. The device info XML
     * uses the keychain device ID and the first pasteboard entry, which is null when the list is
     * empty.
     */
    private fun formLoginRequestBody(email: String?, password: String?): String {
        var bodyString = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
        bodyString += "<customer>"
        bodyString += "<email>" + email.sanitizeXMLInput() + "</email>"
        // go ahead and add password line.
        bodyString += "<password>" + password.sanitizeXMLInput() + "</password>"

        val pasteboardList = accountManager.getDeviceIdPasteboard(email)
        val pasteBoardItem = pasteboardList.firstOrNull()
        bodyString += (accountManager.deviceInfoXML(
            sharedPreferencesManager.getDeviceIdKeychain(),
            pasteBoardItem
        ))

        bodyString += "</customer>"
        return bodyString
    }

    /**
     * Any change in customer ID, including from or to null, triggers a full wipe. It removes
     * downloaded dataset records, entitlement lists and preferences, then the main database, then
     * clears history, creates indexes and deletes modules in that order, and finally restores
     * new-user defaults. The wipe runs in GlobalScope while the temporary selections are cleared,
     * and join suspends the caller until it finishes.
     */
    suspend fun cleanUpCachedDataIfNeeded(previousCustomerId: String?) {
        if (sharedPreferencesManager.customerId != previousCustomerId) {
            val cleaning = GlobalScope.launch {
                sharedPreferencesManager.removeAllDownloadedDatasets()
                sharedPreferencesManager.clearProdListCodesPerEntitlement()
                sharedPreferencesManager.clearUserPreferences(lexiApplication)

                lexiDatasource.deleteMainDatabase()
                withContext(Dispatchers.Default){
                    CleanUpClearHistory(this@AuthViewModel)()
                }
                withContext(Dispatchers.Default){
                    CleanUpCreateIndexes(this@AuthViewModel)()
                }

                withContext(Dispatchers.Default){
                    CleanUpDeleteModules(this@AuthViewModel)()
                }

                //Setup up user defaults for new sign in
                setupNewUserSignInFlow()
            }
            lexiApplication.clearTmpInteractSelection()
            lexiApplication.clearTmpTrisselsSelection()
            cleaning.join()
        }

        // Runs whether or not a wipe happened, so every completed sign-in marks the product list
        // as fresh and ends loading.
        sharedPreferencesManager.setProdlistIsStale(false)

        _isLoading.postValue(false)
    }

    /**
     * Storing the device ID marks registration completed even if the later refresh fails.
     */
    private fun saveAccount(deviceId: String) {
        sharedPreferencesManager.deviceId = deviceId
        sharedPreferencesManager.registrationCompleted = true
    }

    /**
     * Saves the device, refreshes account data and returns early if that refresh produced a
     * result. If the response carried an encrypted key, it decrypts the key with the login
     * password and builds the URL suffix; the result code is 111 without an active subscription
     * and 110 with one, carrying [decrypted value, suffix] as data. Without a key it returns 101.
     */
    private suspend fun handleSuccessfulLogin(
        deviceIDHandler: DeviceIDResponseHandler,
        password: String?
    ): RegistrationResult {
        val deviceID = deviceIDHandler.deviceID
        saveAccount(deviceID)

        val refreshResult = withContext(viewModelScope.coroutineContext + Dispatchers.IO) {
            // The progress consumer is empty; only the returned value is used, and null means the
            // refresh raised no error.
            refreshAccountDataUseCase.invoke(Consumer<Boolean> { })
        }
        if (refreshResult != null) return refreshResult

        val encryptedKey = deviceIDHandler.encryptedKey

        if (!encryptedKey.isNullOrEmpty()) {

            // get generated password and url suffix:
            val encrypted = Base64.decode(encryptedKey, 0)

            val response =
                AESEncryption.decryptByteArray(password, encrypted)
            // Plain concatenation with no separator, so the managed path must already end where
            // the bundle ID begins.
            val urlSuffix = java.lang.String.format(
                Locale.US,
                "%s%s",
                appUtils.getAndroidManagedPath(),
                deviceIDHandler.bundleId
            )
            val responseArr = arrayOf(response, urlSuffix)
            val hasActiveSubscription = accountManager.hasActiveSubscription()
            return if (!hasActiveSubscription) RegistrationResult(111, "", responseArr)
            else
                RegistrationResult(110, "", responseArr)
        } else {
            return RegistrationResult(101, "")
        }
    }

    /**
     * Returns without loading if offline, after the dialog is shown. The current account is read
     * on IO and the MSAL calls are made back on Main. With no account, or an empty authority, it
     * starts interactive sign-in; otherwise it acquires a token for the existing account.
     */
    fun loginWithMicrosoft(activity: Activity) {
        if (!LexiApplication.isOnlineWithDialogMsg(
                activity,
                R.string.lexi_requires_an_internet_connection
            )
        ) {
            return
        }

        _isLoading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val account = msalAuthenticationManager.currentAccount()
            withContext(Dispatchers.Main) {
                if (account?.authority.isNullOrEmpty()) {
                    startLoginWithMicrosoft(activity)
                } else {
                    msalAuthenticationManager.acquireToken(
                        activity,
                        msalLoginCallback
                    )
                }
            }
        }
    }

    /**
     * The domain is reset before signIn so a previous loginWithOther domain hint does not carry
     * over.
     */
    internal fun startLoginWithMicrosoft(activity: Activity) {
        msalAuthenticationManager.resetDomain("microsoftonline.com")
        msalAuthenticationManager.signIn(
            activity,
            msalLoginCallback
        )
    }

    /**
     * Unlike loginWithMicrosoft, this does not post isLoading and calls signIn directly without
     * checking for an existing account.
     */
    fun loginWithOther(domainHint: String, activity: Activity, userName: String = "") {
        if (!LexiApplication.isOnlineWithDialogMsg(
                activity,
                R.string.lexi_requires_an_internet_connection
            )
        ) {
            return
        }

        isSSO = true
        msalAuthenticationManager.resetDomain(domainHint, userName)
        msalAuthenticationManager.signIn(activity, msalLoginCallback)
    }

    fun toggleLoading(toggle: Boolean) {
        _isLoading.postValue(toggle)
    }

    /**
     * The getter builds a new callback object on each access. onSuccess does not clear loading;
     * that happens later through cleanUpCachedDataIfNeeded or toggleLoading.
     */
    private val msalLoginCallback: AuthenticationCallback
        get() {
            return object : AuthenticationCallback {
                override fun onSuccess(authenticationResult: IAuthenticationResult?) {
                    // The token is stored only when present. If the result is null,
                    // expiresOn.toString() saves the text "null" and the account ID is null.
                    authenticationResult?.accessToken?.let {
                        TokenEncryptionManager.saveToken(lexiApplication, it)
                    }

                    sharedPreferencesManager.saveSSOUser(
                        authenticationResult?.expiresOn.toString(),
                        authenticationResult?.account?.id
                    )

                    sharedPreferencesManager.setSsoExpirationForOfflineMode()

                    _msalLoginResult.postValue(
                        AuthResultModel(
                            authenticationResult?.accessToken,
                            authenticationResult?.expiresOn
                        )
                    )
                }

                /**
                 * Error and cancel reset the same state: no MSAL result, loading off and isSSO
                 * false.
                 */
                override fun onError(exception: MsalException?) {
                    _msalLoginResult.postValue(null)
                    _isLoading.postValue(false)
                    isSSO = false
                    Log.e("[Koin]", "msal auth callback ERROR: $exception")
                }

                override fun onCancel() {
                    _msalLoginResult.postValue(null)
                    _isLoading.postValue(false)
                    isSSO = false
                    Log.i("[Koin]", "msal auth callback CANCELED")
                }
            }
        }

    companion object {
        /**
         * Fills $1 with the HTTP code, $2 with the status (the text "null" if absent) and $3 with
         * the phone number. Non-200 responses return code 0 with that formatted message. For a
         * 200, the status is mapped (2→107, 3→105, 4→103, 5→108, 6→109, anything else→0) and the
         * message is the parsed status text, not the formatted one. For example, 503 gives code 0
         * with "503" in the message, while 200 with status 4 gives 103.
         */
        fun handleLoginFailedResponse(
            responseCode: Int,
            lexiCode: Int?,
            status: String?,
            serverError: String,
            tollFreePhoneNumber: String
        ): RegistrationResult {
            val errorMessage =
                serverError.replace("$1", responseCode.toString())
                    .replace("$2", lexiCode.toString())
                    .replace("$3", tollFreePhoneNumber)

            if (HttpURLConnection.HTTP_OK != responseCode) {
                return RegistrationResult(
                    0, errorMessage
                )
            }

            // Map the server's X-Lexicomp-Status value to a registration result code
            val returnCode: Int = when (lexiCode) {
                2 -> 107

                3 -> 105

                4 -> 103

                5 -> 108

                6 -> 109

                else -> 0
            }

            return RegistrationResult(returnCode, status)
        }
    }
}
