/*
 * Hosts a create-account form and sends its data to the server. onCreate sets up a toolbar with an
 * up button and places a CreateAccountFragment in the frame. When the fragment's button fires, the
 * listener passes the Register data to makeRegistrationCall, which shows a progress dialog and
 * requests the account task from RegistrationManager. Both callbacks dismiss the dialog: on error
 * the fragment's registration components are enabled again, and on success the fragment finishes
 * with RESULT_OK.
 */
package com.torretro.android.core.activity.v2

import android.app.ProgressDialog
import android.os.Bundle
import android.view.Window
import com.torretro.android.core.R
import com.torretro.android.core.fragment.CreateAccountFragment
import com.torretro.android.core.managers.Register
import com.torretro.android.core.managers.RegistrationManager

class RegistrationActivity : BaseActivity() {

    private lateinit var loginWaitingDialog: ProgressDialog
    private var createAccountFragment: CreateAccountFragment? = null

    private val registrationManager = RegistrationManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature must run before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.activity_registration)

        setSupportActionBar(findViewById(R.id.menu_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        createAccountFragment = CreateAccountFragment.instance("kTrialAccount")
        createAccountFragment?.setCallBack(createAccountFragmentListener)
        supportFragmentManager.beginTransaction().apply {
            createAccountFragment?.let { replace(R.id.activity_registration_frame, it) }
        }.commit()
    }

    private val createAccountFragmentListener = object : CreateAccountFragment.CallBack {
        override fun onClickedButton(register: Register) {
            makeRegistrationCall(register)
        }
    }

    private fun makeRegistrationCall(register: Register) {
        // This is reassigned on each call, so the callbacks dismiss whichever dialog was shown
        // last.
        loginWaitingDialog = ProgressDialog.show(
            this,
            resources.getString(R.string.contacting_server),
            resources.getString(R.string.processing_registration)
        )

        registrationManager.getCreateAccountTask(
            this,
            register.email,
            register.password,
            register.firstName,
            register.lastName,
            register.occupationInt,
            register.settingInt,
            register.countryCode,
            object : RegistrationManager.CallBack {
                override fun onError() {
                    loginWaitingDialog.dismiss()
                    // Enabling the components again lets the user correct the data and retry.
                    createAccountFragment?.setRegistrationComponentsEnabled(true)
                }

                override fun onSuccess() {
                    loginWaitingDialog.dismiss()
                    createAccountFragment?.finishWithResult(RESULT_OK)
                }

            }
        )
    }

}
