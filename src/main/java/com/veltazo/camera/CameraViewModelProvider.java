/*
 * Supplies a fixed, fully qualified class name as a string.
 */
package com.veltazo.camera;

public final class CameraViewModelProvider {
    public static String getViewModelClassName() {
        return "com.veltazo.camera.CameraViewModel";
    }

}
