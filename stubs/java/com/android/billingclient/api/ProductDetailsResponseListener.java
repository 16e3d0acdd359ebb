// Stand-in for Google Play Billing's com.android.billingclient.api.ProductDetailsResponseListener
// (the form whose answer is a QueryProductDetailsResult).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
