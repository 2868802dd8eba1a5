/*
 * Callback with one method that receives an address string and a city string.
 */
package com.veltazo.util;

public interface GetAddressCallback {
    void onDefined(String address, String city);
}
