// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (the Play Store's
// billing service is absent under Robolectric). A plain store that answers "unpaid":
// - startConnection succeeds (onBillingSetupFinished with OK) and the client is then ready;
// - queryProductDetailsAsync lists each requested subscription product with one offer (token
//   "standin-offer-<productId>") priced by the system properties billing.standin.priceMicros
//   (default 9990000) and billing.standin.currency (default "USD"), billed monthly; products of
//   other types are not listed;
// - queryPurchasesAsync returns the owned purchases: none (only test code puts one in the store);
// - launchBillingFlow returns OK, and the flow then ends with onPurchasesUpdated(USER_CANCELED,
//   null): nothing can be bought. For a product already owned it ends with ITEM_ALREADY_OWNED.
// - acknowledgePurchase answers OK (and marks an owned purchase with that token acknowledged).
// Listeners are called on the main looper, as the real library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the library's client, this one has no endConnection and never calls
 * onBillingServiceDisconnected, so once started it stays ready for its lifetime.
 */
public class BillingClient {

    /**
     * Only SUBS is defined; the library's ProductType also has INAPP.
     */
    public static final class ProductType {
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    /**
     * Five of the library's response codes; others it defines, such as BILLING_UNAVAILABLE and
     * ERROR, are absent here.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    /** Purchases the stand-in store holds as owned subscriptions: none; only test code (of this package, among the tests) puts one here. */
    static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        if (!ready) {
            post(() -> responseListener.onProductDetailsResponse(disconnected(),
                    new QueryProductDetailsResult(Collections.<ProductDetails>emptyList())));
            return;
        }
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            if (ProductType.SUBS.equals(product.getProductType())) {
                found.add(subscription(product.getProductId()));
            }
        }
        post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(found)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        if (!ready) {
            post(() -> responseListener.onQueryPurchasesResponse(disconnected(), Collections.<Purchase>emptyList()));
            return;
        }
        // Any type but subs gets an empty list, where the library would return the owned one-time
        // products.
        final List<Purchase> purchases = ProductType.SUBS.equals(params.getProductType())
                ? owned() : Collections.<Purchase>emptyList();
        post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (activity == null || params.getProductDetailsParamsList().isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "An activity and a product are required.");
        }
        // Only the first product's id is checked against owned purchases; the offer token is
        // ignored.
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        boolean alreadyOwned = false;
        for (Purchase purchase : owned()) {
            alreadyOwned |= purchase.getProducts().contains(productId);
        }
        final BillingResult outcome = alreadyOwned
                ? result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.")
                : result(BillingResponseCode.USER_CANCELED, "The stand-in store sells nothing.");
        post(() -> listener.onPurchasesUpdated(outcome, null));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        if (!ready) {
            post(() -> responseListener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        synchronized (ownedPurchases) {
            for (int i = 0; i < ownedPurchases.size(); i++) {
                if (ownedPurchases.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                    ownedPurchases.set(i, ownedPurchases.get(i).acknowledged());
                }
            }
        }
        post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, "")));
    }

    private static List<Purchase> owned() {
        synchronized (ownedPurchases) {
            return Collections.unmodifiableList(new ArrayList<>(ownedPurchases));
        }
    }

    private static ProductDetails subscription(String productId) {
        long micros = Long.getLong("billing.standin.priceMicros", 9_990_000L);
        String currencyCode = System.getProperty("billing.standin.currency", "USD");
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        String formatted = format.format(micros / 1_000_000.0);
        ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(formatted, micros, currencyCode, "P1M");
        ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(
                "standin-offer-" + productId,
                new ProductDetails.PricingPhases(Collections.singletonList(phase)));
        return new ProductDetails(productId, ProductType.SUBS, Collections.singletonList(offer));
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected; call startConnection.");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams pendingPurchasesParams) {
            this.pendingPurchasesParams = pendingPurchasesParams;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null || !pendingPurchasesParams.isOneTimeProductsEnabled()) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(listener);
        }
    }
}
