package app.di;

import android.content.Context;

public final class Injector {
    public static <T> T get(Context context, Class<T> serviceType) {
        // Uses the application context, so the lookup never keeps an Activity alive.
        return ha.a_2.a(ka.a_2.a(context.getApplicationContext()), serviceType);
    }
}
