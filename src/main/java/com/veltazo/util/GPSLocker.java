/*
 * Keeps a GPS lock flag, a locked address and city, and locked coordinates, each mirrored in the
 * MY_SHARED_PREF preferences file. The constructor loads all values once. The setters update the
 * field and write through with apply, so another instance sees a change only when it is
 * constructed again. The static coordinate getters read the preferences directly and need no
 * instance.
 */
package com.veltazo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class GPSLocker {

    private static final String EMPTY_VALUE = "";
    private static final String SP_LOCK_KEY = "IS_LOCKED_GPS";
    private static final String SP_LOCK_ADDRESS = "LOCKED_ADDRESS";
    private static final String SP_LOCK_CITY = "LOCKED_CITY";

    private boolean gpsIsLock;
    private String address;
    private String city;

    private static final String SP_LOCK_LAT = "LOCKED_GPS_LAT";
    private static final String SP_LOCK_LON = "LOCKED_GPS_LON";
    /**
     * Coordinates are stored as strings and parsed with Double.valueOf. With nothing saved, both
     * read back as 0.0.
     */
    private static final String DEFAULT_COORDINATES = "0.0";

    private double latitude;
    private double longitude;

    private SharedPreferences sharedPreferences;

    public GPSLocker(Context context) {
        sharedPreferences = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        gpsIsLock = sharedPreferences.getBoolean(SP_LOCK_KEY, false);
        address = sharedPreferences.getString(SP_LOCK_ADDRESS, EMPTY_VALUE);
        city = sharedPreferences.getString(SP_LOCK_CITY, EMPTY_VALUE);
        latitude = Double.valueOf(sharedPreferences.getString(SP_LOCK_LAT, DEFAULT_COORDINATES));
        longitude = Double.valueOf(sharedPreferences.getString(SP_LOCK_LON, DEFAULT_COORDINATES));
    }

    public boolean gpsIsLocked() {
        return gpsIsLock;
    }

    /**
     * Changes only the flag; the stored address and coordinates stay as they are.
     */
    public void setLockMode(boolean state) {
        gpsIsLock = state;
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        sharedPreferences.edit().putBoolean(SP_LOCK_KEY, gpsIsLock).apply();
    }

    public void lockAddress(String address, String city) {
        this.address = address;
        this.city = city;
        sharedPreferences.edit().
                putString(SP_LOCK_ADDRESS, address).
                putString(SP_LOCK_CITY, city).
                apply();
    }

    /**
     * An empty address means no lock, which is the state resetSavedAddress restores.
     */
    public boolean addressIsLocked() {
        return !address.isEmpty();
    }

    public String getLockedAddress() {
        return address;
    }

    public String getLockedCity() {
        return city;
    }

    public void resetSavedAddress() {
        lockAddress(EMPTY_VALUE, EMPTY_VALUE);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * String.valueOf gives the full double text, so Double.valueOf reads back the same value that
     * was stored.
     */
    public void lockCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        sharedPreferences.edit().
                putString(SP_LOCK_LAT, String.valueOf(latitude)).
                putString(SP_LOCK_LON, String.valueOf(longitude)).
                apply();
    }

    public static double getLatitude(Context context) {
        // A null context yields 0.0, the same value as when nothing is stored.
        if (context == null) return 0.;
        SharedPreferences sharedPreferences = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        return Double.valueOf(sharedPreferences.getString(SP_LOCK_LAT, DEFAULT_COORDINATES));
    }

    public static double getLongitude(Context context) {
        if (context == null) return 0.;
        SharedPreferences sharedPreferences = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        return Double.valueOf(sharedPreferences.getString(SP_LOCK_LON, DEFAULT_COORDINATES));
    }
}
