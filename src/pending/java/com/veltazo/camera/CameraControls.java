package com.veltazo.camera;

import com.veltazo.cameraUtils.CameraMode;

/**
 * Camera operations, with cameraModeIndex and flash_mode passed as plain int codes rather than
 * enums.
 */
public interface CameraControls {
    public abstract void capturePhoto();

    void setCameraMode(CameraMode cameraMode);

    void openSettings();

    boolean isModeSupported(int cameraModeIndex);

    void setFlashMode(int flash_mode);

    void setLocationListener(CameraEventListener listener);

    void resetZoom();

    void setZoomLevel(int progress_item);

    void showControls();

    void hideControls();

    void releaseCamera();

    void setGridVisible(boolean isVisible);

    void toggleFlash();

    void switchCamera();

    void lockFocus();

    void resumeCamera();

    void pauseCamera();

    void startPreview();

    void stopPreview();
}
