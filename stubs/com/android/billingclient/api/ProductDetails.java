/*
 * Stand-in for Google Play Billing (com.android.billingclient, not served here): a product as the query answers it.
 * The stand-in answers unpaid: it holds no purchases and every purchase attempt ends unpaid.
 */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }
}
