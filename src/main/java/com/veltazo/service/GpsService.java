/*
 * Fills in the latitude and longitude of a Photo passed in the start intent, and otherwise keeps a
 * location listener running on a thread with its own looper. A start without a photo launches
 * LocationThread, which registers GPS and network updates and seeds mLocation from the last known
 * fix. A start carrying a photo copies mLocation into it. Fixes reach setLocationPhoto either from
 * the listener or from a delayed message on mHandler, and writes are skipped while GPSLocker
 * reports a lock. onDestroy removes the updates and quits the thread's looper, which ends the
 * thread.
 */
package com.veltazo.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import android.util.Log;

import com.veltazo.common.data.Photo;
import com.veltazo.util.GPSLocker;

public class GpsService extends Service {

    public static final int STOP_SERVICE_ID = 0;
    /**
     * Delay in milliseconds for the fallback message, and also the minimum gap between address
     * broadcasts: 30 * 1000 = 30 s.
     */
    public static final int SEARCH_TIME = 30 * 1000;
    String TAG = GpsService.class.getSimpleName();

    /**
     * These fields are written on LocationThread and read by onDestroy and the handler on another
     * thread. They are volatile so those readers see what the thread stored.
     */
    volatile LocationManager lm;
    MyLocationListener gpsLocationListener;
    volatile Location mLocation = null;
    volatile Looper mLooper;

    Photo mPhoto;
    private SharedPreferences sharedPreferences;
    private GPSLocker gpsLocker;
    Thread triggerService;
    long lastUpdateTime = 0L;

    /**
     * Built with no looper argument, so it binds to the looper of the thread that constructs the
     * service and handles messages there, not on LocationThread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The delayed message carries the network provider's last known fix, which is null
            // when there is none.
            Location tmp = (Location) msg.obj;
            if (tmp != null)
                setLocationPhoto(tmp);
        }
    };

    public GpsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // GPSLocker opens the same preferences file, so cameraMode_STREET and the lock flag come
        // from one store.
        sharedPreferences = getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        // Rebuilt on each start, so the lock state is read from preferences again every time.
        gpsLocker = new GPSLocker(this);
        // A null intent is accepted and treated as a start without a photo.
        mPhoto = intent != null ? (Photo) intent.getSerializableExtra("photo") : null;
        // With a photo, only the fix already held in mLocation is applied, and no listener is
        // started on this path.
        if (mPhoto != null)
            setLocationPhoto(mLocation);
        else
            addLocationListener();

        return super.onStartCommand(intent, flags, startId);
    }

    private void addLocationListener() {
        // Keeps at most one location thread: a repeated start returns early while the thread is
        // still looping.
        if (triggerService != null && triggerService.isAlive())
            return;
        gpsLocationListener = new MyLocationListener();

        triggerService = new Thread(new Runnable() {
            public void run() {
                try {
                    Location locationGps = null;
                    // Looper.prepare gives this thread a looper, which requestLocationUpdates uses
                    // when no looper is passed. The listener callbacks then run on this thread.
                    Looper.prepare();
                    mLooper = Looper.myLooper();
                    lm = (LocationManager) getSystemService(LOCATION_SERVICE);
                    Location locationNetwork = null;
                    // Both permissions must be granted. Otherwise no updates are requested and
                    // both last-known locations stay null.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // Each provider is checked first because requesting updates from a
                        // provider the device lacks throws. Updates are requested every 5 s or
                        // every 10 m.
                        if (lm.getAllProviders().contains(LocationManager.GPS_PROVIDER))
                            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5 * 1000, 10, gpsLocationListener);
                        if (lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
                            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5 * 1000, 10, gpsLocationListener);
                        locationGps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        locationNetwork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    // The GPS fix is preferred over the network fix. If both are null, mLocation
                    // keeps its previous value.
                    if (locationGps != null) {
                        Log.d(TAG, "getLastKnownLocation GPS_PROVIDER " + locationGps.getLatitude() + " " + locationGps.getLongitude());
                        mLocation = locationGps;
                    } else if (locationNetwork != null) {
                        Log.d(TAG, "getLastKnownLocation NETWORK_PROVIDER " + locationNetwork.getLatitude() + " " + locationNetwork.getLongitude());
                        mLocation = locationNetwork;
                    }

                    // Fallback: if no fix arrives within SEARCH_TIME, this message applies the
                    // network last-known location. onLocationChanged cancels it when a fix
                    // arrives.
                    Message msg = new Message();
                    msg.what = STOP_SERVICE_ID;
                    msg.obj = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    Log.d(TAG, "getLastKnownLocation GPS_PROVIDER " + msg.obj);
                    mHandler.sendMessageDelayed(msg, SEARCH_TIME);
                    Log.i(TAG, "sendMessageDelayed");
                    Log.d("LOC_SERVICE", "Service RUNNING!");
                    // Blocks until onDestroy quits mLooper. Any exception thrown above is logged
                    // and ends the thread.
                    Looper.loop();

                } catch (Exception ex) {
                    Log.d(TAG, "addLocationListener " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }, "LocationThread");
        triggerService.start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener first, then quits the looper, which returns from Looper.loop and
        // lets LocationThread finish.
        if (lm != null) {
            lm.removeUpdates(gpsLocationListener);
            lm = null;
        }
        if (mLooper != null) {
            mLooper.quit();
            mLooper = null;
        }
    }

    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, " onLocationChanged " + location);
            // In street mode, address broadcasts are throttled. With lastUpdateTime at 0 the first
            // fix broadcasts, a fix 10 s later is skipped, and one 31 s later broadcasts again.
            if (sharedPreferences.getBoolean("cameraMode_STREET", false) && (lastUpdateTime == 0L || System.currentTimeMillis() - lastUpdateTime > SEARCH_TIME)) {
                getApplicationContext().sendBroadcast(new Intent("com.veltazo.ACTION_UPDATE_ADDRESS"));
                lastUpdateTime = System.currentTimeMillis();
            }

            // A live fix makes the delayed fallback obsolete, so the fallback is cancelled before
            // the fix is applied.
            mHandler.removeMessages(STOP_SERVICE_ID);
            setLocationPhoto(location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

    private void setLocationPhoto(Location location) {
        // Writes only when the lock is off, a photo is held and the fix is non-null. The
        // coordinates are narrowed from double to float.
        if (!gpsLocker.gpsIsLocked() && mPhoto != null && location != null) {
            mPhoto.setLatitude((float) location.getLatitude());
            mPhoto.setLongitude((float) location.getLongitude());
        }
    }


}
