/*
 * Drives the login screen. It binds views from the host activity and validates the email and
 * password. Before each password login it runs a version check, then hands the credentials to
 * AuthViewModel, whose loginResult LiveData leads either to an error dialog or to a success call,
 * chosen by the result status. Provider sign-in goes through the same view model:
 * identityProviders fills a searchable RecyclerView, and msalLoginResult or an MFA challenge round
 * trip ends in the host callback. Forgot-password, device deactivation and subscription restore
 * run their own background or IAPManager callbacks and report through dialogs or
 * LoginFragmentCallback. Views are looked up in onActivityCreated, so the listeners and public
 * hooks assume that step has run, and the host must assign loginFragmentCallBack before any result
 * arrives.
 */
package com.torretro.android.core.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.Purchase
import com.torretro.android.core.NavUtilFlavored
import com.torretro.android.core.R
import com.torretro.android.core.activity.v2.MfaChallengeActivity
import com.torretro.android.core.activity.v2.RegistrationIAPActivity
import com.torretro.android.core.adapters.ProviderAdapter
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.interfaces.OnCompleteListener
import com.torretro.android.core.managers.IAPManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.ForgotPasswordResult
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.LexiIdentityProvider
import com.torretro.android.core.model.RegistrationResult
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.service.edge.VersionCheckCallBack
import com.torretro.android.core.service.edge.VersionCheckDataManager
import com.torretro.android.core.utils.AppUtil
import com.torretro.android.core.utils.DecryptUtil
import com.torretro.android.core.utils.DialogUtils
import com.torretro.android.core.utils.UserType
import com.torretro.android.core.viewmodel.AuthViewModel
import com.torretro.android.core.viewmodel.AuthViewModelFactory
import com.torretro.android.core.views.AppInfoView
import com.torretro.android.core.views.LexiProgressDialog
import com.wkhealth.ce.microservice.lexicomp.mobile.iap.model.IAPInfo

import org.koin.android.ext.android.inject

/**
 * Login screen: email/password sign-in, Microsoft and other identity provider sign-in,
 * and subscription restore.
 */
class LoginFragment : Fragment() {
    /**
     * Injected by Koin. The factory is read once, when viewModel is first accessed, to build the
     * AuthViewModel scoped to this fragment.
     */
    private val viewModelFactory: AuthViewModelFactory by inject()
    private val sharedPrefs: SharedPreferencesManager by inject()
    /**
     * Lazy, so the provider runs on first access, after injection. For the same ViewModelStore it
     * returns the same instance across configuration changes.
     */
    val viewModel: AuthViewModel by lazy {
        ViewModelProvider(this, viewModelFactory)[AuthViewModel::class.java]
    }
    // The Fragment must call registerForActivityResult() before it is created (onAttach(Activity), onCreate(Bundle), onCreateView(LayoutInflater, ViewGroup, Bundle), or onViewCreated(View, Bundle)).
    private val mfaChallengeLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val completionId = result.data?.getStringExtra("EXTRA_MFA_COMPLETION_ID")
            // Success needs both RESULT_OK and a non-empty completion id. RESULT_OK with a missing
            // or empty id falls through to the cancel branch, not the fail branch.
            if (result.resultCode == Activity.RESULT_OK && !completionId.isNullOrEmpty()) {
                viewModel.submitMfaCompletionId(completionId)
            } else if (result.resultCode == 1) {
                viewModel.failMfaChallenge()
            } else {
                viewModel.cancelMfaChallenge()
            }
        }

    /**
     * Spinner shown while viewModel.isLoading is true. It is kept as a field so onDestroyView can
     * dismiss it.
     */
    private var progressDialog: LexiProgressDialog? = null

    /**
     * Assigned in onActivityCreated from the activity's view tree. The click handlers and
     * setLoginComponentsEnabled dereference these with !!, so they must run only after that step.
     */
    private var etEmailAddress: AppCompatEditText? = null
    private var etPassword: AppCompatEditText? = null

    /**
     * Also bound in onActivityCreated. onMicrosoftLoginSetup reads these views, so it is called
     * only after the lookups.
     */
    private lateinit var btnMicrosoftLogin: Button
    private lateinit var btnProviderLogin: Button
    private lateinit var btnSignInOther: Button

    private lateinit var ipSearch: SearchView
    /**
     * Replaced by a new adapter each time onSignInOtherSetup runs, so the search listener filters
     * whichever provider list was set last.
     */
    private lateinit var ipListAdapter: ProviderAdapter
    private lateinit var ipList: RecyclerView

    private var btnLogin: Button? = null
    private var btnForgotPassword: TextView? = null
    private var txtLoginInstructions: TextView? = null
    private var btnSubscribe: Button? = null
    /**
     * Created in onActivityCreated and set to null in onDestroyView. The nested restore callbacks
     * use the reference captured at click time.
     */
    private var iapMgr: IAPManager? = null
    private lateinit var layoutScroll: NestedScrollView

    /**
     * Provider picked from the list, held until msalLoginResult emits so it can be saved as the
     * selected provider. The Microsoft button resets it to null, so a later Microsoft success
     * saves nothing.
     */
    var tempProvider: LexiIdentityProvider? = null

    // hidden debug menu
    private var lexiLogoImage: ImageView? = null
    /**
     * Validates the input and hides the keyboard, then runs a version check whose callbacks decide
     * whether startLogin is called.
     */
    private val btnLoginClick = View.OnClickListener {
        // All spaces are removed from the email, not only leading and trailing ones, so "a b" is sent as "ab".
        val emailAddress = etEmailAddress!!.text.toString().replace(" ", "")
        val password = etPassword!!.text.toString()

        // show error if email or password is empty
        val stringBuilder = StringBuilder()

        // Each empty field adds its label to the message, one per line. With both fields empty,
        // the dialog lists the email label first, then the password label.
        if (emailAddress == "") {
            stringBuilder.append(resources.getString(R.string.email))
        }
        if (password == "") {
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append("\n")
            }
            stringBuilder.append(resources.getString(R.string.password))
        }
        if (stringBuilder.isNotEmpty()) {
            val warningDialog = AlertDialog.Builder(activity)
                .create()

            warningDialog.setTitle(resources.getString(R.string.incomplete_login_title))
            warningDialog.setMessage(resources.getString(R.string.incomplete_login_message) + "\n" + stringBuilder)
            warningDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.ok_button_text)) { dialogInterface, _ ->
                setLoginComponentsEnabled(true)
                dialogInterface.dismiss()
            }
            warningDialog.show()
        } else {
            //Avoid the keyboard to stay up
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(etEmailAddress!!.windowToken, 0)

            // Check the app version before logging in.
            val versionCheckLoadingIndicator = ProgressDialog.show(activity,
                    requireActivity().resources.getString(R.string.contacting_server),
                    requireActivity().resources.getString(R.string.loading_indicator))

            // Three of the six callbacks (isCurrent, shouldContinue and isStaleUpdateLater) start
            // the login with the same indicator and credentials. The other three do nothing here,
            // and startLogin is where the indicator is dismissed.
            val versionCheckManager = VersionCheckDataManager(activity)
            versionCheckManager.clearLastSeen()
            versionCheckManager.checkVersion(object: VersionCheckCallBack {
                override fun isCurrent() {
                    startLogin(versionCheckLoadingIndicator, emailAddress, password)
                }
                override fun isStale() {}
                override fun hasExpired() {}
                override fun shouldContinue() {
                    startLogin(versionCheckLoadingIndicator, emailAddress, password)
                }
                override fun isStaleUpdateLater() {
                    startLogin(versionCheckLoadingIndicator, emailAddress, password)
                }
                override fun hasClickedUpgradeNow() {}
            })
        }
    }

    private val btnForgotPasswordClick = object: View.OnClickListener {
        override fun onClick(v: View) {
            val emailAddress = etEmailAddress!!.text.toString().replace(" ", "")
            val confirmReset = resources.getString(R.string.confirm_email_reset_message).replace("$1", emailAddress)
            val resetDone = resources.getString(R.string.email_reset_done_message).replace("$1", emailAddress)
                    .replace("$2", resources.getString(R.string.support_email))
                    .replace("$3", resources.getString(R.string.tollFreePhoneNumber))
            // An email made only of spaces is empty after the replace, so it shows the
            // invalid-email dialog and sends no request.
            if (emailAddress.isEmpty()) {
                val warningDialog = AlertDialog.Builder(activity).create()
                warningDialog.setTitle(resources.getString(R.string.forgot_password_error_title))
                warningDialog.setMessage(resources.getString(R.string.invalid_email_message))
                warningDialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.ok_button_text)) { dialogInterface, _ ->
                    setLoginComponentsEnabled(true)
                    dialogInterface.dismiss()
                }
                warningDialog.show()
            } else {
                val builder = AlertDialog.Builder(activity)
                builder.setMessage(confirmReset)
                builder.setTitle(resources.getString(R.string.password_reset_title))
                builder.setCancelable(false)
                builder.setPositiveButton(resources.getString(R.string.yes)) { dialog, _ ->
                    val waitingDialog = ProgressDialog.show(activity
                            , resources.getString(R.string.contacting_server)
                            , resources.getString(R.string.processing_forgot_password))
                    // The request runs off the main thread in doInBackground. onPostExecute runs
                    // on the main thread, dismisses the waiting dialog and may show a result
                    // dialog.
                    object: AsyncTask<Void, Void, ForgotPasswordResult>() {

                        override fun doInBackground(vararg voids: Void): ForgotPasswordResult {
                            return mAccountManager!!.sendForgotPasswordRequest(emailAddress)
                        }

                        override fun onPostExecute(forgotPasswordResult: ForgotPasswordResult) {
                            waitingDialog.dismiss()
                            // Status -1 or 0 shows the server's userMessage, and 200 shows the
                            // prebuilt resetDone text. Any other status only dismisses the waiting
                            // dialog.
                            when (forgotPasswordResult.status) {
                                -1, 0 -> {
                                    val dialog = AlertDialog.Builder(activity)
                                    dialog.setMessage(forgotPasswordResult.userMessage)
                                    dialog.setTitle(resources.getString(R.string.password_reset_title))
                                    dialog.setCancelable(true)
                                    dialog.setNeutralButton(resources.getString(R.string.ok_button_text)) { dialogInt, _ -> dialogInt.cancel() }
                                    dialog.show()
                                }
                                200 -> {
                                    val dialog = AlertDialog.Builder(activity)
                                    dialog.setMessage(resetDone)
                                    dialog.setTitle(resources.getString(R.string.password_reset_title))
                                    dialog.setCancelable(true)
                                    dialog.setNeutralButton(resources.getString(R.string.ok_button_text)) { dialogInt, _ -> dialogInt.cancel() }
                                    dialog.show()
                                }
                            }
                        }
                    }.execute()
                }
                builder.setNegativeButton(resources.getString(R.string.no)) { dialog, _ -> dialog.cancel() }
                builder.show()
            }
        }
    }

    /**
     * Must be set by the host before a login, restore or decryption result arrives. Reading an
     * unassigned lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var loginFragmentCallBack: LoginFragmentCallback
    /**
     * Taken from LexiApplication in onActivityCreated. Both background tasks dereference it with
     * !!.
     */
    internal var mAccountManager: AccountManager? = null

    /**
     * Host hooks. Password and device-reset logins report UserType.BOT, and provider logins report
     * UserType.SSO. Within this class, onLoginFailed is called only from the license-change
     * decryption error path.
     */
    interface LoginFragmentCallback {
        fun onLoginSuccess(userType: UserType)

        fun onClickSubscribe()

        fun onLoginFailed()

        fun onIAPRestore()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Only the scroll view is looked up from the inflated view here. Every other view is
        // looked up later through the activity.
        val view = inflater.inflate(R.layout.login, null)
        layoutScroll = view.findViewById(R.id.login_layout_scroll)

        return view
    }

    /**
     * Views are looked up before onMicrosoftLoginSetup and setupUi, which read them and attach
     * LiveData observers to viewLifecycleOwner. The subscribe-label purchase query also starts
     * during this setup, not on a click.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mAccountManager = (requireActivity().application as LexiApplication).getAccountManager()
        iapMgr = IAPManager(requireActivity())

        // Views are found through the activity rather than the fragment's view, so they must
        // already be in the activity's hierarchy. A cast throws if an id is missing or belongs to
        // a view of another type.
        etEmailAddress = requireActivity().findViewById(R.id.etloginEmail) as AppCompatEditText
        etPassword = requireActivity().findViewById(R.id.etloginPassword) as AppCompatEditText
        btnLogin = requireActivity().findViewById(R.id.btnSignIn) as Button
        btnForgotPassword = requireActivity().findViewById(R.id.btnForgotPassword) as TextView
        btnSubscribe = requireActivity().findViewById(R.id.btnSubscribe) as Button
        txtLoginInstructions = requireActivity().findViewById(R.id.loginInstructions) as TextView

        btnMicrosoftLogin = requireActivity().findViewById(R.id.btnMicrosoftLogin)
        btnProviderLogin = requireActivity().findViewById(R.id.btnProviderLogin)
        btnSignInOther = requireActivity().findViewById(R.id.sign_in_other)

        ipList = requireActivity().findViewById(R.id.ip_list)
        ipSearch = requireActivity().findViewById(R.id.ip_search)

        onMicrosoftLoginSetup()

        setupUi()

        // Restore flow. First it asks IAPManager for an active purchase. If one exists, it
        // restores it and reports onIAPRestore when IAPInfo comes back. A missing purchase, a null
        // IAPInfo or an error at either step dismisses the spinner and opens
        // RegistrationIAPActivity.
        btnSubscribe!!.setOnClickListener {
            val waitingDialog = ProgressDialog.show(activity,resources.getString(R.string.restoring_subscription_title),"")
            iapMgr?.let { iap ->
                object: OnCompleteListener<Purchase?> {

                    override fun results(item: Purchase?) {
                        if (item != null) {
                            object: OnCompleteListener<IAPInfo?> {

                                override fun results(items: IAPInfo?) {
                                    if (items != null) {
                                        waitingDialog.dismiss()
                                        loginFragmentCallBack.onIAPRestore()
                                    } else {
                                        waitingDialog.dismiss()
                                        startActivity(Intent(activity, RegistrationIAPActivity::class.java))
                                    }
                                }

                                override fun error(exception: Exception) {
                                    waitingDialog.dismiss()
                                    startActivity(Intent(activity, RegistrationIAPActivity::class.java))
                                }
                            }.let { onRestored ->
                                iap.restoreActiveSubscription(onRestored)
                            }
                        } else {
                            waitingDialog.dismiss()
                            startActivity(Intent(activity, RegistrationIAPActivity::class.java))
                        }
                    }

                    override fun error(exception: Exception) {
                        waitingDialog.dismiss()
                        // This error path is the only one that checks activity for null before
                        // starting the registration screen.
                        activity?.let { startActivity(Intent(it, RegistrationIAPActivity::class.java)) }
                    }
                }.let { iap.activeIAPSubscription(it) }
            }
        }

        // Runs once at setup, independent of clicks. An existing active purchase switches the
        // subscribe button's label to the restore title, and an error keeps the default label.
        object: OnCompleteListener<Purchase?> {

            override fun results(items: Purchase?) {
                if (items != null && activity != null) {
                    activity?.findViewById<Button>(R.id.btnSubscribe)?.text = getString(R.string.subscribe_button_title_restore)
                }
            }

            override fun error(exception: Exception) {
                // do nothing
            }

        }.let { iapMgr?.activeIAPSubscription(it) }

        requireActivity().findViewById<AppInfoView>(R.id.app_info_view)
            .visibility = if (AppUtil.isProdBuild()) View.GONE else View.VISIBLE

        setDebugMenu()

        btnLogin!!.setOnClickListener(btnLoginClick)
        btnForgotPassword!!.setOnClickListener(btnForgotPasswordClick)

        // IP Handle search routine
        ipSearch.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
            override fun onQueryTextChange(newText: String): Boolean {
                // Filtering starts at two characters. For "ab" the list is shown and filtered,
                // while "a" or an empty query hides the list, scrolls the search field into view
                // and returns false.
                if (newText.count() > 1) {
                    ipList.visibility = VISIBLE
                    ipListAdapter.filter(newText)
                    return true
                }
                ipList.visibility = GONE
                scrollSearch(this@LoginFragment)
                return false
            }
        })

        // Looks up the platform id of the SearchView's inner text field by name. Listeners on that
        // field, rather than on the SearchView itself, catch taps and focus changes.
        ipSearch.context.resources.getIdentifier("android:id/search_src_text", null, null).let { searchSrcTextViewId ->
            ipSearch.findViewById<EditText>(searchSrcTextViewId).apply {
                // scroll the search field into view
                setOnClickListener { scrollSearch(this@LoginFragment) }
                // scroll the search field into view when it gains focus
                setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) scrollSearch(this@LoginFragment)
                }
            }
        }
    }

    /**
     * Posts the scroll with a 200 ms delay. It then smooth-scrolls so the view's top matches the
     * search_text label's top offset within its parent.
     */
    private fun scrollSearch(loginFragment: LoginFragment) {
        Handler().postDelayed({
            loginFragment.layoutScroll.apply {
                layoutScroll.smoothScrollTo(0, loginFragment.requireActivity().findViewById<TextView>(R.id.search_text).top)
            }
        }, 200L) // delay milliseconds
    }

    /**
     * A long press on the logo opens app settings only when the developer menu flag is on. The
     * listener returns false, so the long press is not marked as consumed.
     */
    private fun setDebugMenu() {
        context?.let {
            if (ServerInfoDataManager.getInstance(it).isDeveloperMenuEnabled()) {
                requireActivity().findViewById<ImageView>(R.id.iLexiLogoImage).apply {
                    lexiLogoImage = this
                    setOnLongClickListener {
                        NavUtilFlavored.launchAppSettings(requireActivity(), true)
                        false
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // If the dialog is being displayed when we destroy the view, dismiss it before
        // the activity gets destroyed, otherwise the activity will leak the window and
        // throw a nasty exception.
        progressDialog?.dismiss()
        iapMgr = null
    }

    /**
     * The activity intent may carry OPEN_LOGIN_WITH_ERROR_KEY. One value shows a toast, another
     * restarts Microsoft sign-in at once, and any other non-null text is shown as-is in a dialog.
     */
    private fun setupUi() {
        // Check if a message was passed in
        val intentMessage = requireActivity().intent
                .getStringExtra("OPEN_LOGIN_WITH_ERROR_KEY")
        // Display message on the login fragment initially.
        if (intentMessage == "MSAL_GENERAL_ERROR") {
            Toast.makeText(requireContext(), getString(R.string.something_went_wrong_please_sign_in_again), Toast.LENGTH_LONG).show()
        } else if (intentMessage == "MSAL_SIGN_IN_AGAIN") {
            viewModel.loginWithMicrosoft(requireActivity())
        } else if (intentMessage != null) {
            AlertDialog.Builder(requireContext())
                    .setMessage(intentMessage)
                    .setPositiveButton(R.string.ok_button_text) { _: DialogInterface, _: Int -> }
                    .show()
        }

        // Both observers are bound to viewLifecycleOwner, so they stop receiving values once the
        // view is destroyed.
        setupLoading()
        setupMfaChallenge()
    }

    /**
     * Called from the version check callbacks. It dismisses the version indicator only if that is
     * still showing, then shows a login progress dialog that the result observer dismisses.
     */
    internal fun startLogin(versionCheckLoadingIndicator: ProgressDialog, emailAddress: String, password: String) {
        if (versionCheckLoadingIndicator.isShowing) {
            versionCheckLoadingIndicator.dismiss()
        }

        // Call the Web Service to log in.
        val loginWaitingDialog = ProgressDialog.show(activity,
                getResources().getString(R.string.contacting_server),
                getResources().getString(R.string.processing_login))

        // Observer for login
        var observer: Observer<RegistrationResult?>? = null
        // One-shot observer. On the first non-null result it handles the result, removes itself
        // and clears the login LiveData, while null values are ignored. It is declared as a
        // nullable var first so the lambda can refer to itself.
        observer = Observer { result ->
            result?.let {
                loginWaitingDialog.dismiss()
                onLoginRequestResult(it, loginWaitingDialog, emailAddress, password)
                observer?.let { currentObserver -> viewModel.loginResult.removeObserver(currentObserver) }
                viewModel.clearLoginLiveData()
            }
        }
        observer?.let { viewModel.loginResult.observe(viewLifecycleOwner, it) }
        viewModel.login(emailAddress, password)
    }

    private fun callSupport() {
        activity?.let { DialogUtils.dialOrShowCallDialog(it, resources.getString(R.string.tollFreePhoneNumber)) }
    }

    private fun onLoginRequestResult(loginResult: RegistrationResult?,
                                     loginWaitingDialog: ProgressDialog,
                                     uname: String,
                                     pword: String) {
        // Status 112 returns without a dialog and leaves the login controls as they are.
        if (activity == null || loginResult == null) return

        if (loginResult.status == 112) return

        val dialog = AlertDialog.Builder(activity).create()
        // The title depends on the status: 102 gives the network title, 106 the server title, and
        // anything else the registration title. getDeactivateDevicesTask uses the same mapping.
        when (loginResult.status) {
            102 -> dialog.setTitle(resources.getString(R.string.network_error_title))
            106 -> dialog.setTitle(resources.getString(R.string.server_error_title))
            else -> dialog.setTitle(resources.getString(R.string.registration_error_title))
        }
        // 107: too many devices, offer to reset them
        val message = if (loginResult.status == 107) {
            loginResult.userMessage + "\n\n" + resources.getString(R.string.reset_devices_message)
        } else {
            loginResult.userMessage
        }
        dialog.setMessage(message)
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.ok_button_text)) { dialog, _ ->
            run {
                dialog.dismiss()
            }
        }
        // Statuses 101, 110 and 111 save the email and show no dialog. Status 110 reports success
        // only after decrypting args through LicenseChangeDecryptListener. Every other status
        // shows the built dialog with a call-support button.
        when (loginResult.status) {
            101, 110, 111 -> {
                sharedPrefs.email = uname
                when (loginResult.status) {
                    110 -> {
                        val key = loginResult.args
                        DecryptUtil(requireActivity().baseContext).decryptContent(key, LicenseChangeDecryptListener())
                    }
                    111 -> loginFragmentCallBack.onLoginSuccess(UserType.BOT)
                    else -> loginFragmentCallBack.onLoginSuccess(UserType.BOT)
                }
            }
            else -> {
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.call_support_button_text)) { _, _ ->
                    callSupport()
                }
                if (loginResult.status == 107) {
                    // Reset reuses the login progress dialog that was dismissed earlier, and
                    // disables the controls until the deactivation task finishes.
                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, resources.getString(R.string.reset_devices_button_text)) { _, _ ->
                        run { // deactivate devices
                            setLoginComponentsEnabled(false)
                            loginWaitingDialog.show()
                            getDeactivateDevicesTask(uname, pword, loginWaitingDialog).execute()
                        }
                    }
                }
                dialog.show()
            }
        }
        // Runs on every path past the 112 check, right after any dialog is shown, without waiting
        // for the user's choice.
        setLoginComponentsEnabled(true)
    }

    @SuppressLint("StaticFieldLeak")
    private fun getDeactivateDevicesTask(email: String,
                                         password: String,
                                         loginWaitingDialog: ProgressDialog): AsyncTask<Void, Void, RegistrationResult> {
        // Calls deactivateAllDevicesAndLogin off the main thread. Status 101 saves the email and
        // reports a BOT success. Any other status shows an error dialog with the same title
        // mapping as onLoginRequestResult. Both cases re-enable the controls and dismiss the
        // progress dialog.
        return object : AsyncTask<Void, Void, RegistrationResult>() {
            override fun doInBackground(vararg voids: Void): RegistrationResult {
                return mAccountManager!!.deactivateAllDevicesAndLogin(email, password)
            }

            override fun onPostExecute(result: RegistrationResult) {
                if (result.status == 101) {
                    sharedPrefs.email = email
                    loginFragmentCallBack.onLoginSuccess(UserType.BOT)
                } else {
                    // If the fragment is detached, activity is null and no dialog is built, so
                    // each later dialog call is skipped through ?. .
                    val alertBuilder = activity?.let { AlertDialog.Builder(it).create() }

                    when (result.status) {
                        102 -> alertBuilder?.setTitle(resources.getString(R.string.network_error_title))
                        106 -> alertBuilder?.setTitle(resources.getString(R.string.server_error_title))
                        else -> alertBuilder?.setTitle(resources.getString(R.string.registration_error_title))
                    }
                    alertBuilder?.setMessage(result.userMessage)
                    alertBuilder?.setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.ok_button_text)) { dialog, _ -> dialog.dismiss() }
                    alertBuilder?.setButton(AlertDialog.BUTTON_NEGATIVE, resources.getString(R.string.call_support_button_text)) { _, _ ->
                        callSupport()
                    }
                    alertBuilder?.show()
                }
                setLoginComponentsEnabled(true)
                loginWaitingDialog.dismiss()
            }
        }
    }

    /**
     * Handles decryption for status 110. A true result reports a BOT success, false does nothing,
     * and an error reports onLoginFailed.
     */
    private inner class LicenseChangeDecryptListener: OnCompleteListener<Boolean> {

        override fun results(items: Boolean?) {
            if (items!!) loginFragmentCallBack.onLoginSuccess(UserType.BOT)
        }

        override fun error(exception: Exception) {
            loginFragmentCallBack.onLoginFailed()
        }
    }

    // ----------------------------------------------
    // Microsoft login

    /**
     * Observe loading state and show/hide progress dialog accordingly
     */
    private fun setupLoading() {
        // Each true value creates and shows a new dialog. A false value dismisses only the one
        // stored most recently.
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) {
                progressDialog = LexiProgressDialog.newInstance()
                progressDialog?.show(requireActivity().supportFragmentManager, "progress_dialog")
            } else {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Observe MFA challenge state and launch the MfaChallengeActivity when requested
     */
    private fun setupMfaChallenge() {
        // Null values are ignored. After launching, the challenge is cleared through the view
        // model, and the outcome comes back through mfaChallengeLauncher.
        viewModel.mfaChallenge.observe(viewLifecycleOwner) { mfaUrl ->
            if (mfaUrl != null) {
                mfaChallengeLauncher.launch(MfaChallengeActivity.newIntent(requireContext(), mfaUrl))
                viewModel.clearMfaChallengeLiveData()
            }
        }
    }

    private fun onMicrosoftLoginSetup() {
        val preferences = SharedPreferencesManager.getInstance(requireContext())
        val selectedProvider = preferences.getSelectedProvider()
        // A saved provider whose name is not Microsoft, compared ignoring case, hides the
        // Microsoft button. It then re-shows the sign-in-other toggle, which the hide call also
        // hid, and shows a button that logs in with that provider's domain hint. No saved
        // provider, or a saved Microsoft provider, shows the Microsoft button instead.
        if (selectedProvider != null && !selectedProvider.displayName.equals("Microsoft", true)) {
            showHideMicrosoftButton(false)
            btnSignInOther.visibility = VISIBLE
            btnProviderLogin.text = getString(R.string.sign_in_with, selectedProvider.displayName)
            btnProviderLogin.visibility = VISIBLE
            btnProviderLogin.setOnClickListener { _ ->
                val domainHint = selectedProvider.domainHint
                viewModel.loginWithOther(domainHint, requireActivity())
            }
        } else {
            showHideMicrosoftButton(true)
        }

        // The cached provider list fills the list at once. The identityProviders observer replaces
        // both the list and the cache when new data arrives, dropping null entries.
        onSignInOtherSetup(preferences.getProviderList() ?: ArrayList())

        // set observers
        viewModel.identityProviders.observe(viewLifecycleOwner) {
            it?.filterNotNullTo(ArrayList())?.let {
                preferences.saveProviderList(it)
                onSignInOtherSetup(it)
            }
        }

        // On a non-null MSAL result, a provider picked from the list is saved as the selected one
        // and cleared before the host gets an SSO success.
        viewModel.msalLoginResult.observe(viewLifecycleOwner) {
            it?.let {
                tempProvider?.let { provider ->
                    SharedPreferencesManager.getInstance(requireContext()).saveSelectedProvider(provider)
                    tempProvider = null
                }
                loginFragmentCallBack.onLoginSuccess(userType = UserType.SSO)
            }
        }
    }

    /**
     * Builds a new adapter and layout manager for the given list. Its click handler remembers the
     * provider and starts that provider's login, passing the email field's text along.
     */
    private fun onSignInOtherSetup(lexiIdentityProviders: ArrayList<LexiIdentityProvider>) {
        ipListAdapter = ProviderAdapter(lexiIdentityProviders).apply {
            ipList.adapter = this
        }
        ipList.layoutManager = LinearLayoutManager(requireContext())

        ipListAdapter.onProviderClicked = {
            it?.let {
                tempProvider = it
                viewModel.loginWithOther(it.domainHint, requireActivity(), etEmailAddress?.text.toString())
            }
        }
    }

    /**
     * Click listeners are attached whatever show is; only visibility depends on it.
     */
    private fun showHideMicrosoftButton(show: Boolean) {
        setVisibilityToMicrosoftLoginLink(if (show) VISIBLE else GONE)
        btnMicrosoftLogin.setOnClickListener {
            // Clearing tempProvider means a Microsoft success does not overwrite the saved
            // selected provider.
            tempProvider = null
            viewModel.loginWithMicrosoft(requireActivity())
        }

        btnSignInOther.setOnClickListener {
            // Toggles the provider search. The chevron icon flips, opening scrolls to the bottom
            // after 200 ms, and the search_text label takes the search view's new visibility.
            if (ipSearch.visibility == VISIBLE) {
                ipSearch.visibility = GONE
                btnSignInOther.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_chevron_down,0)
            } else {
                ipSearch.visibility = VISIBLE
                btnSignInOther.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_chevron_up,0)

                Handler().postDelayed({
                    layoutScroll.fullScroll(NestedScrollView.FOCUS_DOWN)
                }, 200L)


            }
            val tv = requireActivity().findViewById<TextView>(R.id.search_text)
            tv.visibility = ipSearch.visibility
        }
    }

    /**
     * The Microsoft button and the sign-in-other toggle always get the same visibility here.
     */
    private fun setVisibilityToMicrosoftLoginLink(visibility: Int) {
        btnMicrosoftLogin.visibility = visibility
        btnSignInOther.visibility = visibility
    }

    /**
     * Used by the dialogs and tasks in this class and by the host. It relies on the views bound in
     * onActivityCreated.
     */
    fun setLoginComponentsEnabled(enable: Boolean) {
        btnLogin!!.isEnabled = enable
        etEmailAddress!!.isEnabled = enable
        etPassword!!.isEnabled = enable
        btnForgotPassword!!.isEnabled = enable
    }

    /**
     * Host hook. It needs the instructions view bound in onActivityCreated.
     */
    fun setLoginInstructions(loginInstructions: String) {
        txtLoginInstructions!!.text = loginInstructions
    }

    /**
     * Unlike the other hooks, this one does nothing if called before the button is bound.
     */
    fun hideSubscribeButton() {
        btnSubscribe?.visibility = View.GONE
    }
}
