// Test code only: what the billing stand-in's store holds (it holds no purchase of its own).
package com.android.billingclient.api;

import java.util.Arrays;

public final class TestStore {
    private TestStore() {
    }

    /** The store holds these purchases as owned subscriptions; none returns it to "unpaid". */
    public static void own(Purchase... purchases) {
        synchronized (BillingClient.ownedPurchases) {
            BillingClient.ownedPurchases.clear();
            BillingClient.ownedPurchases.addAll(Arrays.asList(purchases));
        }
    }
}
