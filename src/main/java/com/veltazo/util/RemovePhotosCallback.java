/*
 * Single-method callback handing a boolean isRemoved to onDeleted.
 */
package com.veltazo.util;

public interface RemovePhotosCallback {
    void onDeleted(boolean isRemoved);
}
