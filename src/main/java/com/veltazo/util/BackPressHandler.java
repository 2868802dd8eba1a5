/*
 * Single-method contract for objects that react to a back press and report a boolean result.
 */
package com.veltazo.util;

public interface BackPressHandler {
    boolean onBackPressed();
}
