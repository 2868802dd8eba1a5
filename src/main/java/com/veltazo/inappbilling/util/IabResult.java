package com.veltazo.inappbilling.util;

/**
 * The outcome of an in-app billing call: the billing response code and a text that describes it.
 * IabException carries one and takes its message from it.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
