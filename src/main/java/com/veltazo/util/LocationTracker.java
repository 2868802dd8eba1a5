/*
 * Single shared object that reads the best last-known fix from the platform LocationManager,
 * subscribes to GPS and network updates, and passes each update to one registered callback. It
 * also reports a significant move when a fix lies at least a threshold distance away. That
 * threshold is chosen from preferences. start(Context) must come before any other call, since it
 * sets the manager, preferences and context that every other method uses. startUpdates then
 * registers this object as listener, and stopUpdates removes it again.
 */
package com.veltazo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

public class LocationTracker implements LocationListener {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LocationTracker instance;
    private LocationManager locationManager;
    /**
     * Reference point for the significant-move check; it moves forward only when a move passes the
     * threshold.
     */
    private Location lastLocation;
    /**
     * Fallback returned when no provider has a last fix; each update received while a callback is
     * set replaces it.
     */
    private Location defaultLocation;
    private Context context;

    private SharedPreferences preferences;
    /**
     * Threshold in meters, recomputed from preferences before every move check.
     */
    private int currentDistance;

    // Distance thresholds
    private int[] metricDistances = {5, 10, 20, 50, 100};
    /**
     * Feet, converted to meters on use; the stored index must be 0 to 4, since both arrays have
     * five entries.
     */
    private int[] imperialDistances = {20, 50, 100, 200, 300};

    private LocationTracker() {}

    public static LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    private Location getBestLastLocation() {
        if (!LocationPermissionHelper.INSTANCE.hasLocationPermission(context)) {
            return null;
        }

        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (gpsLocation != null) return gpsLocation;
        if (networkLocation != null) return networkLocation;
        return defaultLocation;
    }

    /**
     * Distance is measured from the last significant point, not from the previous update. Example:
     * at metric index 2 the threshold is 20 m, so a fix 25 m away returns true and becomes the new
     * reference point. If lastLocation is null, this never returns true.
     */
    private boolean isMovedEnough(Location newLocation) {
        updateDistanceThreshold();
        if (lastLocation != null && lastLocation.distanceTo(newLocation) >= currentDistance) {
            lastLocation = newLocation;
            return true;
        }
        return false;
    }

    private void updateDistanceThreshold() {
        int selectedIndex = preferences.getInt("updating_distance_index", 0);
        boolean isMetric = preferences.getBoolean("btnUseMetricUnits", true);

        // An index outside 0 to 4 makes the array lookup throw ArrayIndexOutOfBoundsException.
        currentDistance = isMetric
                ? metricDistances[selectedIndex]
                : Utils.feetToMeters(imperialDistances[selectedIndex]);
    }

    public Location getCurrentLocation() {
        return getBestLastLocation();
    }

    /**
     * Sets the manager and preferences first, because the threshold lookup and the last-location
     * read below depend on them.
     */
    public void start(Context ctx) {
        context = ctx;
        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        preferences = ctx.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);

        // Fallback location used when no provider has a last known fix
        defaultLocation = new Location(LocationManager.GPS_PROVIDER);
        defaultLocation.setLatitude(-33.8734636);
        defaultLocation.setLongitude(151.2108128);

        updateDistanceThreshold();
        lastLocation = getBestLastLocation();
    }

    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        } else {
            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
    }

    private LocationCallback callback;

    public void setCallback(LocationCallback cb) {
        this.callback = cb;
    }

    @SuppressLint("MissingPermission")
    public void startUpdates() {
        int frequencyIndex = preferences.getInt("location_update_frequency", 2);

        int updateInterval;
        int updateDistance;

        switch (frequencyIndex) {
            case 0:
                updateInterval = 9000;
                updateDistance = 7;
                break;
            case 2:
                updateInterval = 3000;
                updateDistance = 1;
                break;
            default:
                updateInterval = 6000;
                updateDistance = 4;
                break;
        }

        if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateInterval, updateDistance, this);
            }
        }

        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, updateInterval, updateDistance, this);
            }
        }
    }

    public void stopUpdates() {
        locationManager.removeUpdates(this);
    }

    public interface LocationCallback {
        void onSignificantMove();
        void onLocationChanged(Location location);
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        if (callback != null) {
            defaultLocation = newLocation;
            callback.onLocationChanged(newLocation);
        }

        if (isMovedEnough(newLocation)) {
            if (callback != null) {
                callback.onSignificantMove();
            }
        }
    }


    @Override public void onStatusChanged(String s, int i, Bundle bundle) {}
    @Override public void onProviderDisabled(String s) {}
    @Override public void onProviderEnabled(String s) {}
}
