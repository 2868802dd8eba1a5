package com.veltazo.camera;

import com.veltazo.cameraUtils.CameraMode;

/**
 * Camera operations, with the page index and flash_mode passed as plain int codes rather than
 * enums.
 */
public interface CameraControls {
    public abstract void capturePhoto();

    void setCameraMode(CameraMode cameraMode);

    void openSettings();

    boolean setFlashMode(int flash_mode);

    void openPage(int page);

    void setLocationListener(CameraEventListener listener);

    void onWatermarkToggled();

    void setOverlayOpacity(int progress_item);

    void showControls();

    void hideControls();

    void releaseCamera();

    void setGridVisible(boolean isVisible);

    void onSelfTimerChanged();

    void switchCamera();

    void lockFocus();

    void resumeCamera();

    void pauseCamera();

    void startPreview();

    void stopPreview();
}
