/*
 * Stand-in for Google Play Billing (com.android.billingclient, not served here): the product query listener.
 * The stand-in answers unpaid: it holds no purchases and every purchase attempt ends unpaid.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
