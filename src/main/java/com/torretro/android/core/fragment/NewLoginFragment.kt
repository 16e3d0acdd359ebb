/*
 * Drives the email sign-in screen in two stages. The first tap on the sign-in button looks up the
 * identity provider for the email and either starts a provider login or reveals the password
 * field; the second tap runs a version check and then a password login. Results come back through
 * AuthViewModel LiveData for login, MSAL, MFA challenge and loading, which onViewCreated wires up,
 * and onLoginRequestResult turns them into error dialogs, a device-reset retry, or a call on the
 * host's LoginFragmentCallback. Side paths restore an in-app subscription, send a forgot-password
 * request on a background AsyncTask, and warn about rooted devices. Shared preferences carry the
 * remember-me flag, the stored email and the chosen provider.
 */
package com.torretro.android.core.fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.Purchase
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputLayout
import com.torretro.android.core.NavUtilFlavored
import com.torretro.android.core.R
import com.torretro.android.core.activity.v2.MfaChallengeActivity
import com.torretro.android.core.activity.v2.NeedHelpSigningInActivity
import com.torretro.android.core.activity.v2.RegistrationIAPActivity
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.interfaces.OnCompleteListener
import com.torretro.android.core.managers.IAPManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.ForgotPasswordResult
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.LexiIdentityProvider
import com.torretro.android.core.model.RegistrationResult
import com.torretro.android.core.service.edge.IDPUserInfoCallback
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.service.edge.VersionCheckCallBack
import com.torretro.android.core.service.edge.VersionCheckDataManager
import com.torretro.android.core.utils.AppUtil
import com.torretro.android.core.utils.DecryptUtil
import com.torretro.android.core.utils.DeviceRootCheckUtil
import com.torretro.android.core.utils.DialogUtils
import com.torretro.android.core.utils.FirebaseAnalyticsManager
import com.torretro.android.core.utils.UserType
import com.torretro.android.core.utils.hide
import com.torretro.android.core.utils.isVisible
import com.torretro.android.core.utils.show
import com.torretro.android.core.viewmodel.AuthViewModel
import com.torretro.android.core.viewmodel.AuthViewModelFactory
import com.torretro.android.core.views.AppInfoView
import com.torretro.android.core.views.BaseLexiDialog
import com.torretro.android.core.views.LexiProgressDialog
import com.torretro.android.core.views.custom.LoginErrorView
import com.wkhealth.ce.microservice.lexicomp.mobile.iap.model.IAPInfo
import java.net.UnknownHostException
import org.koin.android.ext.android.inject

class NewLoginFragment : Fragment() {

    private var etEmailAddress: AppCompatEditText? = null
    private var etPassword: AppCompatEditText? = null
    private var btnLogin: Button? = null
    private var btnForgotPassword: TextView? = null
    private var btnSubscribe: Button? = null
    /**
     * Holds the provider found by checkUserInfo until a login result arrives. The startLogin
     * observer or the MSAL observer then saves it as the selected provider. The Microsoft button
     * resets it to null so a later MSAL success does not store a stale provider.
     */
    var tempProvider: LexiIdentityProvider?= null

    /**
     * Assigned in onViewCreated from the application. Both background tasks dereference it with
     * !!, so they must only run after the view has been created.
     */
    var mAccountManager: AccountManager? =null

    /**
     * A new dialog instance is created each time isLoading turns true. The same reference is
     * dismissed when isLoading turns false and again in onStop.
     */
    private var progressDialog: LexiProgressDialog? = null

    /**
     * Created in onViewCreated and set to null in onDestroyView, so later calls made through
     * iapMgr?. do nothing. Callbacks already holding the manager as mgr still run.
     */
    private var iapMgr: IAPManager? = null

    /**
     * Assigned in onViewCreated. Both text watchers and every login click hide it before new work
     * starts.
     */
    lateinit var loginErrorView: LoginErrorView
    /**
     * Never assigned in this class; the host must set it before any login, MFA or IAP-restore
     * result arrives. Reading it unset throws UninitializedPropertyAccessException.
     */
    lateinit var loginFragmentCallBack: LoginFragmentCallback
    private lateinit var rememberMeCheckbox: MaterialCheckBox
    private lateinit var rememberMeTitle: TextView
    private lateinit var needHelpSigningIn: TextView
    private lateinit var emailInputLayout: TextInputLayout
    private lateinit var passwordInputLayout: TextInputLayout
    private lateinit var btnMicrosoftLogin: Button
    private lateinit var btnProviderLogin: Button
    private lateinit var btnSignInOther: Button
    private lateinit var showPassword: TextView
    private lateinit var passwordLayout: LinearLayout
    private lateinit var layoutScroll: NestedScrollView

    private var lexiLogoImage: ImageView? = null
    private val viewModelFactory: AuthViewModelFactory by inject()

    /**
     * Built on first access and scoped to this fragment, using the factory that Koin injects. The
     * observers registered in onViewCreated and the click handlers all share this one instance.
     */
    val viewModel: AuthViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[AuthViewModel::class.java]
    }

    private val sharedPreferences: SharedPreferencesManager by inject()

    private val deviceRootCheckUtil: DeviceRootCheckUtil by inject()

    /**
     * Registered as a field initializer because AndroidX requires registration before the fragment
     * is created. MfaChallengeActivity is launched through it from setupMfaChallenge, and the
     * outcome is handed back to the view model.
     */
    private val mfaChallengeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val mfaCompletionId = result.data?.getStringExtra("EXTRA_MFA_COMPLETION_ID")
            // Only RESULT_OK with a non-empty completion id counts as success. RESULT_OK without
            // an id, like any code other than 1, falls through to cancelMfaChallenge.
            if (result.resultCode == Activity.RESULT_OK && !mfaCompletionId.isNullOrEmpty()) {
                viewModel.submitMfaCompletionId(mfaCompletionId)
            } else if (result.resultCode == 1) {
                // result code 1 reports a failed challenge
                viewModel.failMfaChallenge()
            } else {
                viewModel.cancelMfaChallenge()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The scroll view is kept so showMfaFailure can scroll back to the top, where the error
        // banner sits.
        val mView: View = inflater.inflate(R.layout.new_login, null)
        layoutScroll = mView.findViewById(R.id.login_layout_scroll)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mAccountManager = (requireActivity().application as LexiApplication).getAccountManager()

        iapMgr = IAPManager(requireActivity())

        // Every widget is looked up through the activity rather than the inflated view. Each id
        // must resolve there, or the casts and lateinit assignments below fail.
        etEmailAddress = requireActivity().findViewById<View>(R.id.etloginEmail) as AppCompatEditText
        etPassword = requireActivity().findViewById<View>(R.id.etloginPassword) as AppCompatEditText
        btnLogin = requireActivity().findViewById<View>(R.id.btnSignIn) as Button
        btnForgotPassword = requireActivity().findViewById<View>(R.id.btnForgotPassword) as TextView
        btnSubscribe = requireActivity().findViewById<View>(R.id.btnSubscribe) as Button
        btnMicrosoftLogin = requireActivity().findViewById(R.id.btnMicrosoftLogin)
        btnProviderLogin = requireActivity().findViewById(R.id.btnProviderLogin)
        btnSignInOther = requireActivity().findViewById(R.id.sign_in_other)
        passwordLayout = requireActivity().findViewById(R.id.password_layout)
        showPassword = requireActivity().findViewById(R.id.showPassword)
        rememberMeCheckbox = requireActivity().findViewById(R.id.remember_me_checkbox)
        rememberMeTitle = requireActivity().findViewById(R.id.rememberMeTitle)
        needHelpSigningIn = requireActivity().findViewById(R.id.need_help_signing_in)
        emailInputLayout = requireActivity().findViewById(R.id.email_input_layout)
        passwordInputLayout = requireActivity().findViewById(R.id.password_input_layout)
        loginErrorView = requireActivity().findViewById(R.id.loginErrorView)

        // Provider buttons and the MSAL result observer are set up before setupUi, which may start
        // a Microsoft login straight away from the launch intent.
        onMicrosoftLoginSetup()

        setupUi()
        setupMfaChallenge()

        // Any change to the email clears its error and the banner. It also collapses the password
        // stage, so editing the email after the password field appeared sends the next tap back to
        // the provider lookup.
        etEmailAddress!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                emailInputLayout.error = null
                loginErrorView.hideView()
                updateSignInFields(etEmailAddress!!, isEmail = true)
            }
        })

        // Password edits only clear the password error and the banner; they never change the
        // stage.
        etPassword?.addTextChangedListener(object  : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                passwordInputLayout.error = null
                loginErrorView.hideView()
                updateSignInFields(etPassword!!, isEmail = false)
            }
        } )

        // Installs the click handler on the show/hide label. The field keeps its layout input type
        // until the first tap.
        togglePasswordVisibility()

        // Restore flow: when there is no active purchase, the user goes to registration. When
        // there is one, the manager tries to restore it; a non-null IAPInfo calls onIAPRestore,
        // while a null result or any error opens registration. Every branch dismisses the wait
        // dialog first.
        btnSubscribe?.setOnClickListener {

            val restoringWaitDialog = ProgressDialog.show(
                activity,
                resources.getString(R.string.restoring_subscription_title),
                ""
            )
            iapMgr?.let { mgr ->
                mgr.activeIAPSubscription(object : OnCompleteListener<Purchase?> {
                    override fun results(item: Purchase?) {
                        if (item == null) {
                            restoringWaitDialog.dismiss()
                            startActivity(
                                Intent(activity, RegistrationIAPActivity::class.java)
                            )
                            return
                        }
                        mgr.restoreActiveSubscription(object : OnCompleteListener<IAPInfo?> {
                            override fun results(items: IAPInfo?) {
                                if (items != null) {
                                    restoringWaitDialog.dismiss()
                                    loginFragmentCallBack.onIAPRestore()
                                } else {
                                    restoringWaitDialog.dismiss()
                                    startActivity(
                                        Intent(activity, RegistrationIAPActivity::class.java)
                                    )
                                }
                            }

                            override fun error(exception: Exception) {
                                restoringWaitDialog.dismiss()
                                startActivity(
                                    Intent(activity, RegistrationIAPActivity::class.java)
                                )
                            }
                        })
                    }

                    override fun error(exception: Exception) {
                        restoringWaitDialog.dismiss()
                        if (activity != null) {
                            startActivity(
                                Intent(activity, RegistrationIAPActivity::class.java)
                            )
                        }
                    }
                })
            }

        }

        // Runs once per view creation to relabel the subscribe button as restore when a purchase
        // with a state other than 0 exists. Errors leave the label unchanged. The activity check
        // is needed because getString requires the fragment to be attached.
        iapMgr?.activeIAPSubscription(object : OnCompleteListener<Purchase?> {
            override fun results(items: Purchase?) {
                if (items != null) {
                    if (activity != null && items.purchaseState != 0) {
                        btnSubscribe?.text = getString(R.string.subscribe_button_title_restore)
                    }
                }
            }

            override fun error(exception: Exception) {}
        })

        // The app info view is shown only in non-production builds.
        requireActivity()
            .findViewById<AppInfoView>(R.id.app_info_view)
            .visibility = if (AppUtil.isProdBuild()) View.GONE else View.VISIBLE

        setDebugMenu()

        // The click listeners are attached last, after every view they touch has been bound.
        btnLogin!!.setOnClickListener(btnLoginClick)
        btnForgotPassword!!.setOnClickListener(btnForgotPasswordClick)
    }

    private fun togglePasswordVisibility() {

        val showStringText = resources.getString(R.string.show)
        val hideStringText = resources.getString(R.string.hide)

        showPassword.setOnClickListener {

            // Input type 1 is InputType.TYPE_CLASS_TEXT with no variation, which only the else
            // branch sets to reveal the password. Example: the layout's masked type is
            // TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD, which is 129, so the first tap
            // reveals the password and sets the label to hide. The next tap sees 1 and masks it
            // again.
            if (etPassword?.inputType == 1) {
                showPassword.text = showStringText
                showPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.outlined_eye_ic
                    ), null, null, null
                )

                etPassword?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

            } else {
                showPassword.text = hideStringText
                showPassword.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.filled_eye_ic
                    ), null, null, null
                )
                etPassword?.inputType =  InputType.TYPE_CLASS_TEXT
            }
        }
    }

    /**
     * Clears the error of whichever field changed. Only an email change also resets the password
     * stage.
     */
    private fun updateSignInFields(editText: EditText, isEmail: Boolean) {

        if (isEmail) {
            emailInputLayout.error = null
            updateSignInFieldsOnEmailChange()

        } else {
            passwordInputLayout.error = null
        }
    }

    private fun updateSignInFieldsOnEmailChange() {
        // Does nothing while in the email-only stage. Otherwise it drops the typed password, hides
        // the password field and the forgot button, and relabels the button to continue. The next
        // click then runs checkUserInfo again.
        if (passwordLayout.isVisible()) {
            etPassword?.text?.clear()
            passwordInputLayout.error = null
            passwordLayout.hide()
            btnForgotPassword?.hide()
            btnLogin?.text = resources.getString(R.string.continue_login)
        }
    }

    private fun setDebugMenu() {
        val context = context
        // The developer menu is wired only when the server info manager enables it and the
        // fragment has a context.
        if (context != null && ServerInfoDataManager.getInstance(context)
                .isDeveloperMenuEnabled()
        ) {
            lexiLogoImage = requireActivity().findViewById(R.id.iLexiLogoImage)

            // A long press on the logo opens the app settings. Returning false leaves the long
            // click unconsumed.
            lexiLogoImage!!.setOnLongClickListener {
                NavUtilFlavored.launchAppSettings(requireActivity(), true)
                false
            }
        }
    }

    private fun setupUi() {
        setupRememberMe()
        needHelpSigningIn.setOnClickListener {
            startActivity(Intent(activity, NeedHelpSigningInActivity::class.java))
        }
        // The launch intent can carry an error key. MSAL_GENERAL_ERROR shows a toast,
        // MSAL_SIGN_IN_AGAIN restarts the Microsoft login, and any other non-null value is shown
        // as the message of an OK dialog.
        val errorArgs = requireActivity().intent.getStringExtra("OPEN_LOGIN_WITH_ERROR_KEY")
        if(errorArgs == "MSAL_GENERAL_ERROR") {
            Toast.makeText(requireContext(), getString(R.string.something_went_wrong_please_sign_in_again),
                Toast.LENGTH_LONG
            ).show()
        }
        else if(errorArgs == "MSAL_SIGN_IN_AGAIN") {
            viewModel.loginWithMicrosoft(requireActivity())
        }
        else if(errorArgs != null) {
            AlertDialog.Builder(requireContext()).
            setMessage(errorArgs).
            setPositiveButton(R.string.ok_button_text) { _, _ -> }.show()
        }

        // The loading observer and the root check run after the remember-me state and any launch
        // error have been applied.
        setupLoading()
        checkDeviceRooted()
    }

    private fun clearValidationErrors() {
        emailInputLayout.error = null
        passwordInputLayout.error = null
    }

    /**
     * Two-stage flow. While the password field is hidden the button checks the identity provider
     * for the email. Once it is visible the button performs the password login. All spaces are
     * removed from the email, so " a b " becomes "ab"; the password is sent as typed.
     */
    private val btnLoginClick = View.OnClickListener {
        val email: String =
            etEmailAddress!!.text.toString().replace(" ", "")
        val password: String =
            etPassword!!.text.toString()
        loginErrorView.hideView()
        clearValidationErrors()
        // Both checks run before either result is used, so an empty email and an empty visible
        // password show their errors together. The password is checked only in the password stage.
        if (email.isEmpty()) {
            emailInputLayout.error = resources.getString(R.string.please_enter_your_email)
        }

        if (passwordLayout.isVisible() && password.isEmpty() ) {
            passwordInputLayout.error = resources.getString(R.string.please_enter_your_password)
        }

        // The request goes ahead only when neither check above set an error.
        if(emailInputLayout.error == null && passwordInputLayout.error == null) {
            // The remember-me flag is written on every valid tap, before any result arrives. The
            // email is stored only while the box is checked; unchecking the box already erased it
            // through the checkbox listener.
            sharedPreferences.isRememberMeOn = rememberMeCheckbox.isChecked
            if (rememberMeCheckbox.isChecked) {
                sharedPreferences.email = email
            }

            if(passwordLayout.isVisible()) {
                doSSRLogin(email, password)
            }
            else {
                checkUserInfo(email)
            }
        }
    }

    private fun doSSRLogin(email: String, password: String) {

        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard so the progress dialog and any result dialog are not covered.
        imm.hideSoftInputFromWindow(etEmailAddress!!.windowToken, 0)

        val versionCheckLoadingIndicator = ProgressDialog.show(
            activity,
            requireActivity().resources.getString(R.string.contacting_server),
            requireActivity().resources.getString(R.string.loading_indicator)
        )

        // The last-seen record is cleared before each check. isCurrent, isStaleUpdateLater and
        // shouldContinue go on to startLogin. The other outcomes only dismiss the indicator, which
        // ends this login attempt.
        val versoinCheckDataManager = VersionCheckDataManager(this.activity)
        versoinCheckDataManager.clearLastSeen()
        versoinCheckDataManager.checkVersion(object : VersionCheckCallBack {
            override fun isCurrent() {
                startLogin(versionCheckLoadingIndicator, email, password)
            }

            override fun isStaleUpdateLater() {
                startLogin(versionCheckLoadingIndicator, email, password)
            }

            // The manager shows the upgrade (expired) or stale dialog itself; the stale dialog's
            // "update later" goes on with the login through isStaleUpdateLater.
            override fun hasExpired() = versionCheckLoadingIndicator.dismiss()

            override fun isStale() = versionCheckLoadingIndicator.dismiss()

            override fun shouldContinue() {
                startLogin(versionCheckLoadingIndicator, email, password)
            }

            override fun hasClickedUpgradeNow() = versionCheckLoadingIndicator.dismiss()

        })
    }

    private fun checkUserInfo(email: String) {
        viewModel.checkUserInfo(email, object : IDPUserInfoCallback {
            override fun onSuccess(responseCode: Int, lexiIdentityProvider: LexiIdentityProvider?) {
                // A 200 marks the user as SSO and starts a provider login with the email
                // prefilled, but only when both the provider and its domain hint are non-null;
                // otherwise nothing visible happens. Any other code marks the user as non-SSO and
                // opens the password stage.
                if (200 == responseCode) {
                    sharedPreferences.isSsoUser = true
                    lexiIdentityProvider?.let { provider ->
                        provider.domainHint?.let { domain ->
                            tempProvider = provider
                            viewModel.loginWithOther(domain, requireActivity(), etEmailAddress?.text.toString())
                        }
                    }
                }
                else {
                    sharedPreferences.isSsoUser = false
                    // Off Android's VM (the host) Retrofit calls back on OkHttp's thread: the views
                    // change on the UI thread.
                    requireActivity().runOnUiThread {
                        passwordLayout.show()
                        btnForgotPassword?.show()
                        btnLogin?.text = resources.getString(R.string.sign_in)
                        etPassword?.requestFocus()
                    }
                }
            }

            // Every failure reaches the user as a network or server error dialog. Off Android's VM
            // (the host) Retrofit calls back on OkHttp's thread, so the dialog is shown on the UI thread.
            override fun onFailure(t: Throwable) {
                activity?.runOnUiThread { handleNoNetworkError(t, email) }
            }
        })
    }

    fun handleNoNetworkError(t: Throwable, email: String) {
        t.printStackTrace()

        // Only unknown-host failures are logged to analytics, but every failure gets the dialog
        // below.
        if (t is UnknownHostException) {
            FirebaseAnalyticsManager.logNetworkError(t)
        }
        val notConnectedMessage =
            resources.getString(R.string.cant_connect_to_server_error_with_support)
        // The literal "$1" in the string resource is replaced by the toll-free number.
        val replaceTel = notConnectedMessage.replace(
                "$1",
                resources.getString(R.string.tollFreePhoneNumber)
            )
        // Status 102 (or 106 for other failures) is synthesized so the regular error dialog
        // is reused, with no progress dialog and an empty password.
        onLoginRequestResult(
            RegistrationResult(
                if (t is UnknownHostException) 102 else 106,
                replaceTel
            ), null, email, ""
        )
    }

    private fun startLogin(versionCheckLoadingIndicator: ProgressDialog, email: String, password: String) {
        // The version-check indicator may already be gone, so it is dismissed only if it is still
        // showing.
        if (versionCheckLoadingIndicator.isShowing) {
            versionCheckLoadingIndicator.dismiss()
        }
        val loginWaitingDialog  = ProgressDialog.show(
            activity,
            resources.getString(R.string.contacting_server),
            resources.getString(R.string.processing_login)
        )

        // The variable is lateinit so the lambda can refer to itself and unregister after the
        // first result.
        lateinit var observer: Observer<RegistrationResult?>
        observer = Observer {
            // Null values are skipped. After a real result the observer removes itself and clears
            // the LiveData, so a later startLogin does not replay an old result. The stored
            // provider is saved whatever the status.
            it?.let {
                // Dismissed before dispatching the result; the status 107 reset path shows this
                // same dialog again.
                loginWaitingDialog.dismiss()
                onLoginRequestResult(it, loginWaitingDialog, email, password)
                tempProvider?.let {
                    sharedPreferences.saveSelectedProvider(it)
                }

                viewModel.loginResult.removeObserver(observer)
                viewModel.clearLoginLiveData()
            }
        }
        viewModel.loginResult.observe(viewLifecycleOwner, observer)
        viewModel.login(email, password)
    }

    private fun callSupport() {
        // Uses the toll-free number from resources; it does nothing once the fragment is detached.
        activity?.let { DialogUtils.dialOrShowCallDialog(it, resources.getString(R.string.tollFreePhoneNumber)) }
    }

    private fun onLoginRequestResult(
        registrationResult: RegistrationResult?,
        myProgressDialog: ProgressDialog?,
        email: String,
        password: String
    ) {
        // A null result or a detached fragment leaves the screen untouched, including the enabled
        // state of the inputs.
        if (activity != null && registrationResult != null) {

            // Status 112 needs no further handling here.
            if (registrationResult.status == 112) {
                return
            }

            val myDialog = AlertDialog.Builder(activity).create()
            // The status picks the dialog title, or a dedicated handler for 108 (wrong
            // credentials) and 113 (MFA failure). Example: 107 gets the registration error title,
            // its message plus the reset-devices text, and OK, call-support and reset-devices
            // buttons.
            when (registrationResult.status) {
                102 -> {
                    myDialog.setTitle(resources.getString(R.string.network_error_title))
                }
                106 -> {
                    myDialog.setTitle(resources.getString(R.string.server_error_title))
                }
                108 -> {
                    handleWrongCredentialsLoginError()
                    return
                }

                113 ->  {
                    showMfaFailure()
                    return
                }
                else -> {
                    myDialog.setTitle(resources.getString(R.string.registration_error_title))
                }
            }
            myDialog.setMessage(
                if (registrationResult.status == 107) registrationResult.userMessage + "\n\n" + resources.getString(
                    R.string.reset_devices_message
                ) else registrationResult.userMessage
            )
            myDialog.setButton(
                DialogInterface.BUTTON_POSITIVE,
                resources.getString(R.string.ok_button_text)
            ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
            // For 101, 110 and 111 the dialog built above is never shown, and the email is always
            // stored. Status 110 first decrypts the result args: success follows only when
            // decryption reports true, and an error calls onLoginFailed. Statuses 111 and 101 also
            // store the remember-me flag and report a success straight away.
            if (registrationResult.status == 101 || registrationResult.status == 111 || registrationResult.status == 110) {
                if (registrationResult.status == 110) {
                    sharedPreferences.email = email
                    val dd = DecryptUtil(requireActivity().baseContext)
                    dd.decryptContent(
                        registrationResult.args,
                        object : OnCompleteListener<Boolean> {
                            override fun results(results: Boolean?) {
                                if (results!!) loginFragmentCallBack.onLoginSuccess(
                                    UserType.BOT
                                )
                            }

                            override fun error(error: Exception) {
                                loginFragmentCallBack.onLoginFailed()
                            }
                        })
                } else if (registrationResult.status == 111) {
                    sharedPreferences.email = email
                    sharedPreferences.isRememberMeOn = rememberMeCheckbox.isChecked
                    loginFragmentCallBack.onLoginSuccess(UserType.BOT)
                } else {
                    sharedPreferences.email = email
                    sharedPreferences.isRememberMeOn = rememberMeCheckbox.isChecked
                    loginFragmentCallBack.onLoginSuccess(UserType.BOT)
                }
            } else {
                myDialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    resources.getString(R.string.call_support_button_text)
                ) { _: DialogInterface?, _: Int ->
                    callSupport()
                }
                if (registrationResult.status == 107) {
                    // Reset devices disables the inputs, shows the login progress dialog again and
                    // runs the deactivate-and-login task. Only startLogin passes a dialog, and
                    // handleNoNetworkError only produces 102 or 106, so status 107 always arrives
                    // here with one.
                    myDialog.setButton(
                        DialogInterface.BUTTON_NEUTRAL,
                        resources.getString(R.string.reset_devices_button_text)
                    ) { _: DialogInterface?, _: Int ->
                        setLoginComponentsEnabled(false)

                        if(myProgressDialog != null) {
                            myProgressDialog.show()
                        }
                        if(myProgressDialog != null) {
                            getDeactivateDevicesTask(email, password, myProgressDialog).execute()
                        }
                    }
                }
                myDialog.show()
            }
            // Re-enables the inputs for every status that got this far, including those whose
            // dialog is still open.
            setLoginComponentsEnabled(true)
        }
    }

    private fun showMfaFailure() {
        loginErrorView.showMfaFailure()
        // Scrolls to the top so the MFA failure banner, shown in the same error view, is visible.
        layoutScroll.smoothScrollTo(0, 0)
    }

    private fun handleWrongCredentialsLoginError() {
        // Drops the wrong password and its focus; the error view shows the inline credentials
        // error.
        etPassword?.setText("")
        etPassword?.clearFocus()
        loginErrorView.updateView(requireActivity(), true)
            }

    /**
     * Calls deactivateAllDevicesAndLogin on a background thread and handles the result on the main
     * thread. Status 101 stores the email and reports a success. Any other status shows an error
     * dialog titled by 102, 106 or otherwise, with OK and call-support buttons. Both branches
     * re-enable the inputs and dismiss the progress dialog.
     */
    private fun getDeactivateDevicesTask(email: String, password: String, loginWaitingDialog: ProgressDialog): AsyncTask<Void, Void, RegistrationResult> {
        return object : AsyncTask<Void, Void, RegistrationResult>() {
            override fun doInBackground(vararg params: Void): RegistrationResult {
                return mAccountManager!!.deactivateAllDevicesAndLogin(
                    email,
                    password
                )
            }

            override fun onPostExecute(registrationResult: RegistrationResult) {
                if (registrationResult.status != 101) {
                    if (activity != null) {
                        val myDialog = AlertDialog.Builder(activity).create()
                        when (registrationResult.status) {
                            102 -> {
                                myDialog.setTitle(resources.getString(R.string.network_error_title))
                            }
                            106 -> {
                                myDialog.setTitle(resources.getString(R.string.server_error_title))
                            }
                            else -> {
                                myDialog.setTitle(resources.getString(R.string.registration_error_title))
                            }
                        }
                        myDialog.setMessage(registrationResult.userMessage)
                        myDialog.setButton(
                            DialogInterface.BUTTON_POSITIVE,
                            resources.getString(R.string.ok_button_text)
                        ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                        myDialog.setButton(
                            DialogInterface.BUTTON_NEGATIVE,
                            resources.getString(R.string.call_support_button_text)
                        ) { _: DialogInterface?, _: Int ->
                            callSupport()
                        }
                        myDialog.show()
                    }
                } else {
                    sharedPreferences.email = email
                    loginFragmentCallBack.onLoginSuccess(UserType.BOT)
                }
                setLoginComponentsEnabled(true)
                loginWaitingDialog.dismiss()
            }
        }

    }

    private fun setupLoading() {
        // A fresh LexiProgressDialog is shown for each true value, and the latest one is dismissed
        // for each false value.
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) {
                progressDialog = LexiProgressDialog.newInstance()
                progressDialog?.show(requireActivity().supportFragmentManager, "progress_dialog")
            } else {
                progressDialog?.dismiss()
            }
        }
    }

    private fun setupMfaChallenge() {
        // After launching the challenge, the LiveData is cleared so that re-observing, for example
        // after the view is recreated, does not launch it again. The result returns through
        // mfaChallengeLauncher.
        viewModel.mfaChallenge.observe(viewLifecycleOwner) { challenge ->
            if (challenge != null) {
                mfaChallengeLauncher.launch(
                    MfaChallengeActivity.newIntent(requireContext(), challenge)
                )
                viewModel.clearMfaChallengeLiveData()
            }
        }
    }

    //Microsoft Login
    private fun onMicrosoftLoginSetup() {
        // A non-null MSAL result saves and clears any provider kept by checkUserInfo, stores the
        // remember-me flag and reports an SSO login success.
        onProviderChanged()
        viewModel.msalLoginResult.observe(viewLifecycleOwner) {
            it?.let {
                tempProvider?.let {
                    sharedPreferences.saveSelectedProvider(it)
                    tempProvider = null
                }
                sharedPreferences.isRememberMeOn = rememberMeCheckbox.isChecked
                loginFragmentCallBack.onLoginSuccess(UserType.SSO)
            }
        }
    }

    private fun onProviderChanged() {

        // A saved provider whose display name is not Microsoft (ignoring case) gets its own
        // sign-in button, which passes only its domain hint with no email. With no saved provider,
        // or a Microsoft one, the Microsoft buttons are shown and the provider button is hidden.
        val selectedProvider = sharedPreferences.getSelectedProvider()
        if (selectedProvider != null && !selectedProvider.displayName.equals("Microsoft", ignoreCase = true)) {
            showHideMicrosoftButton(false)
            // Must follow showHideMicrosoftButton(false), which hides this button along with the
            // Microsoft one.
            btnSignInOther.visibility = View.VISIBLE
            btnProviderLogin.text = getString(R.string.sign_in_with, selectedProvider.displayName)
            btnProviderLogin.visibility = View.VISIBLE
            btnProviderLogin.setOnClickListener {
                viewModel.loginWithOther(selectedProvider.domainHint, requireActivity())
            }
        } else {
            showHideMicrosoftButton(true)
            btnProviderLogin.visibility = View.GONE
        }
    }

    private fun showHideMicrosoftButton(show: Boolean) {
        // Click listeners are attached even when the buttons are hidden, so both are ready if they
        // are shown again.
        val isVisible = if (show) View.VISIBLE else View.GONE
        setVisibilityToMicrosoftLoginLink(isVisible)
        btnMicrosoftLogin.setOnClickListener {
            tempProvider = null
            viewModel.loginWithMicrosoft(requireActivity())
        }

        btnSignInOther.setOnClickListener {
            val dialogFragment = SignInAnotherWayFragment()
            // The chooser is added over the login container and put on the back stack, so Back
            // removes it.
            val ft = requireActivity().supportFragmentManager.beginTransaction()
            ft.add(R.id.login_fragment, dialogFragment)
            ft.addToBackStack(null)
            ft.commit()
        }
    }

    private fun setVisibilityToMicrosoftLoginLink(visibility: Int) {
        btnMicrosoftLogin.visibility = visibility
        btnSignInOther.visibility = visibility
    }

    /**
     * Only the email, password and forgot-password controls change; the sign-in button stays
     * enabled.
     */
    fun setLoginComponentsEnabled(enabled: Boolean) {
        etEmailAddress!!.isEnabled = enabled
        etPassword!!.isEnabled = enabled
        btnForgotPassword!!.isEnabled = enabled
    }

    companion object {
        private fun onViewCreatedScrollSearch(frag: NewLoginFragment) {
            Handler().postDelayed({
                frag.layoutScroll.smoothScrollTo(0, frag.requireActivity().
                findViewById<TextView>(R.id.search_text).top)
            }, 200)
        }
    }

    //setup "remember me"
    private fun setupRememberMe() {
            // Restores the checkbox from preferences. The email field is prefilled only when the
            // flag is on and an email is stored.
            rememberMeCheckbox.isChecked = sharedPreferences.isRememberMeOn
            if (sharedPreferences.isRememberMeOn && sharedPreferences.email.isNotEmpty()) {
                etEmailAddress?.setText(sharedPreferences.email)

            }
            // Unchecking erases the stored email and flag at once. Checking stores nothing until
            // the next valid sign-in tap.
            rememberMeCheckbox.setOnCheckedChangeListener { _, isChecked ->
                if (!isChecked) {
                    sharedPreferences.email = ""
                    sharedPreferences.isRememberMeOn = false
                }
            }

            // Tapping the title toggles the box, which fires the listener above.
            rememberMeTitle.setOnClickListener {
                rememberMeCheckbox.isChecked = !rememberMeCheckbox.isChecked
            }
    }
    private val btnForgotPasswordClick: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Spaces are stripped as in the login click. In the messages, "$1" becomes the email,
            // and in the success text "$2" becomes the support email and "$3" the toll-free
            // number.
            val email: String =
                etEmailAddress!!.text.toString().replace(" ", "")
            var confMessage =
                resources.getString(R.string.confirm_email_reset_message)
            confMessage = confMessage.replace("$1", email)
            var successMessage =
                resources.getString(R.string.email_reset_done_message)
            successMessage = successMessage.replace("$1", email)
            successMessage =
                successMessage.replace("$2", resources.getString(R.string.support_email))
            successMessage =
                successMessage.replace("$3", resources.getString(R.string.tollFreePhoneNumber))
            val finalSuccessMessage = successMessage
            // An empty email gets an error dialog whose OK button re-enables the inputs. Any other
            // email gets a non-cancelable confirmation first.
            if (email.isEmpty()) {
                val builder = AlertDialog.Builder(activity).create()
                builder.setTitle(resources.getString(R.string.forgot_password_error_title))
                builder.setMessage(resources.getString(R.string.invalid_email_message))
                builder.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    resources.getString(R.string.ok_button_text)
                ) { dialog: DialogInterface, _: Int ->
                    setLoginComponentsEnabled(true)
                    dialog.dismiss()
                }
                builder.show()
            } else {
                val myAlertDialog =
                    AlertDialog.Builder(activity)
                myAlertDialog.setMessage(confMessage)
                myAlertDialog.setTitle(resources.getString(R.string.password_reset_title))
                myAlertDialog.setCancelable(false)
                myAlertDialog.setPositiveButton(
                    resources.getString(R.string.yes)
                ) { _: DialogInterface?, _: Int ->
                    val pe = ProgressDialog.show(
                        activity,
                        resources.getString(R.string.contacting_server),
                        resources.getString(R.string.processing_forgot_password)
                    )
                    // Sends the request on a background thread. Statuses 0 and -1 show the
                    // server's message, 200 shows the prepared success text, and any other status
                    // only dismisses the progress dialog.
                    object : AsyncTask<Void, Void, ForgotPasswordResult>() {
                        override fun doInBackground(vararg params: Void): ForgotPasswordResult {
                            return mAccountManager!!.sendForgotPasswordRequest(email)
                        }

                        override fun onPostExecute(result: ForgotPasswordResult) {
                            pe.dismiss()
                            val myAlertDialog: AlertDialog.Builder
                            when (result.status) {
                                0 -> {
                                    myAlertDialog =
                                        AlertDialog.Builder(activity)
                                    myAlertDialog.setMessage(result.userMessage)
                                    myAlertDialog.setTitle(resources.getString(R.string.password_reset_title))
                                    myAlertDialog.setCancelable(true)
                                    myAlertDialog.setNeutralButton(
                                        resources.getString(R.string.ok_button_text)
                                    ) { dialogInterface: DialogInterface, _: Int -> dialogInterface.cancel() }
                                    myAlertDialog.show()
                                }

                                200 -> {
                                    myAlertDialog =
                                        AlertDialog.Builder(activity)
                                    myAlertDialog.setMessage(finalSuccessMessage)
                                    myAlertDialog.setTitle(resources.getString(R.string.password_reset_title))
                                    myAlertDialog.setCancelable(true)
                                    myAlertDialog.setNeutralButton(
                                        resources.getString(R.string.ok_button_text)
                                    ) { dialogInterface: DialogInterface, _: Int -> dialogInterface.cancel() }
                                    myAlertDialog.show()
                                }

                                -1 -> {
                                    myAlertDialog =
                                        AlertDialog.Builder(activity)
                                    myAlertDialog.setMessage(result.userMessage)
                                    myAlertDialog.setTitle(resources.getString(R.string.password_reset_title))
                                    myAlertDialog.setCancelable(true)
                                    myAlertDialog.setNeutralButton(
                                        resources.getString(R.string.ok_button_text)
                                    ) { dialogInterface: DialogInterface, _: Int -> dialogInterface.cancel() }
                                    myAlertDialog.show()
                                }
                            }
                        }
                    }.execute()
                }
                myAlertDialog.setNegativeButton(
                    resources.getString(R.string.no)
                ) { dialog: DialogInterface, _: Int -> dialog.cancel() }
                myAlertDialog.show()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Dismissing with state loss is allowed because onStop may run after the state has been
        // saved. Any exception from the dismissal is ignored.
        try {
            if (isAdded && !isDetached) {
                progressDialog?.dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            //not needed
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the manager so no new IAP calls are started once the view is gone.
        iapMgr = null
    }

    /**
     * Implemented by the host. Of its methods, this fragment calls onLoginSuccess, onLoginFailed
     * and onIAPRestore.
     */
    interface LoginFragmentCallback {
        fun onLoginFailed()
        fun onIAPRestore()
        fun onLoginSuccess(userType: UserType)
        fun onClickSubscribe()
    }

    private fun checkDeviceRooted() {
        // Checked each time the view is set up, so a rooted device sees the warning on every
        // visit.
        if (deviceRootCheckUtil.isRooted()) {
            displayDeviceRootedErrorMessage()
        }
    }

    private fun displayDeviceRootedErrorMessage() {
        // The close action is empty, so the dialog only informs and does not block sign-in. Each
        // time it is shown, the event is reported to analytics.
        val dialog = BaseLexiDialog.newInstance(
            getString(R.string.device_non_compliant),
            getString(R.string.device_rooted_message),
            getString(R.string.close_button_text)
        ) {}
        dialog.show(parentFragmentManager, "ROOTED_DEVICE_DIALOG")
        FirebaseAnalyticsManager.reportDeviceIsRooted()
    }
}
