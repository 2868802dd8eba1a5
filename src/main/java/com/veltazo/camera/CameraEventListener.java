/*
 * No-argument callback; the pager adapter passes one to the camera fragment's openCamera.
 */
package com.veltazo.camera;

public interface CameraEventListener {
    void onCameraEvent();
}
