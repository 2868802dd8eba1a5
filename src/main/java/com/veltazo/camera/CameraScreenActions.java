/*
 * Screen-level actions that pages call on their host; CameraPagerAdapter implements them, sending
 * each to a page, the activity or the page listener.
 */
package com.veltazo.camera;

import com.veltazo.cameraUtils.DisplayOrientation;

public interface CameraScreenActions {
    void showPreviewScreen();

    void hidePreviewScreen();

    void applyCameraSettings(DisplayOrientation displayOrientation);

    void startRecording();

    void stopRecording();

    void closeMenu();

    void showSettings();

    void notifyScreenChanged(int index);
}
