/*
 * Stand-in for Google Play Billing (com.android.billingclient, not served here): the connection listener.
 * The stand-in answers unpaid: it holds no purchases and every purchase attempt ends unpaid.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
