/*
 * Four screen orientations, distinguishing normal and inverted portrait and landscape.
 */
package com.veltazo.cameraUtils;

public enum DisplayOrientation {
    PORTRAIT_NORMAL,PORTRAIT_INVERTED,LANDSCAPE_NORMAL,LANDSCAPE_INVERTED
}
