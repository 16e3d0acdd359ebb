/*
 * Hosts the login fragment for merging an account and closes once the merge has gone through.
 * After a successful login it fetches server info from the edge service. It then shows an OK
 * dialog on the UI thread, and confirming that dialog records the account as merged in shared
 * preferences and finishes the activity. An OK result delivered to onActivityResult opens the
 * subscriptions screen instead.
 */
package com.torretro.android.core.activity.v2

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.torretro.android.core.R
import com.torretro.android.core.enums.Module
import com.torretro.android.core.fragment.LoginFragment
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.utils.DialogFactory
import com.torretro.android.core.utils.UserType
import org.koin.android.ext.android.inject

class MergeLoginActivity : BaseNavigationActivity() {
    private lateinit var loginFragment: LoginFragment
    internal val sharedPreferencesManager: SharedPreferencesManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merge_login)

        // This must follow setContentView, which inflates the fragment. The cast throws if
        // login_fragment is missing or isn't a LoginFragment.
        loginFragment = supportFragmentManager.findFragmentById(R.id.login_fragment) as LoginFragment

        loginFragment.loginFragmentCallBack = (object : LoginFragment.LoginFragmentCallback {
            override fun onLoginSuccess(userType: UserType) {
                // The dialog waits for the edge service call to complete, and because the callback
                // takes no arguments, it shows whenever the call completes.
                ServerInfoDataManager.getInstance(this@MergeLoginActivity).getInfoFromEdgeService(object : ServerInfoDataManager.ServerInfoDataCallListener {
                    override fun onCallComplete() {
                        // Called off the main thread (the edge calls' coroutine): the dialog is shown on the UI thread.
                        runOnUiThread {
                            // The merged flag is written inside the handler passed to
                            // createOkDialog, so it is set when the user confirms, just before
                            // finish().
                            DialogFactory.createOkDialog(this@MergeLoginActivity, getString(R.string.merge_complete)) { _: DialogInterface?, _: Int ->
                                sharedPreferencesManager.isAccountMerged = true
                                finish()
                            }.show()
                        }
                    }
                })
            }

            override fun onClickSubscribe() {

            }

            override fun onIAPRestore() {

            }

            override fun onLoginFailed() {

            }
        })
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code isn't checked, so any OK result opens subscriptions and closes this
        // screen. Every other result leaves the screen open.
        if(resultCode == Activity.RESULT_OK) {
            val subscriptionsIntent = Intent(this, MySubscriptionsActivity::class.java)
            startActivity(subscriptionsIntent)
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, after onCreate has assigned loginFragment, so the subscribe
        // button stays hidden when the user returns to this screen.
        loginFragment.hideSubscribeButton()
    }

    /**
     * Reports MergeAccount as the current module to the base navigation activity.
     */
    override fun currentModule() : Module = Module.MergeAccount
}
