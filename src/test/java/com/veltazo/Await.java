package com.veltazo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Runs the main looper until the app's background work (database, Glide, the camera thread,
 * uploads) has brought a condition about; fails after a minute.
 */
public final class Await {
    private Await() {
    }

    public static void waitFor(BooleanSupplier condition) {
        waitForValue(() -> condition.getAsBoolean() ? Boolean.TRUE : null);
    }

    /** Waits until value gives something other than null, and returns it. */
    public static <T> T waitForValue(Supplier<T> value) {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
