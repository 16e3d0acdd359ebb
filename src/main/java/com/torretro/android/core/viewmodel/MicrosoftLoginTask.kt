/*
 * Starts Microsoft login from the given activity, first wiping WebView cookies and the stored SSO
 * id when an account is already present.
 */
package com.torretro.android.core.viewmodel

import android.app.Activity
import android.webkit.CookieManager

import com.microsoft.identity.client.IAccount

class MicrosoftLoginTask(
    private val currentAccount: IAccount?,
    private val model: AuthViewModel,
    private val activity: Activity
) {

    operator fun invoke() {
        if (currentAccount != null) {
            val cookieManager = CookieManager.getInstance()
            // Cookie removal is asynchronous, so login starts only in its completion callback,
            // after the cookies are gone.
            cookieManager.removeAllCookies {
                model.sharedPreferencesManager.ssoId = null
                model.startLoginWithMicrosoft(activity)
            }
        } else {
            model.startLoginWithMicrosoft(activity)
        }
    }
}
