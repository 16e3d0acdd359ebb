/*
 * Hosts the account-creation form for an in-app subscription and runs the purchase through
 * IAPManager. onCreate sets up the toolbar and places a CreateAccountFragment; its button callback
 * calls makeIAP. makeIAP shows a wait dialog, loads products and starts a billing flow for the
 * first product and its first offer. The purchase outcome arrives in onCompleteListener. An
 * IAPInfo result leads to a product-list sync, then a server-info call, a cache cleanup and
 * navigation to the main screen. An error shows one alert at a time. The wait dialog is shared
 * state, closed by dismissProgressDialog on results, errors, failed product loads and destruction.
 */
package com.torretro.android.core.activity.v2

import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.torretro.android.core.R
import com.torretro.android.core.activity.BaseActivityHelper
import com.torretro.android.core.fragment.CreateAccountFragment
import com.torretro.android.core.interfaces.OnCompleteListener
import com.torretro.android.core.managers.IAPManager
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.Register
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.utils.AlertUtils
import com.torretro.android.core.viewmodel.AuthViewModel
import com.torretro.android.core.viewmodel.AuthViewModelFactory
import com.torretro.android.core.views.LexiProgressDialog
import com.wkhealth.ce.microservice.lexicomp.mobile.iap.model.IAPInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class RegistrationIAPActivity : BaseActivity() {

    private var createAccountFragment: CreateAccountFragment? = null
    private var iapManager: IAPManager? = null
    private val viewModelFactory: AuthViewModelFactory by inject()
    private val sharedPreferences: SharedPreferencesManager by inject()

    /**
     * Lazy, so the injected factory is first used after the activity exists, and the same
     * AuthViewModel instance is reused on later access.
     */
    internal val viewModel: AuthViewModel by lazy {
        ViewModelProvider(this, viewModelFactory).get<AuthViewModel>(AuthViewModel::class.java)
    }

    /**
     * A progress dialog to make the user wait while a subscription is completed.  This dialog
     * is shown while the purchase is in progress.
     */
    private var purchaseWaitDialog: LexiProgressDialog? = null

    private val mBaseActivityHelper: BaseActivityHelper = BaseActivityHelper(this)
    /**
     * Keeps error alerts from stacking: it is set when the alert appears and cleared only when its
     * OK button is pressed.
     */
    private var isErrorRestoreUnableDialogShown: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_registration_iap)

        val toolbar = findViewById<View>(R.id.menu_toolbar) as Toolbar?
        setSupportActionBar(toolbar)
        // If the toolbar id is missing, supportActionBar is null and these safe calls do nothing.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Created before the fragment is attached, so iapManager is set by the time the subscribe
        // button can call makeIAP.
        iapManager = IAPManager(this)
        createAccountFragment = CreateAccountFragment.instance("kIAPAccount")
        // createAccountFragmentListener is a property initialized during construction, so it is
        // already non-null here even though it is declared below.
        createAccountFragment?.setCallBack(createAccountFragmentListener)

        val transaction = supportFragmentManager.beginTransaction()
        // replace swaps out whatever already occupies the frame rather than adding a second
        // fragment on top.
        createAccountFragment?.let { transaction.replace(R.id.activity_registration_frame, it) }
        transaction.commit()
    }

    private val createAccountFragmentListener = object : CreateAccountFragment.CallBack {
        override fun onClickedButton(register: Register) {
            // Clicked the "subscribe" button.  Time to start the IAP subscription.
            makeIAP(register, false)
        }
    }

    /**
     * Loads the products and starts the purchase flow. Shows a progress dialog while it runs.
     *
     * @param register The registration details.
     * @param isResubscribe Whether this is a resubscription.
     */
    private fun makeIAP(register: Register, isResubscribe: Boolean) {
        // When iapManager is null the whole block is skipped, so no dialog appears and nothing is
        // purchased.
        iapManager?.apply {
            purchaseWaitDialog = LexiProgressDialog.newInstance(null, resources.getString(R.string.finalizing_subscription))
            purchaseWaitDialog?.show(supportFragmentManager, "iap_dialog")

            loadProducts(object : OnCompleteListener<List<ProductDetails>> {
                override fun results(items: List<ProductDetails>?) {
                    // A null list and an empty list both take the error branch; otherwise only
                    // items[0] is bought, with the first entry of its subscription offers.
                    if (!items.isNullOrEmpty()) {
                        val productList = listOf(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(items[0])
                                        // to get an offer token, call ProductDetails.subscriptionOfferDetails()
                                        // for a list of offers that are available to the user
                                        .setOfferToken(items[0].subscriptionOfferDetails?.get(0)?.offerToken.toString())
                                        .build()
                        )
                        val billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productList)
                                .build()

                        // The wait dialog stays up on this path; it is closed later by
                        // onCompleteListener when the purchase result or error comes back.
                        iapManager?.onClickProduct(billingFlowParams,
                                register,
                                onCompleteListener,
                                isResubscribe,
                                this@RegistrationIAPActivity)
                    } else {
                        // Not able to retrieve a valid product to purchase, so just show an error message
                        dismissProgressDialog()
                        AlertUtils.showInfoDialog(this@RegistrationIAPActivity,
                                getString(R.string.app_name),
                                "Error getting products from Google Play Store.")
                    }
                    // Allow the user to touch the Sign up button again.
                    createAccountFragment?.setRegistrationComponentsEnabled(true)
                }

                // Mirrors the empty-list branch: close the dialog, show the message, and re-enable
                // the form so the user can retry.
                override fun error(exception: Exception) {
                    // Loading the products failed, so simply show an error message.
                    dismissProgressDialog()
                    AlertUtils.showInfoDialog(this@RegistrationIAPActivity,
                            getString(R.string.app_name),
                            exception.localizedMessage)
                    createAccountFragment?.setRegistrationComponentsEnabled(true)
                }
            })

        }
    }

    private val onCompleteListener = object : OnCompleteListener<Any?> {
        override fun results(items: Any?) {
            dismissProgressDialog()
            // Any result that is not an IAPInfo, null included, only closes the dialog and leaves
            // the user on this screen.
            if (items != null && items is IAPInfo) {
                // The listener is registered before syncProdlist starts, so it is already in place
                // when the sync reports completion.
                this@RegistrationIAPActivity.mBaseActivityHelper.setSyncCompleteListener {
                    // customerId is read once here, so the cleanup below uses the value current
                    // when the sync finished.
                    val customerId = sharedPreferences.customerId
                    sharedPreferences.isSsoUser = false
                    ServerInfoDataManager.getInstance(this@RegistrationIAPActivity).getInfoFromEdgeService(object : ServerInfoDataManager.ServerInfoDataCallListener {
                        override fun onCallComplete() {
                            // The cleanup runs in a coroutine off the main thread; navigation is
                            // posted back with runOnUiThread because it starts activities.
                            GlobalScope.launch {
                                viewModel.cleanUpCachedDataIfNeeded(customerId)
                                runOnUiThread { onContinueToMain() }
                            }
                        }
                    })
                }
                this@RegistrationIAPActivity.mBaseActivityHelper.syncProdlist()
            }
        }

        /**
         * Handle a reported subscription error.
         * @param exception The exception that caused the error.
         */
        override fun error(exception: Exception) {
            dismissProgressDialog()

            // With the flag set, a second error that arrives while the alert is still open only
            // closes the dialog.
            if (!isErrorRestoreUnableDialogShown) {
                isErrorRestoreUnableDialogShown = true

                AlertUtils.showInfoWithOkButtonDialog(
                        this@RegistrationIAPActivity,
                        getString(R.string.app_name),
                        getString(R.string.unable_to_restore_purchase)
                ) { _, _ -> isErrorRestoreUnableDialogShown = false }
            }
        }
    }

    internal fun onContinueToMain() {
        // The logged-in flag is stored before navigating, so the main screen sees the user as
        // logged in.
        sharedPreferences.isLoggedIn = true
        NavigationManager.continueToMainAfterLogin(this)
    }

    /**
     * Attempts to dismiss the dialog.  If it is not found, nothing other than a stack trace occurs.
     */
    private fun dismissProgressDialog() {
        // An exception from dismiss is printed and ignored, so cleanup never crashes the caller.
        try {
            this.purchaseWaitDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        // Closes the wait dialog if the activity is destroyed while a purchase is still pending.
        dismissProgressDialog()
        super.onDestroy()
    }

}
