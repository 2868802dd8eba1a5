/*
 * Declares one callback that hands a CameraActivity to an implementer.
 */
package com.veltazo.camera;

public interface CameraActivityAware {
    void attachActivity(CameraActivity cameraActivity);
}
