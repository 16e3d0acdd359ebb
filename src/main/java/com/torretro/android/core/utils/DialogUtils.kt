/*
 * Builds and shows the app's alert dialogs, either for the activity given to a DialogUtils
 * instance or, in the companion, for an activity passed in or read from the application's
 * current-activity reference. Most methods fill an AlertDialog.Builder from string resources,
 * attach click listeners and show the dialog at once. Where a caller supplies one OnClickListener
 * for both buttons, it must branch on the which argument. Three fields hold state across calls:
 * the instance field alert blocks a second logo dialog, prodlistFailureDialogActive lets only one
 * of the two sign-out dialogs open at a time, and entitlementDialog keeps the last content picker
 * so the next call can dismiss it. Calls that may come from background threads move their UI work
 * to the main looper or runOnUiThread before building views.
 */
package com.torretro.android.core.utils

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.BulletSpan
import android.text.style.LeadingMarginSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.torretro.android.core.R
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.databinding.LoadingDeleteDialogBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.views.BaseLexiDialog

import java.util.Calendar

/**
 * Instance methods inflate layouts, read strings and show dialogs through the activity given here;
 * companion methods never use it.
 */
class DialogUtils(private val activity: Activity) {
    /**
     * Shows the trissels_help layout with a single negative Close button whose listener only
     * dismisses.
     */
    fun showTrisselsHelp() {
        val inflater: LayoutInflater = activity.layoutInflater
        val layout: View = inflater.inflate(R.layout.trissels_help, null)

        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setView(layout)
        builder.setTitle(R.string.trissels_help_title)
        builder.setNegativeButton(
            R.string.close_button_text
        ) { dialog, which -> dialog.dismiss() }

        val dialog = builder.create()
        dialog.show()

        // The window exists once show() has run, so the background colour is swapped here for this
        // dialog only.
        dialog.window?.setBackgroundDrawable(
            ColorDrawable(ContextCompat.getColor(activity, R.color.contrast_background))
        )
    }

    fun showAboutTrissels() {
        // The current calendar year is supplied as both format arguments of trissels_dialog_text.
        val year: Int = Calendar.getInstance()[Calendar.YEAR]
        // getString already substitutes both arguments; String.format then runs over that result
        // with no further arguments.
        val mesgStr: String = String.format(
            activity.getString(R.string.trissels_dialog_text, year, year)
        )

        // The button action is an empty lambda, so OK carries no extra work beyond what
        // BaseLexiDialog does itself.
        val dialogLexiFragment = activity.getString(R.string.trissels_about)?.let {
            BaseLexiDialog.newInstance(
                it, mesgStr,
                activity.getString(R.string.ok_button_text)
            ) { }
        }

        (activity as? FragmentActivity)?.supportFragmentManager?.let {
            // Shown only when the activity is a FragmentActivity; for any other Activity the safe
            // calls make the method return without displaying anything.
            dialogLexiFragment?.show(it, "AboutTrisselsDialog")
        }

    }

    /**
     * The same downloadAllCheck gets both the Download all and Cancel clicks, so the caller tells
     * them apart by the which value (BUTTON_POSITIVE or BUTTON_NEGATIVE); AlertDialog dismisses
     * itself after either.
     */
    fun showDownloadAllDialog(downloadAllCheck: DialogInterface.OnClickListener) {
        // Launch warning dialog if tried to download all drugs
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.getString(R.string.download_everything))
        builder.setMessage(activity.getString(R.string.download_storage))
        builder.setPositiveButton(
            activity.getString(
                R.string.download_all
            ), downloadAllCheck
        )
        builder.setNegativeButton(
            activity.getString(
                R.string.cancel_button_text
            ), downloadAllCheck
        )

        val alert: AlertDialog = builder.create()
        alert.show()
    }

    /**
     * Last logo dialog built by this instance; the duplicate check below works only within one
     * DialogUtils instance, because each instance has its own field.
     */
    private var alert: AlertDialog? = null
    fun showLogoChangeDialog() {

        // Ensure that only one instance of the dialog is created
        if (alert != null && alert!!.isShowing) {
            return  // If the dialog already exists, do nothing
        }
        // Dialog builder
        val dialogBuilder = AlertDialog.Builder(activity)

        // Inflate the custom title view using LayoutInflater
        val inflater = activity.layoutInflater
        val dialogTitleView = inflater.inflate(R.layout.qnf_dialog_logo_message, null)

        // Set the custom title view in the dialog
        dialogBuilder.setCustomTitle(dialogTitleView)

        // Set dialog message
        dialogBuilder.setMessage(R.string.qnf_welcome_title_message)

        // Set the positive button and its click listener
        dialogBuilder.setPositiveButton(R.string.close_button_text) { dialog, _ ->
            // Switch the launcher icon alias, then close the dialog
            SharedPreferencesManager.getInstance(activity).setLauncherIconReplaced()

            // The preference flag is written first, then the Qnf launcher alias is enabled and the
            // Lexi alias disabled. DONT_KILL_APP keeps the running process alive while the
            // launcher entry changes.
            val pm = activity.packageManager
            pm.setComponentEnabledSetting(
                ComponentName(activity, "com.torretro.android.core.activity.v2.QnfLauncherAlias"),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
            pm.setComponentEnabledSetting(
                ComponentName(activity, "com.torretro.android.core.activity.v2.LexiLauncherAlias"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )

            // Dismissal runs only after both component settings have been applied.
            dialog.dismiss()
        }

        // Create the dialog
        alert = dialogBuilder.create()

        // Show the dialog
        alert?.show()
    }

    /**
     * Members here belong to the class, so the two flags and entitlementDialog are shared by every
     * caller in the process.
     */
    companion object {
        /**
         * Posts to the main looper so any thread may call it. The target activity is whichever one
         * the application reference holds when the post runs. Not cancelable, so only the yes
         * button closes the dialog.
         */
        @JvmStatic
        fun showErrorDialog(lexiApplication: LexiApplication) {
            val mainLooper = Looper.getMainLooper()
            val handler = Handler(mainLooper)
            handler.post {
                // The reference itself and the activity it returns are checked separately; if
                // either is null, nothing is shown.
                if (lexiApplication.getCurrentActivityReference() != null) {
                    val currentActivity = lexiApplication.getCurrentActivityReference().get()
                    if (currentActivity != null) {
                        val alertDialogBuilder = AlertDialog.Builder(currentActivity)
                        alertDialogBuilder
                            .setTitle(com.torretro.android.core.R.string.attention) // set title
                            .setCancelable(false)
                            .setMessage("Unable to fetch data. Please download the book again.")
                            .setPositiveButton(
                                android.R.string.yes,
                                DialogInterface.OnClickListener { dialog, id ->
                                    dialog.dismiss()
                                })
                            .show()
                    }
                }
            }
        }

        /**
         * Shows default error dialog.
         * Use showDefaultErrorDialogWithCode to provide an error code.
         *
         * @param activity The activity.
         * @param resId    The string resource id of message to show.
         */
        fun showDefaultErrorDialog(activity: Activity, resId: Int) {
            // Unlike showDefaultErrorDialogWithCode, it builds and shows on the calling thread
            // with the given activity, without posting to the main looper.
            AlertDialog.Builder(activity)
                .setTitle(activity.getString(com.torretro.android.core.R.string.error))
                .setMessage(activity.getString(resId))
                .setNeutralButton(
                    com.torretro.android.core.R.string.ok,
                    DialogInterface.OnClickListener { dialog, whichButton -> dialog.dismiss() })
                .show()
        }

        /**
         * Shows default error dialog.
         *
         * @param resId     The string resource id of message to show.
         * @param errorCode The error code posted in method called.
         */
        fun showDefaultErrorDialogWithCode(resId: Int, errorCode: Int) {
            // Posted to the main looper and aimed at the current activity, so it can be called
            // from any thread. The message is the resource text plus the code in parentheses: text
            // "Server error" with errorCode 503 gives "Server error (503)".
            val mainLooper = Looper.getMainLooper()
            val handler = Handler(mainLooper)
            handler.post {
                if (LexiApplication.getApplication()
                        .getCurrentActivityReference() != null
                ) {
                    val currentActivity: Activity? =
                        LexiApplication.getApplication().getCurrentActivityReference().get()
                    if (currentActivity != null) {
                        // While LexiApplication.isOnline() is false no dialog appears; return@post
                        // leaves only the posted lambda.
                        if (!LexiApplication.isOnline()) {
                            return@post
                        }

                        AlertDialog.Builder(currentActivity)
                            .setTitle(currentActivity.getString(com.torretro.android.core.R.string.error))
                            .setMessage(currentActivity.getString(resId) + " (" + errorCode + ")")
                            .setNeutralButton(
                                com.torretro.android.core.R.string.ok
                            ) { dialog, whichButton -> dialog.dismiss() }
                            .show()
                    }
                }
            }
        }

        /**
         * Message is call_message, a space, then the number; OK only dismisses.
         */
        fun showCallDialog(activity: Activity, phoneNumber: String) {
            AlertDialog.Builder(activity)
                .setMessage(activity.getString(com.torretro.android.core.R.string.call_message) + " " + phoneNumber)
                .setNeutralButton(
                    com.torretro.android.core.R.string.ok
                ) { dialog, whichButton -> dialog.dismiss() }
                .show()
        }

        /**
         * Dials [phoneNumber] when telephony is enabled and some app handles ACTION_DIAL; otherwise
         * the number is offered through [showCallDialog].
         */
        fun dialOrShowCallDialog(activity: Activity, phoneNumber: String) {
            // The number is appended to the tel: scheme as given, with no reformatting.
            val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
            // Both checks must pass; resolveActivity returning null means no app handles
            // ACTION_DIAL, and startActivity would then throw ActivityNotFoundException.
            if (TelephoneUtil.isTelephonyEnabled(activity) && dialIntent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(dialIntent)
            } else {
                showCallDialog(activity, phoneNumber)
            }
        }

        // Launch warning dialog if tried to delete drugs
        fun showDeleteDialog(activity: Activity, check: DialogInterface.OnClickListener) {
            // Launch warning dialog
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
            // No title is set; check receives both Delete and Cancel clicks and must branch on
            // which.
            builder.setMessage(activity.getString(com.torretro.android.core.R.string.choosing_delete))
            builder.setPositiveButton(
                activity.getString(
                    com.torretro.android.core.R.string.delete_button_text
                ), check
            )
            builder.setNegativeButton(
                activity.getString(
                    com.torretro.android.core.R.string.cancel_button_text
                ), check
            )

            val alert: AlertDialog = builder.create()
            alert.show()
        }

        fun showResetFieldOrderDialog(
            activity: Activity,
            check: DialogInterface.OnClickListener
        ) {
            // Same pattern as showDeleteDialog: one listener for Reset and Cancel, with title and
            // message taken from resources.
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.reset_fields_title)
            builder.setMessage(R.string.reset_fields_message)
            builder.setPositiveButton(activity.getString(R.string.reset), check)
            builder.setNegativeButton(activity.getString(R.string.cancel_button_text), check)
            val alert: AlertDialog = builder.create()
            alert.show()
        }

        /**
         * Uses the framework android.app.AlertDialog. It cannot be cancelled by back press or an
         * outside tap, so the caller owns the returned dialog and must dismiss it when the work
         * ends.
         */
        fun getDeleteProgressDialog(activity: FragmentActivity, isExpired: Boolean = false): Dialog {
            val builder = android.app.AlertDialog.Builder(activity)
            val dialogBinding = LoadingDeleteDialogBinding.inflate(activity.layoutInflater)

            // Only the expired case changes the label; otherwise the text from the layout stays.
            if (isExpired) {
                dialogBinding.textViewdeletingdataset.text = activity.getString(R.string.deleting_all_expired)
            }

            builder.setView(dialogBinding.root)
            builder.setCancelable(false)
            // builder.show() creates and displays the dialog in one step and returns it.
            return builder.show()
        }

        /**
         * activity is nullable because showExpirationWarningIfNeeded passes the current-activity
         * reference read 500 ms later; a null, finishing or destroyed activity gets no dialog.
         */
        fun showExpirationWarning(activity: Activity?, sharedPreferencesManager: SharedPreferencesManager) {
            activity?.let {
                if (!it.isFinishing && !it.isDestroyed) {
                    val builder = AlertDialog.Builder(it)
                    builder.setTitle(it.getString(com.torretro.android.core.R.string.expiration_warning_title))

                    // SSO users see a separate message; the title and OK button are the same for
                    // both.
                    val message = if (sharedPreferencesManager.isSsoUser) {
                        it.getString(com.torretro.android.core.R.string.sso_expiration_warning_message)
                    } else {
                        it.getString(com.torretro.android.core.R.string.expiration_warning_message)
                    }

                    builder.setMessage(message)

                    builder.setPositiveButton(com.torretro.android.core.R.string.ok_button_text) { dialog, _ ->
                        dialog.dismiss()
                    }

                    val dialog = builder.create()
                    dialog.show()
                }
            }
        }

        /**
         * Shared by accountAccessDeniedDialog and showProdListFailureDialog. It is set just before
         * either dialog shows and cleared only by that dialog's button, so only one of the two can
         * be open at a time.
         */
        @JvmStatic
        private var prodlistFailureDialogActive = false

        fun accountAccessDeniedDialog(activity: Activity) {
            // The first checks run on the caller's thread; LoginActivity is excluded, so no
            // sign-out prompt appears on the login screen itself.
            if (activity.isFinishing || prodlistFailureDialogActive || activity is LoginActivity) {
                return
            }

            activity.runOnUiThread(Runnable {
                // Rechecked on the UI thread because two calls may both pass the outer check
                // before either runnable runs.
                if (prodlistFailureDialogActive) {
                    return@Runnable
                }
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(activity.getString(R.string.access_problem))
                builder.setMessage(activity.getString(R.string.your_subscription_expired_you_will_be_redirected))
                builder.setCancelable(false)
                builder.setPositiveButton(
                    activity.getString(R.string.sign_out),
                    DialogInterface.OnClickListener { dialog, which ->
                        prodlistFailureDialogActive = false
                        // The flag is cleared before logout, so a later access failure can prompt
                        // again.
                        NavigationManager.doLogout(activity)
                        dialog.dismiss()
                    })
                val dialog = builder.create()

                // this is important
                if (!dialog.isShowing) {
                    // Once set, further calls to either method return early until the sign-out
                    // button clears the flag.
                    prodlistFailureDialogActive = true
                    dialog.show()
                }
            })
        }

        /**
         * Last content picker built by showFormattedDialogWithSpinner; each call replaces it after
         * dismissing any dialog still showing.
         */
        private var entitlementDialog: android.app.AlertDialog? = null

        fun showProdListFailureDialog(
            activity: Activity,
            title: String
        ) {
            // Same guards and flag as accountAccessDeniedDialog, but the caller's text is the
            // message and the button reads OK.
            if (activity.isFinishing || prodlistFailureDialogActive || activity is LoginActivity) {
                return
            }

            activity.runOnUiThread(Runnable {
                if (prodlistFailureDialogActive) {
                    return@Runnable
                }
                val builder = AlertDialog.Builder(activity)

                builder.setMessage(title)
                builder.setCancelable(false)
                builder.setPositiveButton(
                    activity.getString(R.string.ok),
                    DialogInterface.OnClickListener { dialog, which ->
                        prodlistFailureDialogActive = false
                        // Log user out and navigate to Login Screen
                        NavigationManager.doLogout(activity)
                        dialog.dismiss()
                    })
                val dialog = builder.create()

                // this is important
                prodlistFailureDialogActive = true
                // Non-cancelable, so the OK button, which logs out, is the only way to close it.
                dialog.show()
            })
        }

        /**
         * Branches on account state: stale prodlist, IAP customers and logged-out users get
         * nothing. Without an active subscription the user is sent to MySubscriptions. Products
         * near expiry with no warning yet shown trigger a delayed warning. When nothing is near
         * expiry the shown flag is reset.
         */
        fun showExpirationWarningIfNeeded(
            activity: Activity,
            mAccountManager: AccountManager,
            sharedPreferencesManager: SharedPreferencesManager
        ) {
            // Recurring users get no expiration handling here
            val shouldAutoNavigateToDownloadWorkspace = ServerInfoDataManager.getInstance(activity).isRecuringUser()
            // A recurring user skips every branch below.
            if (!shouldAutoNavigateToDownloadWorkspace) {

                if (sharedPreferencesManager.isProdlistStale() ||
                    sharedPreferencesManager.isIAPCustomer() ||
                    !sharedPreferencesManager.isLoggedIn) {
                    return
                }

                if (!mAccountManager.hasActiveSubscription()) {
                    handleNoActiveProductsFromBackground(activity)
                } else if (mAccountManager.hasProductsAboutToExpire() &&
                    !sharedPreferencesManager.wasExpirationWarningShown()) {

                    // Marked as shown before posting, so a second call within the 500 ms delay
                    // does not queue another warning.
                    sharedPreferencesManager.setProductExpirationWarningShown(true)

                    val handler = Handler(Looper.getMainLooper())

                    handler.postDelayed({
                        // The activity is looked up when the post runs, not taken from the
                        // activity argument, so the warning lands on whichever screen is current
                        // by then.
                        showExpirationWarning(
                            LexiApplication.getApplication().currentActivityReference.get(),
                            sharedPreferencesManager
                        )
                    }, 500)
                } else if (!mAccountManager.hasProductsAboutToExpire()) {
                    // Resetting the flag lets a later approaching expiry warn again; when products
                    // are near expiry and the warning was already shown, nothing happens.
                    sharedPreferencesManager.setProductExpirationWarningShown(false)
                }
            }
        }

        /**
         * Opens the MySubscriptions module on the UI thread unless the activity is already
         * finishing.
         */
        private fun handleNoActiveProductsFromBackground(mActivity: Activity) {
            if (mActivity.isFinishing) {
                return
            }

            mActivity.runOnUiThread {
                NavigationManager.goToModule(
                    mActivity,
                    Module.MySubscriptions
                )
            }
        }

        /**
         * Builds a styled message, fills the spinner through HintAdapter and shows a
         * non-cancelable dialog. Save reports the spinner's selected position to selectedPosition
         * after a 500 ms progress display.
         */
        fun showFormattedDialogWithSpinner(context: Activity, isCancelable: Boolean, entitlements: MutableList<String>, currentEntitlement: String, selectedPosition: (Int) -> Unit) {

            // Local copy so the argument can be replaced by the hint text below.
            var currentEntitlement = currentEntitlement

            // Fall back to the hint when nothing valid is selected
            if (currentEntitlement == "No Content Selected" || !entitlements.contains(currentEntitlement)) {
                // The hint is used when no real entitlement is current; it is not in entitlements,
                // so indexOf further down returns -1 for it.
                currentEntitlement = "Select your content"
            }

            // Create bulleted text with styling
            val firstLine = "Choose your content for Lexidrug"
            val secondLine = "Please select your content from the choices below."
            val thirdLine = "This will set the best experience for you in Lexidrug, such as making your drug formulary available."

            // Message layout: a bold first line, a blank line, then two bulleted lines.
            val sb = SpannableStringBuilder()

            var s: SpannableString = SpannableString(firstLine)
            s.setSpan(StyleSpan(Typeface.BOLD), 0, s.length, 0)
            sb.append(s)
            // Line break
            sb.append("\n\n")

            val bulletLines = listOf(secondLine, thirdLine)
            for ((index, line) in bulletLines.withIndex()) {
                s = SpannableString(line)

                // Define bullet character and add to the beginning of each line
                val bulletSpan = BulletSpan(20, ContextCompat.getColor(context, R.color.black_text))
                // The 40 px leading margin indents each bullet line, and BulletSpan draws a bullet
                // with a 20 px gap in black_text colour.
                s.setSpan(LeadingMarginSpan.Standard(40), 0, s.length, 0)
                s.setSpan(bulletSpan, 0, s.length, 0)
                sb.append(s)

                // Add line break except for the last line
                if (index < bulletLines.size - 1) {
                    sb.append("\n")
                }
            }

            // Inflate custom layout
            val inflater = LayoutInflater.from(context)
            val dialogView = inflater.inflate(R.layout.entitlement_dialog_layout, null)
            val dialogMessageText = dialogView.findViewById<TextView>(R.id.message_text)
            val saveBtn = dialogView.findViewById<Button>(R.id.save_entitlements)
            val cancelBtn = dialogView.findViewById<Button>(R.id.cancel_entitlements)

            dialogMessageText.text = sb

            // Create spinner and populate with data
            val entitlementsSpinner = dialogView.findViewById<Spinner>(R.id.spinnerEntitlements)
            val adapter = HintAdapter(context, android.R.layout.simple_spinner_item, entitlements, currentEntitlement)
            adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
            entitlementsSpinner.adapter = adapter

            // Preselects the current entitlement's index in the list.
            entitlementsSpinner.setSelection(entitlements.indexOf(currentEntitlement)) // Set default selection


            // Dismiss dialog if it's already shown
            if (entitlementDialog != null && entitlementDialog!!.isShowing) {
                // A dialog left from an earlier call is dismissed first; any exception from
                // dismissing it is ignored.
                try {
                    entitlementDialog?.dismiss()
                } catch (e: Exception) { }
            }

            // Create AlertDialog
            val alertDialogBuilder = android.app.AlertDialog.Builder(context)

            // Custom title with a back button
            val layout = inflater.inflate(R.layout.entitlement_dialog_title, null)
            val backBtn = layout.findViewById<ImageView>(R.id.backBtn)

            alertDialogBuilder.setCustomTitle(layout)
            alertDialogBuilder.setView(dialogView)
            alertDialogBuilder.setCancelable(false)
            // The dialog is stored before listeners are attached; the button handlers read
            // entitlementDialog when they run.
            entitlementDialog = alertDialogBuilder.create()

            entitlementsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Save is enabled only when the chosen position is not the adapter's hint
                    // position.
                    adapter.selectItemAt(position)
                    saveBtn.toggleEnable(!adapter.isHintPosition(position))
                }

                override fun onNothingSelected(parent: AdapterView<*>?) { }
            }


            // Button listeners are wired when the dialog shows. Save displays the progress bar,
            // then after 500 ms passes the spinner's position at that moment to selectedPosition,
            // hides the bar and dismisses.
            entitlementDialog?.setOnShowListener {
                saveBtn.setOnClickListener {
                    val progressBar = dialogView.findViewById<ProgressBar>(R.id.progressBar)
                    progressBar.show()
                    Handler(Looper.getMainLooper()).postDelayed({
                        selectedPosition(entitlementsSpinner.selectedItemPosition)
                        progressBar.hide()
                        entitlementDialog?.dismiss()
                    }, 500)
                }

                // Because the dialog itself is non-cancelable, isCancelable only decides whether
                // Cancel and the back arrow appear. When false, Save, with the layout's default
                // label, is the only way out.
                if (isCancelable) {
                    saveBtn.text = context.resources.getString(R.string.save_changes_button_text)
                    cancelBtn.visibility = View.VISIBLE
                    cancelBtn.setOnClickListener { entitlementDialog?.dismiss() }

                    backBtn.visibility = View.VISIBLE
                    backBtn.setOnClickListener { entitlementDialog?.dismiss() }
                    }
            }


            entitlementDialog?.show()
        }

        /**
         * The listener is null, but AlertDialog still dismisses itself when OK is tapped.
         */
        fun showFileNotFound(activity: Activity) {
            AlertDialog.Builder(activity)
                .setMessage(R.string.sorry_try_again_later)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }
}
