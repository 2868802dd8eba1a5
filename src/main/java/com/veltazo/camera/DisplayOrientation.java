/*
 * Four screen orientations, two portrait and two landscape, each normal or inverted.
 */
package com.veltazo.camera;

public enum DisplayOrientation {
    PORTRAIT_NORMAL, PORTRAIT_INVERTED, LANDSCAPE_NORMAL, LANDSCAPE_INVERTED
}
