/*
 * Runs account creation and device deactivation on a background thread, then turns each
 * RegistrationResult into a dialog and CallBack calls on the UI thread. The create flow's result
 * goes to processResult. For status 107, that dialog offers a reset button that starts the
 * deactivate flow, whose result goes to processDeactivateDeviceResult. Both background tasks clear
 * the activity's book list before calling the account manager.
 */
package com.torretro.android.core.managers

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import com.torretro.android.core.R
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.RegistrationResult
import com.torretro.android.core.utils.ActivityUtils
import com.torretro.android.core.utils.DialogUtils

class RegistrationManager {

    private val mAccountManager: AccountManager? = LexiApplication.getApplication().accountManager
    private val application: LexiApplication = LexiApplication.getApplication()


    fun getCreateAccountTask(activity: Activity, email: String, password: String, firstName: String, lastName: String, occupationInt: Int, settingInt: Int, countryCode: String?, callBack: CallBack) {

        // The account call runs off the main thread, and the result is posted back with
        // runOnUiThread because the dialog must be built on the UI thread.
        AsyncTask.execute {
            ActivityUtils.setBookList(activity, null)
            val result = mAccountManager!!.createAccount(firstName,
                    lastName, email, password, occupationInt,
                    settingInt, countryCode)

            activity.runOnUiThread {
                // result!! throws if createAccount returned null, so processResult's null branches
                // are never reached from here.
                processResult(activity, result!!, email, password, callBack)
            }
        }
    }

    private fun processResult(activity: Activity, result: RegistrationResult?, email: String, password: String, callBack: CallBack) {
        val alertDialog = AlertDialog.Builder(activity).create()

        // Dialog title by registration status code
        when (result?.status) {
            102 -> alertDialog.setTitle(application.getString(R.string.network_error_title))
            103 -> alertDialog.setTitle(application.getString(R.string.registration_error_title))
            104 -> alertDialog.setTitle(application.getString(R.string.incorrect_password))
            105 -> alertDialog.setTitle(application.getString(R.string.account_doesnt_exist))
            106 -> alertDialog.setTitle(application.getString(R.string.server_error_title))
        }

        var resultMessage = result?.userMessage
        // 107: device limit reached, offer to reset devices
        if (result != null && result.status == 107) {
            resultMessage += "\n\n${application.getString(R.string.reset_devices_message)}"
        }
        alertDialog.setMessage(resultMessage)

        // In every failure flow, the OK button dismisses the dialog and reports onError.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, application.getString(R.string.ok_button_text)) { dialog, _ ->
            dialog.dismiss()
            callBack.onError()
        }

        // && binds tighter than ||, so this reads as status 101, 110 or 111. For these codes the
        // dialog is built but never shown.
        if (result != null && result.status == 101 || result?.status == 110 || result?.status == 111) {
            // Status 110 stores the email, calls onSuccess, finishes the activity and then also
            // calls onError, so the caller receives both callbacks in that order.
            if (result.status == 110) {
                val prefsManager = SharedPreferencesManager.getInstance(activity)
                prefsManager.email = email
                callBack.onSuccess()
                activity?.finish()
                callBack.onError()
            } else if(result.status == 111) {
                val prefsManager = SharedPreferencesManager.getInstance(activity)
                prefsManager.email = email
                callBack.onSuccess()
                callBack.onError()
            } else {
                callBack.onSuccess()
            }
            return
        }

        // Failure dialogs get a support button that opens the dialer with the toll-free number and
        // then reports onError.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, application.getString(R.string.call_support_button_text)) { _, _ ->
            val intent: Intent
            intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:" + application.getString(R.string.tollFreePhoneNumber))
            activity.startActivity(intent)
            callBack.onError()
        }

        // Only status 107 adds the reset button. It retries with the same credentials by
        // deactivating all devices, instead of reporting an error.
        if (result != null && result.status == 107) {
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, application.getString(R.string.reset_devices_button_text)) { _, _ ->
                getDeactivateDevicesTask(activity, email, password, callBack)
            }
        }
        alertDialog.show()
    }

    private fun getDeactivateDevicesTask(activity: Activity, email: String, password: String, callBack: CallBack) {

        AsyncTask.execute {
            ActivityUtils.setBookList(activity, null)
            lateinit var result: RegistrationResult
            result = mAccountManager!!.deactivateAllDevicesAndLogin(email, password)

            activity.runOnUiThread {
                processDeactivateDeviceResult(activity, result, callBack)
            }
        }
    }

    private fun processDeactivateDeviceResult(activity: Activity, result: RegistrationResult, callBack: CallBack) {

        val alertDialog = AlertDialog.Builder(activity).create()

        // Unlike processResult, this sets a generic error title for any status not listed.
        when (result.status) {
            102 -> alertDialog.setTitle(application.getString(R.string.network_error_title))
            103 -> alertDialog.setTitle(application.getString(R.string.registration_error_title))
            104 -> alertDialog.setTitle(application.getString(R.string.incorrect_password))
            105 -> {
                alertDialog.setTitle(application.getString(R.string.account_doesnt_exist))
            }
            106 -> alertDialog.setTitle(application.getString(R.string.server_error_title))
            else -> alertDialog.setTitle(application.getString(R.string.error))
        }

        alertDialog.setMessage(result.userMessage)

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, application.getString(R.string.ok_button_text)) { dialog, _ ->
            dialog.dismiss()
            callBack.onError()
        }

        // Status 101 reports success and never shows the dialog. Any other status shows it with a
        // support button that either dials or shows a call dialog.
        when (result.status) {
            101 -> callBack.onSuccess()
            else -> {
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, application.getString(R.string.call_support_button_text)) { _, _ ->
                    DialogUtils.dialOrShowCallDialog(activity, application.getString(R.string.tollFreePhoneNumber))
                    callBack.onError()
                }
                alertDialog.show()
            }
        }
    }

    /**
     * One result can trigger both methods: statuses 110 and 111 call onSuccess and then onError.
     */
    interface CallBack {
        fun onSuccess()
        fun onError()
    }
}
