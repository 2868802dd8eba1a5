/*
 * Single-method callback that hands one boolean outcome back to the caller.
 */
package com.veltazo.util;

public interface ResultCallback {
    void onResult(boolean result);
}
