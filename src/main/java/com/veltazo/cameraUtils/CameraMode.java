/*
 * Three camera modes, each carrying a fixed integer code returned by getValue.
 */
package com.veltazo.cameraUtils;

public enum CameraMode {
    COMPASS(0),BUILDING(1),STREET(2);

    private final int value;

    CameraMode(int i) {
        this.value=i;
    }

    public int getValue() {
        return value;
    }
}
