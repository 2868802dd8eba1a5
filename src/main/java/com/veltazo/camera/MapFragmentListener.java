/*
 * Callbacks from MapFragment to its owner; CameraPagerAdapter implements them.
 */
package com.veltazo.camera;

public interface MapFragmentListener {
    void onGpsLockChanged();

    void onBuyRequested();

    void onLocationLockChanged();

    void onModeSelected(int camera);
}
