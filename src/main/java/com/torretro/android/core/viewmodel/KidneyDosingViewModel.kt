/*
 * Holds the kidney-dosing screen's state in one StateFlow, seeded from a stored access URL with
 * the loader shown, and starts an access-token request as soon as it is built. Screen events go
 * through obtainEvent, which copies the current state with flags that open a calculator document,
 * drug monograph, error dialog or external-link prompt. Matching "opened" events clear those flags
 * again. Web view link clicks are sorted by URL substring in handleLinkAction, which feeds a new
 * event back through obtainEvent. The token request runs on the IO dispatcher and either stores
 * the token or blanks the URL and sets an error.
 */
package com.torretro.android.core.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torretro.android.core.R
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.dao.CalcDatabase
import com.torretro.android.core.data.GetKidneyDosingAccessTokenRepository
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.ui.KidneyDosingScreenEvent
import com.torretro.android.core.ui.KidneyDosingUIState
import com.torretro.android.core.utils.TextValue
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class KidneyDosingViewModel: ViewModel {
    companion object {
        var usersProps: String? = null
        /**
         * These three keys are matched with contains on the whole URL string, query included, and
         * tested in the order monograph, calculator, external link, so a URL holding several keys
         * takes the first match.
         */
        val externalLinkKey: String = "cmd=Retrieve&db=pubmed"
        val drugMonographKey: String = "action/doc/retrieve"
        val calcDocumentKey: String = "action/calc/calculator"
    }

    // Exceptions from the token request are ignored
    private val exceptionHandler = CoroutineExceptionHandler { _, _ ->
    }

    private val repository: GetKidneyDosingAccessTokenRepository
    private val accountManager: AccountManager
    internal val sharedPrefsManager: SharedPreferencesManager
    private val _uiState: MutableStateFlow<KidneyDosingUIState>
    val uiState: StateFlow<KidneyDosingUIState>

    /**
     * Read again from accountManager on every access; a null database counts as not existing
     * wherever it is checked.
     */
    val calcDb: CalcDatabase? get() = accountManager.getCalcDatabase()

    constructor(
        sharedPrefsManager: SharedPreferencesManager,
        repository: GetKidneyDosingAccessTokenRepository,
        accountManager: AccountManager
    ) : super() {
        this.repository = repository
        this.accountManager = accountManager
        this.sharedPrefsManager = sharedPrefsManager
        // With no stored dosing settings, the access URL starts empty.
        _uiState = MutableStateFlow(
            value = KidneyDosingUIState(
                accessUrl = sharedPrefsManager.getKidneyDosing()?.accessUrl ?: "",
                showLoader = true)
        )
        uiState = _uiState.asStateFlow()
        // Called last so that _uiState exists before fetchAccessToken updates it.
        fetchAccessToken()
    }

    /**
     * Each branch replaces the state through update with a copy, so fields not named in that
     * branch keep their values.
     */
    fun obtainEvent(event: KidneyDosingScreenEvent) {
        when (event) {
            is KidneyDosingScreenEvent.HandleWebViewLinkClick ->
                handleLinkAction(event.uri)

            is KidneyDosingScreenEvent.OpenCalcDocument ->
                _uiState.update { currentState ->
                    currentState.copy(
                        displayCalcDoc = true,
                        calcId = event.calcId,
                        calcDbExist = calcDb?.exists() ?: false
                    )
                }

            is KidneyDosingScreenEvent.OpenDrugMonograph ->
                _uiState.update { currentState ->
                    currentState.copy(
                        onOpenDrugMonograph = true,
                        datasetId = event.datasetId,
                        globalId = event.globalId
                    )
                }

            KidneyDosingScreenEvent.HideErrorDialog ->
                _uiState.update { currentState -> currentState.copy(errorMessage = null) }

            // Resets the calculator fields after the screen has shown the document, so the same
            // calcId can trigger a later open.
            KidneyDosingScreenEvent.OnCalcDocumentOpened ->
                _uiState.update { currentState ->
                    currentState.copy(
                        calcId = null,
                        displayCalcDoc = false,
                        calcDbExist = false
                    )
                }

           is KidneyDosingScreenEvent.ExternalLinkEvent ->
               _uiState.update { currentState ->
                   currentState.copy(
                       externalUrlVisible = event.onOpen,
                       showExternalLinkMessage = false
                   )
               }

            // Clears the monograph request once it has been handled, mirroring
            // OnCalcDocumentOpened.
            KidneyDosingScreenEvent.OnDemandDocumentOpened ->
                _uiState.update { currentState ->
                    currentState.copy(
                        onOpenDrugMonograph = false,
                        datasetId = null,
                        globalId = null
                    )
                }

            is KidneyDosingScreenEvent.ShowError ->
                _uiState.update { currentState -> currentState.copy(
                    errorMessage = TextValue.ResourceValue(R.string.something_went_wrong_try_later)
                ) }

            is KidneyDosingScreenEvent.ShowExternalLinkMessage ->
                _uiState.update { currentState -> currentState.copy(
                    showExternalLinkMessage = true,
                    externalLinkUri = event.uri
                )
                }
            // Skips the copy when the loader is already hidden, so repeated HideLoader events cost
            // nothing.
            KidneyDosingScreenEvent.HideLoader -> {
                if (_uiState.value.showLoader)
                    _uiState.update { currentState -> currentState.copy(showLoader = false) }
            }
        }
    }

    /**
     * Runs in viewModelScope; a URL matching none of the keys produces no event.
     */
    private fun handleLinkAction(uri: Uri) {
        viewModelScope.launch {
            val clickedUri = uri.toString()
            when {
                clickedUri.contains(drugMonographKey) -> {
                    val segments = uri.pathSegments
                    // A monograph URL needs at least two path segments. For example, path
                    // /action/doc/retrieve/ABC/123 gives globalId "123" and dataset code "ABC".
                    if (segments.size < 2) {
                        obtainEvent(
                                KidneyDosingScreenEvent.ShowError(
                                    TextValue.ResourceValue(R.string.something_went_wrong_try_later)
                                )
                            )
                        return@launch
                    }
                    val globalId = segments.last()
                    val datasetCode = segments[segments.size - 2]
                    // The dataset code from the URL is turned into an id through the stored
                    // preferences.
                    val datasetId = sharedPrefsManager.getDatasetIdForCode(datasetCode)
                    // A blank last segment sends no event and shows no error.
                    if (globalId.isNotBlank())
                        obtainEvent(
                                KidneyDosingScreenEvent.OpenDrugMonograph(
                                    datasetId,
                                    globalId,
                                )
                            )
                }

                clickedUri.contains(calcDocumentKey) -> {
                    // The calculator id is the last path segment, so .../action/calc/calculator/42
                    // gives "42".
                    val calcId = uri.pathSegments.lastOrNull()
                    if (calcId.isNullOrEmpty()) {
                        obtainEvent(
                            KidneyDosingScreenEvent.ShowError(
                                TextValue.ResourceValue(R.string.something_went_wrong_try_later)
                            )
                        )
                        return@launch
                    }
                    // The OpenCalcDocument branch of obtainEvent reads calcDb?.exists() again on
                    // its own rather than using calcDocumentExists from the event.
                    obtainEvent(
                            KidneyDosingScreenEvent.OpenCalcDocument(
                                calcId = calcId,
                                calcDocumentExists = calcDb?.exists() ?: false
                            )
                        )
                }
                // Only shows a prompt holding the URI; the ExternalLinkEvent branch later sets
                // externalUrlVisible from the user's answer.
                clickedUri.contains(externalLinkKey) -> {
                    obtainEvent(
                        KidneyDosingScreenEvent.ShowExternalLinkMessage(uri)
                    )
                }
            }
        }
    }

    /**
     * Success leaves showLoader as it is; only failure here or a HideLoader event turns it off.
     */
    private fun fetchAccessToken() {
        _uiState.update { currentState -> currentState.copy(showLoader = true) }
        // An exception from the repository goes to exceptionHandler, which does nothing, so
        // neither branch below runs and the state stays unchanged.
        viewModelScope.launch(
            context = Dispatchers.IO + exceptionHandler
        ) {
            val response = repository.invoke()
            // The repository returns a Result; on success the token may still be null if the value
            // or its accessToken is null.
            if (response.isSuccess) {
                _uiState.update { currentState ->
                    currentState.copy(accessToken = response.getOrNull()?.accessToken)
                }
                return@launch
            }
            // Failure blanks both the URL and the token, so the screen has nothing left to load,
            // and it shows a fixed message instead of a string resource.
            _uiState.update { currentState ->
                currentState.copy(
                    accessUrl = "",
                    accessToken = null,
                    errorMessage = TextValue.StringValue(
                        value = "Failed to retrieve access token"
                    ),
                    showLoader = false
                )
            }
        }
    }

}
