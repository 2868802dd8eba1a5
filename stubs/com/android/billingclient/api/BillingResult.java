/*
 * Stand-in for Google Play Billing (com.android.billingclient, not served here): the result of a call.
 * The stand-in answers unpaid: it holds no purchases and every purchase attempt ends unpaid.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private int responseCode;
    private String debugMessage = "";

    private BillingResult() {
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingResult result = new BillingResult();

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            result.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            result.debugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            BillingResult copy = new BillingResult();
            copy.responseCode = result.responseCode;
            copy.debugMessage = result.debugMessage;
            return copy;
        }
    }
}
