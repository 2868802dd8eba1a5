/*
 * Fetches a Hilt entry point of the requested type from the application behind any given context.
 */
package app.di;

import android.content.Context;

import dagger.hilt.EntryPoints;
import dagger.hilt.android.internal.Contexts;

public final class Injector {
    public static <T> T get(Context context, Class<T> serviceType) {
        return EntryPoints.get(Contexts.getApplication(context.getApplicationContext()), serviceType);
    }
}
