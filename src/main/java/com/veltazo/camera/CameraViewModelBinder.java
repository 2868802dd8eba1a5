/*
 * Static setters that fill three package-visible fields of a given CameraFragment from outside it:
 * a PrefsHintTracker, the OverlayPrefs and the SharedPreferences. Each one only assigns the value.
 */
package com.veltazo.camera;

import android.content.SharedPreferences;

import com.veltazo.util.PrefsHintTracker;

import overlay.OverlayPrefs;

public final class CameraViewModelBinder {
    public static void setConfig(CameraFragment instance, PrefsHintTracker value) {
        instance.contactSupportManager = value;
    }

    public static void setSettings(CameraFragment instance, OverlayPrefs value) {
        instance.overlayPrefsStorage = value;
    }

    public static void setPreferences(CameraFragment instance, SharedPreferences value) {
        instance.sharedPreferences = value;
    }
}
