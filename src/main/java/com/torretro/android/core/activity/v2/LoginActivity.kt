/*
 * Runs the login screen: it inflates the layout, takes the embedded NewLoginFragment and attaches
 * callbacks that send each login outcome toward the main screen. A non-SSO login fetches server
 * info straight away. An SSO login first refreshes the product list and shows an error view if
 * that list is stale. IAP restore and a successful registration also end in onContinueToMain,
 * which sets the logged-in flag and navigates. onCreate must assign newLoginFragment before
 * onResume or noEntitlements reads it.
 */
package com.torretro.android.core.activity.v2

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.torretro.android.core.R
import com.torretro.android.core.activity.BaseActivityHelper
import com.torretro.android.core.couchbase.usecase.GetProdlistUseCaseImpl
import com.torretro.android.core.fragment.LoginFragment
import com.torretro.android.core.fragment.NewLoginFragment
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.PendoManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.EdgeServiceAPIClient
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.usage.LexiUsageEvents
import com.torretro.android.core.utils.DialogFactory
import com.torretro.android.core.utils.UserType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LoginActivity : BaseActivity(), KoinComponent {
    private val sharedPreferences: SharedPreferencesManager by inject()

    companion object {
        const val OPEN_LOGIN_WITH_ERROR_KEY = "OPEN_LOGIN_WITH_ERROR_KEY"
    }

    override fun toolbarId(): Toolbar? {
        return null
    }

    lateinit var loginFragment: LoginFragment
    lateinit var newLoginFragment: NewLoginFragment
    /**
     * Request code for the registration screen, matched again in onActivityResult.
     */
    private val kRegistrationRequestCode = 1000
    private val mBaseActivityHelper: BaseActivityHelper = BaseActivityHelper(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set the navbar color
        window.navigationBarColor = resources.getColor(R.color.login_background, theme)

        // if there is somehow a pendo session active here we need to end it
        if(PendoManager.isPendoSessionActive()){
            PendoManager.endPendoSession()
        }

        // Inflate the layout
        setContentView(R.layout.new_activity_login)
        // Initialize the fragment
        newLoginFragment =
            supportFragmentManager.findFragmentById(R.id.login_fragment) as NewLoginFragment
        // onLoginFailed is empty, so a failed login causes no action at activity level.
        newLoginFragment.loginFragmentCallBack = (object : NewLoginFragment.LoginFragmentCallback {
            override fun onLoginSuccess(userType: UserType) {
                successfulLogin(userType)
            }

            override fun onLoginFailed() {
            }

            // Restores purchases by syncing the product list and clearing the SSO flag. It waits
            // for the server-info call to complete before leaving the screen.
            override fun onIAPRestore() {
                mBaseActivityHelper.syncProdlist()
                sharedPreferences.isSsoUser = false
                ServerInfoDataManager.getInstance(this@LoginActivity)
                    .getInfoFromEdgeService(object : ServerInfoDataManager.ServerInfoDataCallListener {
                        override fun onCallComplete() {
                            onContinueToMain()
                        }
                    })
            }

            override fun onClickSubscribe() {
                val intent = Intent(
                    this@LoginActivity,
                    RegistrationActivity::class.java
                )
                startActivityForResult(intent, kRegistrationRequestCode)
            }
        })
    }

    /**
     * Non-SSO users skip the entitlement check. SSO users log a usage event and verify
     * entitlements, and that path also reaches fetchServerInfo when the product list is fresh.
     */
    fun successfulLogin(userType: UserType) {
        if (userType != UserType.SSO) {
            sharedPreferences.isSsoUser = false
            fetchServerInfo()
        } else {
            LexiApplication.getApplication().lexiUsageManager.logUsage(LexiUsageEvents.SSOLogin())
            verifyEntitlements()
        }
    }

    private fun fetchServerInfo() {
        // Read before the edge call starts, so cleanUpCachedDataIfNeeded receives the customer id
        // stored before this login's server-info fetch.
        val previousCustomerId = sharedPreferences.customerId
        ServerInfoDataManager.getInstance(this)
            .getInfoFromEdgeService(object : ServerInfoDataManager.ServerInfoDataCallListener {
                override fun onCallComplete() {
                    // The loading spinner is stopped and the cache cleanup runs in a coroutine.
                    // Navigation is posted back to the UI thread afterwards, while the usage log
                    // below runs at once without waiting for the coroutine.
                    GlobalScope.launch {
                        // Uses newLoginFragment's view model when it has been assigned, and
                        // otherwise loginFragment's.
                        val viewModel = if (::newLoginFragment.isInitialized) {
                            newLoginFragment.viewModel
                        } else {
                            loginFragment.viewModel
                        }
                        viewModel.toggleLoading(false)
                        viewModel.cleanUpCachedDataIfNeeded(previousCustomerId)
                        runOnUiThread {
                            onContinueToMain()
                        }
                    }
                    mApplication.lexiUsageManager.logUsage(LexiUsageEvents.userLoggedIn())
                }
            })
    }

    private fun verifyEntitlements() {
        // Fetch and validate entitlement data
        GetProdlistUseCaseImpl(
            mAccountManager,
            EdgeServiceAPIClient.getClient(mApplication).lexiMobileEdgeService,
            sharedPreferences,
            this@LoginActivity,
            mApplication
        ).invoke {
            // A product list that is still stale after the refresh is treated as having no
            // entitlements. A fresh list continues the same way as a non-SSO login.
            if (sharedPreferences.isProdlistStale()) {
                noEntitlements()
            } else {
                fetchServerInfo()
            }
        }
    }

    private fun noEntitlements() {
        // Touches fragment views, so it runs on the UI thread. runOnUiThread runs the block at
        // once if the caller is already on that thread.
        runOnUiThread {
            // Clears the MSAL cache and finishes logout first, then shows the login error view and
            // stops the spinner.
            LexiApplication.getApplication().msalAuthenticationManager.clearCacheAndFinishLogout(false, false)
            newLoginFragment.loginErrorView.updateView(this, false)
            newLoginFragment.viewModel.toggleLoading(false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a registration result of RESULT_OK moves on. A cancelled or failed registration
        // leaves the user on the login screen.
        if (requestCode == kRegistrationRequestCode) {
            if (resultCode == RESULT_OK) {
                onContinueToMain()
            }
        }
    }

    override fun onResume() {
        // A set isSSO flag shows the loading state on resume and is then cleared, so it triggers
        // only once.
        if (newLoginFragment.viewModel.isSSO) {
            newLoginFragment.viewModel.toggleLoading(true)
            newLoginFragment.viewModel.isSSO = false
        }
        super.onResume()
    }

    fun onContinueToMain() {
        // The logged-in flag is saved before navigating to the main screen.
        sharedPreferences.isLoggedIn = true
        NavigationManager.continueToMainAfterLogin(this)
    }

    /**
     * Takes a View, so it fits the signature of an XML android:onClick handler. It opens the
     * support link in an external-link dialog.
     */
    fun openSupportPage(view: View) {
        val link = resources.getString(R.string.contact_support_link)
        DialogFactory.externalLinkDialogOpenDialog(this,link)
    }
}
