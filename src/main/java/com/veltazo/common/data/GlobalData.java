/*
 * Holds one process-wide bearing value; reads and writes synchronize on a private lock so every
 * thread sees the latest value.
 */
package com.veltazo.common.data;

public abstract class GlobalData {
    private static float bearing = 0;

    private static final Object lock = new Object();

    public static void setBearing(float bearing) {
        synchronized (lock) {
            GlobalData.bearing = bearing;
        }
    }

    public static float getBearing() {
        synchronized (lock) {
            return bearing;
        }
    }
}
