/*
 * Declares the MSAL sign-in contract: interactive sign-in from an Activity, silent token refresh,
 * logout with an optional error flag, and lookup of the current account.
 */
package com.torretro.android.core.auth.msal

import android.app.Activity
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount

interface MsalAuthentication {

	fun signIn(activity: Activity, authCallback: AuthenticationCallback)

	fun updateTokenSilently(authCallback: AuthenticationCallback? = null)

	fun logout(withError: Boolean? = false)

	fun currentAccount(): IAccount?
}
