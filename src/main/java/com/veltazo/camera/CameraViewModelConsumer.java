/*
 * Declares one callback that hands a CameraFragment to an implementer.
 */
package com.veltazo.camera;

public interface CameraViewModelConsumer {
    void setViewModel(CameraFragment cameraFragment);
}
