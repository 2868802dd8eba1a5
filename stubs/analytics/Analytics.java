/*
 * Stand-in for the analytics service wrapper (analytics.Analytics over Firebase Analytics, which
 * is not served here). It records and sends nothing.
 */
package analytics;

import android.app.Application;

public final class Analytics {
    private Analytics() {
    }

    /** No-op: there is no analytics service to start. */
    public static void init(Application application) {
    }

    /** No-op: nothing was started, so nothing is released. */
    public static void release() {
    }
}
