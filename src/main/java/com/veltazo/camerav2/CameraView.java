/*
 * The camera operations a presenter can ask of its view: still capture, tap focus, zoom steps,
 * preview start and stop, flash, picture size, switching camera, and reading and setting exposure
 * compensation.
 */
package com.veltazo.camerav2;

import android.hardware.Camera;
import android.view.MotionEvent;

import com.veltazo.architecture.ViewInterface;

public interface CameraView extends ViewInterface {

    void takePhoto();

    void focus(MotionEvent event);

    void lesserZoom();

    void moreZoom();

    void startPreview();

    void stopPreview();

    void setFlashMode(int mode);

    Camera.Parameters getCameraParameters();

    void setPictureSize();

    void changeCameraMode();

    /**
     * Returns nothing; the fragment's version stores the supported range in shared preferences
     * instead.
     */
    void getExposureCompensationCamera();

    void changeColorCamera(int exp);
}
