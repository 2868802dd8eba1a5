/*
 * Fixed set of three modes the camera can switch between.
 */
package com.veltazo.camera;

public enum CameraMode {
    COMPAS, BUILDING, STREET
}
