// Stand-in for Google Play Billing's com.android.billingclient.api.PendingPurchasesParams: which
// kinds of pending purchases the app accepts (required before BillingClient.Builder.build()).
package com.android.billingclient.api;

public final class PendingPurchasesParams {

    private final boolean oneTimeProductsEnabled;

    private PendingPurchasesParams(boolean oneTimeProductsEnabled) {
        this.oneTimeProductsEnabled = oneTimeProductsEnabled;
    }

    boolean isOneTimeProductsEnabled() {
        return oneTimeProductsEnabled;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The library's builder also offers enablePrepaidPlans, which is absent here.
     */
    public static final class Builder {
        private boolean oneTimeProducts;

        private Builder() {
        }

        public Builder enableOneTimeProducts() {
            oneTimeProducts = true;
            return this;
        }

        public PendingPurchasesParams build() {
            if (!oneTimeProducts) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be enabled.");
            }
            return new PendingPurchasesParams(true);
        }
    }
}
