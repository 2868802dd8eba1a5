package com.veltazo.util;

import android.os.Build;

import java.util.Collections;
import java.util.Map;

/**
 * Devices whose camera takes photos at a fixed resolution that the camera parameters do not list.
 * The settings page offers that resolution ahead of the listed sizes. The table is keyed by
 * Build.MODEL; no device is known to need an entry yet.
 */
public final class DeviceUtils {
    private static final Map<String, String> FIXED_RESOLUTIONS = Collections.emptyMap();

    private DeviceUtils() {
    }

    public static boolean isSpecialCameraDevice() {
        return FIXED_RESOLUTIONS.containsKey(Build.MODEL);
    }

    /**
     * The fixed resolution as "WIDTHxHEIGHT", or null for other devices.
     */
    public static String getCameraResolution() {
        return FIXED_RESOLUTIONS.get(Build.MODEL);
    }
}
