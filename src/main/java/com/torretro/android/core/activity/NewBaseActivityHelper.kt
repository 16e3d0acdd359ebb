/*
 * Decides whether to send the user to the subscriptions module or show an expiry warning, based on
 * AccountManager and SharedPreferencesManager state. showExpirationWarningIfNeeded is the only
 * public entry point.
 */
package com.torretro.android.core.activity

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.utils.DialogUtils

class NewBaseActivityHelper(
    private val mActivity: Activity,
    private val mAccountManager: AccountManager,
    private val sharedPreferencesManager: SharedPreferencesManager
) {

    fun showExpirationWarningIfNeeded() {
        // Since && binds tighter than ||, this returns for a recurring user with a stale product
        // list, for any IAP customer, or when logged out.
        if (ServerInfoDataManager.getInstance(mActivity).isRecuringUser() &&
                sharedPreferencesManager.isProdlistStale() || sharedPreferencesManager.isIAPCustomer() || !sharedPreferencesManager.isLoggedIn) {
            return
        }
        if (!mAccountManager.hasActiveSubscription()) {
            handleNoActiveProductsFromBackground()
        } else if (mAccountManager.hasProductsAboutToExpire()) {
            if (!sharedPreferencesManager.wasExpirationWarningShown()) {
                sharedPreferencesManager.setProductExpirationWarningShown(true)
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        // After 500 ms on the main looper, this shows the dialog on the
                        // application's current activity, not mActivity.
                        DialogUtils.showExpirationWarning(
                            LexiApplication.getApplication().currentActivityReference.get() as Activity?, sharedPreferencesManager
                        )
                    },
                    500
                )
            }
        } else {
            sharedPreferencesManager.setProductExpirationWarningShown(false)
        }
    }

    private fun canShowDialog(activity: Activity?): Boolean {
        return activity?.let { !it.isFinishing } ?: true
    }

    private fun handleNoActiveProductsFromBackground() {
        // This skips the redirect if the activity is finishing; otherwise navigation runs on the
        // UI thread.
        if (mActivity.isFinishing) return
        mActivity.runOnUiThread { this.handleNoActiveProducts() }
    }

    private fun handleNoActiveProducts() {
        NavigationManager.goToModule(mActivity, Module.MySubscriptions)
    }
}
