/*
 * Turns accelerometer and magnetometer readings into two angles for the coordinates presenter. The
 * outer listener, registered without a handler, keeps the latest reading of each sensor, converts
 * the device roll through RotationConverter for the fixed screen rotation and passes it to
 * setRotate. CompassSensor registers its own listeners on a dedicated HandlerThread, computes an
 * azimuth from 0 up to 360 degrees and passes it to rotateCompas on that thread. Both paths
 * throttle their output; applyPresenter must run before the first sensor event since presenter is
 * used without a null check, and unregisterModelListeners stops both listener sets and the thread.
 */
package com.veltazo.coordinates;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.veltazo.architecture.ModelInterface;
import com.veltazo.architecture.PresenterInterface;

public class ModelCoordinates implements ModelInterface, SensorEventListener {

    private PresenterCoordinates presenter;
    private Sensor sensorAcceleromentr;
    private Sensor sensorMagnit;
    private float[] mGravity;
    private float[] mMagnetic;
    /**
     * Last azimuth, pitch and roll in degrees from getDirection; only index 2, the roll, is used.
     */
    private float[] scanerResult = new float[3];
    /**
     * Time of the last reported line angle; 0 means none yet, and checkAngle then starts the 50 ms
     * window instead of reporting.
     */
    private long lastDate;
    private float rotateAngle;
    private float lastAngle;
    SensorManager mSensorManager;
    /**
     * A Surface.ROTATION_* value fixed at construction; RotationConverter reads it on every event,
     * so later screen rotations are not seen.
     */
    private int orientation;
    private RotationConverter rotationConverter;
    private CompassSensor compassSensor;

    @Override
    public void applyPresenter(PresenterInterface presenter) {
        this.presenter = (PresenterCoordinates) presenter;
    }


    public ModelCoordinates(SensorManager mSensorManager, int orientation) {
        this.mSensorManager = mSensorManager;
        sensorAcceleromentr = this.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorMagnit = this.mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        this.mSensorManager.registerListener(this, sensorAcceleromentr,
                SensorManager.SENSOR_DELAY_NORMAL);
        this.mSensorManager.registerListener(this, sensorMagnit,
                SensorManager.SENSOR_DELAY_NORMAL);
        this.orientation = orientation;
        rotationConverter = new RotationConverter();
        compassSensor = new CompassSensor(mSensorManager);
        // The task's doInBackground returns null at once; compass readings come through the
        // listeners the CompassSensor constructor already registered.
        compassSensor.execute();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                mGravity = event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                mMagnetic = event.values.clone();
                break;
            default:
                return;
        }
        // Nothing is computed until both sensors have reported at least once, since
        // getRotationMatrix needs both vectors.
        if (mGravity != null && mMagnetic != null) {
            scanerResult = getDirection();
            // scanerResult[0] - azimuth; scanerResult[1] - slopes; scanerResult[2] - turn of the device
            rotateAngle = rotationConverter.getRotateAngle(0, scanerResult[2]);
            // show line on the screen
            if (checkAngle(rotateAngle)) {
                presenter.setRotate(rotateAngle);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    /**
     * Example: with lastAngle 0 and lastDate 0, an angle of 10 only sets lastDate and returns
     * false; an angle of 10.3 arriving 60 ms later differs by 10.3 and the window has passed, so
     * it returns true and becomes lastAngle. Changes of 0.5 or less never touch the clock.
     */
    private boolean checkAngle(float lastAngleTemp) {
        // report only changes above 0.5 degrees, at most once per 50 ms
        long currentTime;
        if (Math.abs(lastAngle - lastAngleTemp) > 0.5) {
            currentTime = System.currentTimeMillis();
            if (lastDate == 0) {
                lastDate = currentTime;
            }
            if (currentTime - lastDate > 50) {
                lastDate = currentTime;
                lastAngle = lastAngleTemp;
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Builds the rotation matrix from the gravity and magnetic vectors, remaps it so the device Z
     * axis takes the place of Y, as for a phone held upright, then returns azimuth, pitch and roll
     * converted from radians to degrees.
     */
    private float[] getDirection() {
        float[] inR = new float[9];
        float[] inRotated = new float[9];
        SensorManager.getRotationMatrix(inR, null, mGravity, mMagnetic);
        SensorManager.remapCoordinateSystem(inR,
                SensorManager.AXIS_X, SensorManager.AXIS_Z,
                inRotated);
        float[] orientation = new float[3];
        SensorManager.getOrientation(inRotated, orientation);
        for (int i = 0; i < orientation.length; i++) {
            orientation[i] = Double.valueOf(orientation[i] * 180 / Math.PI).floatValue();
        }
        return orientation;
    }

    /**
     * Removes this listener from all its sensors, removes the compass listeners and quits the
     * compass HandlerThread so its looper stops.
     */
    public void unregisterModelListeners(){
        compassSensor.unregisterCompassListeners();
        mSensorManager.unregisterListener(this);
    }

    //compaass element
    private class CompassSensor extends AsyncTask implements SensorEventListener {
        private SensorManager compassSensorManager;
        private Sensor sensorAcceleromentr1;
        private Sensor sensorMagnit1;
        /**
         * Zero-filled until the first reading, so the compass computes on every event even before
         * both sensors have reported.
         */
        private float[] mGravityForCompas = new float[3];
        private float[] mMagneticForCompas = new float[3];
        private long lastDateCompass;
        private float azimuth;
        private float lastAngleCompass;
        private HandlerThread compassThread;

        /**
         * Listener callbacks run on compassThread's looper, so rotateCompas reaches the presenter
         * off the main thread.
         */
        public CompassSensor(SensorManager sensorManager) {
            this.compassSensorManager = sensorManager;
            sensorAcceleromentr1 = this.compassSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorMagnit1 = this.compassSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            compassThread = new HandlerThread("sensor thread");
            compassThread.start();
            Handler handler = new Handler(compassThread.getLooper());
            this.compassSensorManager.registerListener(this, sensorAcceleromentr1,
                    SensorManager.SENSOR_DELAY_NORMAL, handler);
            this.compassSensorManager.registerListener(this, sensorMagnit1, SensorManager.SENSOR_DELAY_NORMAL, handler);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return null;
        }

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            switch (sensorEvent.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    mGravityForCompas = sensorEvent.values.clone();
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    mMagneticForCompas = sensorEvent.values.clone();
                    break;
                default:
                    return;
            }
            azimuth = getCompassDegree(sensorEvent);
            if (checkCompass(azimuth)) {
                presenter.rotateCompas(azimuth);
            }
        }

        /**
         * Degrees from Math.toDegrees fall in -180 to 180 and are folded into 0 up to 360, e.g.
         * -30 becomes 330; when getRotationMatrix fails the method returns 0. The azimuth comes
         * from orientation as filled from R by the second getOrientation call.
         */
        private float getCompassDegree(SensorEvent event) {
            float azim = 0;
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
                mGravityForCompas = event.values;
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
                mMagneticForCompas = event.values;

            float[] R = new float[9];
            float[] I = new float[9];
            float[] inRotated = new float[9];
            boolean success = SensorManager.getRotationMatrix(R, I, mGravityForCompas, mMagneticForCompas);
            if (success) {
                SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, inRotated);
                float orientation[] = new float[3];
                SensorManager.getOrientation(inRotated, orientation);
                SensorManager.getOrientation(R, orientation);
                float rot = (float) Math.toDegrees(orientation[0]); //rotation
                azim = (rot + 360) % 360;
            }
            return azim;
        }

        /**
         * Same rule as checkAngle with its own state; a wrap from 359.8 to 0.2 differs by 359.6,
         * so it counts as a large change.
         */
        private boolean checkCompass(float lastAngleTemp) {
            long currentTime = 0;
            if (Math.abs(lastAngleCompass - lastAngleTemp) > 0.5) {
                currentTime = System.currentTimeMillis();
                if (lastDateCompass == 0) {
                    lastDateCompass = currentTime;
                }
                if (currentTime - lastDateCompass > 50) {
                    lastDateCompass = currentTime;
                    lastAngleCompass = lastAngleTemp;
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
        public void unregisterCompassListeners(){
            compassSensorManager.unregisterListener(this);
            compassThread.quit();
        }
    }

    // convert to absolute angle using orientation
    private class RotationConverter {
        public RotationConverter() {
        }

        public float getRotateAngle(float magNorthAngle, float angle) {
            return getAngle(magNorthAngle, angle);
        }

        /**
         * Shifts the roll by the screen rotation, then negates it: ROTATION_90 turns 30 into -60
         * and returns 60, ROTATION_0 returns -30, and ROTATION_180 or any other value moves 30 to
         * -150 and returns 150.
         */
        private float getAngle(float magNorthAngle, float angle) {
            switch (orientation) {
                case Surface.ROTATION_270:
                    angle = angle + 90;
                    break;
                case Surface.ROTATION_90:
                    angle = angle - 90;
                    break;
                // Listed before ROTATION_0 but matches only values no case names; a negative roll
                // such as -30 moves up to 150.
                default:
                    if (angle > 0) {
                        angle = angle - 180;
                    } else {
                        angle = angle + 180;
                    }
                    break;
                case Surface.ROTATION_0:
                    break;
            }
            angle = -angle;
            return angle;
        }
    }
}
