/*
 * Static helpers that persist a "locked" address, city and coordinates in the shared
 * "MY_SHARED_PREF" store. The locked state depends only on a non-empty address, and a separate
 * boolean marks a GPS lock. Coordinates are stored as text and parsed back with Double.valueOf, so
 * an unset coordinate reads as 0.0.
 */
package com.veltazo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LockedLocationStore {

    /**
     * Ignores the coordinates and the GPS flag; only the stored address decides the result.
     */
    public static boolean isLocked(Context context) {
        return !TextUtils.isEmpty(getPreferences(context).getString("LOCKED_ADDRESS", ""));
    }

    public static double getLockedLat(Context context) {
        // Throws NumberFormatException if the stored text is not a number.
        return Double.valueOf(getPreferences(context).getString("LOCKED_GPS_LAT", "0.0"));
    }

    public static String getLockedAddress(Context context) {
        return getPreferences(context).getString("LOCKED_ADDRESS", "");
    }

    public static String getLockedCity(Context context) {
        return getPreferences(context).getString("LOCKED_CITY", "");
    }

    public static double getLockedLon(Context context) {
        return Double.valueOf(getPreferences(context).getString("LOCKED_GPS_LON", "0.0"));
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
    }


    public static boolean isGpsLocked(Context context) {
        return getPreferences(context).getBoolean("IS_LOCKED_GPS", false);
    }

    public static void saveLockedAddress(Context context, String address, String city) {
        getPreferences(context).edit()
                .putString("LOCKED_ADDRESS", address)
                .putString("LOCKED_CITY", city)
                .apply();
    }

    /**
     * Written with String.valueOf so that the getters can parse the values back with
     * Double.valueOf.
     */
    public static void saveLockedCoordinates(Context context, double lat, double lon) {
        getPreferences(context).edit()
                .putString("LOCKED_GPS_LAT", String.valueOf(lat))
                .putString("LOCKED_GPS_LON", String.valueOf(lon))
                .apply();
    }

    /**
     * Writes empty strings, which makes isLocked false; the coordinates and GPS flag are left as
     * they are.
     */
    public static void clearLockedAddress(Context context) {
        saveLockedAddress(context, "", "");
    }

    public static void setGpsLocked(Context context, boolean isLocked) {
        getPreferences(context).edit()
                .putBoolean("IS_LOCKED_GPS", isLocked)
                .apply();
    }
}
