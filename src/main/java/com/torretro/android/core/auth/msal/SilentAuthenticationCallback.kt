/*
 * Handles the result of a silent MSAL token request and records a status in shared preferences
 * through the manager. On success it stores the expiry, saves the access token through
 * TokenEncryptionManager and records the SSO user. On failure it stores the exception, reports it
 * to analytics unless interaction is required, then logs out when online or runs the offline
 * expiration check. Cancel records its status and does nothing else.
 */
package com.torretro.android.core.auth.msal

import com.torretro.android.core.auth.msal.model.MsalSilentCallData
import com.torretro.android.core.auth.msal.model.SilentCallStatus
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.managers.TokenEncryptionManager
import com.torretro.android.core.utils.FirebaseAnalyticsManager
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalUiRequiredException

open class SilentAuthenticationCallback(
	private val msalAuthenticationManager: MsalAuthenticationManager
) : AuthenticationCallback {

	override fun onSuccess(authenticationResult: IAuthenticationResult?) {
		msalAuthenticationManager.sharedPreferencesManager.saveMsalSilentCallData(
			MsalSilentCallData(
				status = SilentCallStatus.SUCCESS,
				accessTokenExpiration = authenticationResult?.expiresOn.toString()
			)
		)
		// The token is saved only when the result carries one.
		authenticationResult?.accessToken?.let { TokenEncryptionManager.saveToken(msalAuthenticationManager.context, it) }
		msalAuthenticationManager.sharedPreferencesManager.saveSSOUser(
			expiresOn = authenticationResult?.expiresOn.toString(),
			ssoId = authenticationResult?.account?.id
		)
	}

	override fun onError(exception: MsalException?) {
		msalAuthenticationManager.sharedPreferencesManager.saveMsalSilentCallData(
			MsalSilentCallData(
				status = SilentCallStatus.FAILURE,
				error = exception
			)
		)
		// A UI-required exception isn't reported to analytics; any other failure, including a null
		// exception, is.
		if (exception !is MsalUiRequiredException) {
			FirebaseAnalyticsManager.logMsalSilentAuthFailed(
				msalAuthenticationManager.context,
				exception?.message,
				exception?.errorCode
			)
		}
		// When online, the user is logged out with the error flag set. When offline, the
		// expiration check runs instead, so losing the network alone doesn't force a logout.
		if (LexiApplication.isOnline()) msalAuthenticationManager.logout(true)
		else msalAuthenticationManager.expirationCheckInOfflineMode()
	}

	override fun onCancel() {
		msalAuthenticationManager.sharedPreferencesManager.saveMsalSilentCallData(
			MsalSilentCallData(
				status = SilentCallStatus.CANCEL
			)
		)
	}
}
