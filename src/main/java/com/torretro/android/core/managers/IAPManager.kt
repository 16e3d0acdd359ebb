/*
 * Links Google Play Billing for a single subscription product to the edge service's purchase and
 * restore endpoints, and copies the resulting subscription info into shared preferences. A
 * purchase starts in onClickProduct, which stores the registration data and the result listener in
 * IAPManagerHolder and then launches the billing flow. Play answers through onPurchasesUpdated:
 * for a new purchase it creates the customer on the edge service, acknowledges the purchase, saves
 * the info and reports to the stored listener. An already-owned product goes through
 * restoreActiveSubscription instead. loadProducts and activeIAPSubscription each open a billing
 * connection before they query, and onClickProduct must run before any purchase update arrives
 * because the update handler reads what it stored.
 */
package com.torretro.android.core.managers

import android.app.Activity
import android.content.Context

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.torretro.android.core.R
import com.torretro.android.core.interfaces.OnCompleteListener
import com.torretro.android.core.model.AppType
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.EdgeServiceAPIClient
import com.torretro.android.core.service.edge.IAPEdgeServiceCallback
import com.torretro.android.core.service.edge.ServiceDataManager
import com.torretro.android.core.utils.DeviceUtils
import com.wkhealth.ce.microservice.lexicomp.mobile.iap.model.Customer
import com.wkhealth.ce.microservice.lexicomp.mobile.iap.model.Device
import com.wkhealth.ce.microservice.lexicomp.mobile.iap.model.IAPInfo
import com.wkhealth.ce.microservice.lexicomp.mobile.iap.model.IAPNewPurchaseRequest
import com.wkhealth.ce.microservice.lexicomp.mobile.iap.model.IAPRestorePurchaseRequest

import java.util.UUID

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The class is its own PurchasesUpdatedListener, set on the billing client below, so every
 * purchase outcome that follows launchBillingFlow arrives in onPurchasesUpdated.
 */
class IAPManager(val context: Context): ServiceDataManager(context), PurchasesUpdatedListener,
    KoinComponent {
    /**
     * Set only after createCustomer succeeds. It is read when Play reports an already-acknowledged
     * purchase, so it stays null until this instance has created a customer.
     */
    private var iapInfo: IAPInfo? = null

    /**
     * This is the only product that loadProducts queries. Its SUBS type matches
     * queryPurchasesParams, so the same product is found later by activeIAPSubscription.
     */
    private val productList = listOf(
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(kProductCode)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
    )

    /**
     * Injected lazily through Koin, so it is resolved on first use rather than at construction.
     */
    internal val sharedPrefs: SharedPreferencesManager by inject()
    private val productDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
    private val queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()

    /**
     * Registers this instance as the purchase listener. Pending purchases are enabled for one-time
     * products only.
     */
    private val billingClient =
        BillingClient.newBuilder(context).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).setListener(this).build()

    /**
     * Builds the device record that is sent with new-purchase and restore requests.
     */
    internal fun getDevice(): Device {
        val idKeychain = sharedPrefs.getDeviceIdKeychain()
        // The stored keychain id is reused. When it is empty, every call makes a fresh random
        // UUID, so callers save the id they actually sent (sharedPrefs.deviceId) only after the
        // edge service succeeds.
        val deviceID = if (idKeychain.isEmpty()) UUID.randomUUID().toString() else idKeychain

        var type = AppType.LOCAL_ANDROID_PHONE
        // Chooses tablet or phone from the isTablet boolean resource, not from the device model.
        if (LexiApplication.getApplication().resources.getBoolean(R.bool.isTablet)) {
            type = AppType.LOCAL_ANDROID_TABLET
        }
        return  Device(deviceID, type.name,DeviceUtils.deviceModel())
    }

    /**
     * Starts a connection on every call. An OK setup is reported through results with that code,
     * any other setup code becomes a BillingException carrying the code, and a disconnect becomes
     * a generic error.
     */
    private fun setupBillingClient(onCompleteListener: OnCompleteListener<Int?>) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                onCompleteListener.error(Exception("Error, please try again"))
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    onCompleteListener.results(billingResult.responseCode)
                } else {
                    onCompleteListener.error(BillingException(billingResult.responseCode, "Error :${billingResult.responseCode}"))
                }
            }
        })
    }

    /**
     * Sends the restore request on the unauthenticated edge service. IAPEdgeServiceCallback
     * delivers the outcome to onCompleteListener.
     */
    internal fun restoreSubscription(req: IAPRestorePurchaseRequest, onCompleteListener: OnCompleteListener<IAPInfo?>) {
        EdgeServiceAPIClient.getClient(LexiApplication.getApplication()).lexiMobileUnAuthEdgeService.restorePurchase(req).enqueue(
            IAPEdgeServiceCallback(ServiceDataManager.getInstance(context), onCompleteListener)
        )
    }

    /**
     * Same pattern as restoreSubscription, but it registers a new purchase together with the
     * customer and device data.
     */
    private fun createCustomer(req: IAPNewPurchaseRequest, onCompleteListener: OnCompleteListener<IAPInfo?>) {
        EdgeServiceAPIClient.getClient(LexiApplication.getApplication()).lexiMobileUnAuthEdgeService.newPurchase(req).enqueue(
            IAPEdgeServiceCallback(ServiceDataManager.getInstance(context), onCompleteListener)
        )
    }

    /**
     * Connects first and queries product details only after the connection is set up. The list
     * passed to results comes from productDetailsResult.
     */
    fun loadProducts(onCompleteListener: OnCompleteListener<List<ProductDetails>>) {
        setupBillingClient(object : OnCompleteListener<Int?> {
            override fun results(items: Int?) {
                // setupBillingClient only reaches results with OK, but a null or any other code is
                // still rejected here.
                if (items == null || items != BillingClient.BillingResponseCode.OK) {
                    onCompleteListener.error(Exception("Error, please try again"))
                    return
                }
                // If setup succeeded but the client is not ready, the caller gets a retry error
                // instead of a query.
                if (billingClient.isReady) {
                    billingClient.queryProductDetailsAsync(productDetailsParams) { billingResult, productDetailsResult ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            onCompleteListener.results(productDetailsResult.productDetailsList)
                        } else {
                            onCompleteListener.error(BillingException(billingResult.responseCode, "Error " + billingResult))
                        }
                    }

                } else {
                    onCompleteListener.error(Exception("Billing client not ready yet. Please try again."))
                }
            }

            override fun error(exception: Exception) {
                onCompleteListener.error(exception)
            }
        })

    }

    /**
     * Every outcome goes to IAPManagerHolder.onClickProductListener, so onClickProduct must have
     * set that listener. The three non-OK codes handled first return early, and the purchase list
     * is examined only for OK.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        var isActivePurchase = false
        // An already-owned product is restored from Play's purchase list through the edge service.
        // If the restore yields null info, the listener gets no call at all.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            restoreActiveSubscription(object : OnCompleteListener<IAPInfo?> {
                override fun results(items: IAPInfo?) {
                    items?.let { iapInfo ->
                        updateIAPInfoInPreferences(iapInfo)
                        IAPManagerHolder.onClickProductListener.results(iapInfo)
                    }
                }

                override fun error(exception: Exception) {
                    IAPManagerHolder.onClickProductListener.error(exception)
                }
            })
            return
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A user cancel counts as a null result, not an error, so callers can tell it apart
            // from a failure.
            IAPManagerHolder.onClickProductListener.results(null)
            return
        } else if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            val err =
                Exception("Error calling google play store, response code = ${billingResult.responseCode}")
            IAPManagerHolder.onClickProductListener.error(err)
            return
        }
        // Only purchases whose first product id is kProductCode count. If none match, including
        // when the list is null or empty, the check at the end reports an error.
        purchases?.forEach { purchase ->
            if (purchase.products[0] == kProductCode) {
                isActivePurchase = true
                // For an acknowledged purchase, the info saved by an earlier createCustomer is
                // reused, and the listener receives the Purchase itself rather than IAPInfo. If
                // iapInfo is null, nothing is reported for this purchase.
                if (purchase.isAcknowledged) {
                    iapInfo?.let { iapInfo ->
                        updateIAPInfoInPreferences(iapInfo)
                        IAPManagerHolder.onClickProductListener.results(purchase)
                    }
                }
                else if ( billingResult.responseCode == BillingClient.BillingResponseCode.OK ) {
                    // The holder flag stops a second customer creation when Play delivers the same
                    // purchase again while the first is in flight.
                    if (!IAPManagerHolder.isCustomerCreationStarted) {
                        IAPManagerHolder.isCustomerCreationStarted = true
                        val token = purchase.purchaseToken
                        val firstName = IAPManagerHolder.register.firstName
                        val lastName = IAPManagerHolder.register.lastName
                        val email = IAPManagerHolder.register.email
                        val country = IAPManagerHolder.register.countryCode
                        // The numeric setting and occupation values are sent as strings in the
                        // specialty and discipline fields.
                        val specialty = IAPManagerHolder.register.settingInt.toString()
                        val discipline = IAPManagerHolder.register.occupationInt.toString()
                        val customer = Customer(token, firstName, lastName, email, country, specialty, discipline)

                        // The same device object is sent to the edge service and later saved, so
                        // the id stored matches the id registered.
                        val device = getDevice()
                        createCustomer(
                            IAPNewPurchaseRequest(purchase.products[0], customer, device),
                            object : OnCompleteListener<IAPInfo?> {
                                override fun results(items: IAPInfo?) {
                                    items?.let {
                                        iapInfo = it
                                        // The purchase is acknowledged only after the edge service
                                        // has created the customer. If the info is null or the
                                        // token is null, the listener gets no call.
                                        val ackParam = ackParams(purchase.purchaseToken)
                                        if (ackParam != null) {
                                            billingClient.acknowledgePurchase(
                                                ackParam
                                            ) { billingResult ->
                                                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                                    // The device id and subscription info are saved only
                                                    // when Play confirms the acknowledgement with OK.
                                                    sharedPrefs.deviceId = device.deviceId
                                                    updateIAPInfoInPreferences(it)
                                                    IAPManagerHolder.onClickProductListener.results(it)
                                                } else {
                                                    IAPManagerHolder.onClickProductListener.error(
                                                        BillingException(
                                                            billingResult.responseCode,
                                                            "Error ${billingResult.responseCode}"
                                                        )
                                                    )
                                                }
                                            }
                                        }
                                    }
                                }

                                override fun error(exception: Exception) {
                                    IAPManagerHolder.onClickProductListener.error(exception)
                                }
                            }
                        )
                    }
                } else {
                    IAPManagerHolder.onClickProductListener.error(
                        BillingException(
                            -1,
                            "Error ${billingResult.responseCode}"
                        )
                    )
                }
            }
        }
        // Runs after the loop as well as on the early success paths, so it fires only when no
        // purchase matched kProductCode.
        if( !isActivePurchase ) {
            val err =
                Exception("Error completing purchase with Google, code: ${billingResult.responseCode}")
            IAPManagerHolder.onClickProductListener.error(err)
        }
    }

    /**
     * The register and listener go into the holder before the flow launches, because
     * onPurchasesUpdated reads them later and asynchronously.
     */
    fun onClickProduct(billingFlowParams: BillingFlowParams, register: Register, onCompleteListener: OnCompleteListener<Any?>, resubscribe: Boolean, activity: Activity){
        IAPManagerHolder.register = register
        IAPManagerHolder.onClickProductListener = onCompleteListener
        billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * Returns null for a null token, and the caller then skips acknowledgement.
     */
    private fun ackParams(pt: String?): AcknowledgePurchaseParams? {
        if(pt != null) {
            return AcknowledgePurchaseParams.newBuilder().setPurchaseToken(pt).build()
        }
        return null
    }

    /**
     * Connects, queries SUBS purchases, and returns the first purchase whose first product id is
     * kProductCode. It returns null when none matches or when the query code is neither OK nor
     * ITEM_ALREADY_OWNED.
     */
    fun activeIAPSubscription(callback: OnCompleteListener<Purchase?>) {
        setupBillingClient(object: OnCompleteListener<Int?> {
            override fun results(items: Int?) {
                if (items == null || items != BillingClient.BillingResponseCode.OK) {
                    callback.error(Exception("Error, please try again"))
                } else if (billingClient.isReady) {
                    billingClient.queryPurchasesAsync(queryPurchasesParams,
                        PurchasesResponseListener { billingResult, purchases ->
                            if( billingResult.responseCode == BillingClient.BillingResponseCode.OK || billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                for (purchase in purchases){
                                    if(purchase.products[0] == kProductCode){
                                        callback.results(purchase)
                                        // Leaving the lambda at the first match keeps the callback
                                        // from also receiving the null at the end.
                                        return@PurchasesResponseListener
                                    }
                                }
                            }
                            // Reached when no purchase matched or when the response code was
                            // rejected.
                            callback.results(null)
                        }
                    )
                } else {
                    callback.error(Exception("Billing client not ready yet. Please try again."))
                }
            }

            override fun error(exception: Exception) {
                callback.error(exception)
            }
        })
    }

    /**
     * Looks up the active Play purchase and sends its token and device to the edge service for
     * restore. When there is no purchase, or Play fails, the result is null, while edge service
     * errors are passed on unchanged.
     */
    fun restoreActiveSubscription(completeListener: OnCompleteListener<IAPInfo?>) {
        activeIAPSubscription( object: OnCompleteListener<Purchase?> {
            override fun results(items: Purchase?) {
                items?.let { purchase ->
                    val device = getDevice()
                    restoreSubscription(
                        IAPRestorePurchaseRequest(
                            purchase.products[0],
                            purchase.purchaseToken,
                            device
                        ),
                        object : OnCompleteListener<IAPInfo?> {
                            override fun results(items: IAPInfo?) {
                                items?.let { iapInfo ->
                                    sharedPrefs.deviceId = device.deviceId
                                    updateIAPInfoInPreferences(iapInfo)
                                }
                                completeListener.results(items)
                            }

                            override fun error(exception: Exception) {
                                completeListener.error(exception)
                            }
                        }
                    )
                }
                            ?: kotlin.run {
                    completeListener.results(null)
                    return
                }
            }

            override fun error(exception: Exception) {
                // A Play connection or query failure is turned into a null result, not an error,
                // so callers cannot tell it apart from having no subscription.
                completeListener.results(null)
                return
            }
        })
    }

    /**
     * Fetches the subscription info for the stored keychain id and reports true once it is saved.
     * A null result produces no callback.
     */
    fun updateIAPInfo(completeListener: OnCompleteListener<Boolean>) {
        EdgeServiceAPIClient.getClient(LexiApplication.getApplication()).lexiMobileUnAuthEdgeService.getIAPInfo(sharedPrefs.getDeviceIdKeychain()).enqueue(
            IAPEdgeServiceCallback(ServiceDataManager.getInstance(context), object : OnCompleteListener<IAPInfo?> {
                override fun results(items: IAPInfo?) {
                    items?.let { iapInfo ->
                        updateIAPInfoInPreferences(iapInfo)
                        completeListener.results(true)
                    }
                }

                override fun error(exception: Exception) {
                    // The original exception is wrapped as the cause of a new one.
                    completeListener.error(Exception(exception))
                }
            })
        )
    }

    /**
     * Copies the subscription fields into preferences and marks registration complete. The expiry
     * in milliseconds is stored as a string, and the transaction id is stored as the purchase
     * token.
     */
    internal fun updateIAPInfoInPreferences(iapInfo: IAPInfo) {
        with(sharedPrefs) {
            this.iapCountry = iapInfo.country
            this.email = iapInfo.email
            this.iapExpiration = iapInfo.expireDateMs.toString()
            this.iapPurchaseToken = iapInfo.transactionId
            registrationCompleted = true
        }
    }

    companion object {
        /**
         * The subscription product id that queries use and that purchases are matched against,
         * taken from each purchase's first product.
         */
        private const val kProductCode: String = "com.torretro.individual.an.lexi_complete_monthly"
    }
}
