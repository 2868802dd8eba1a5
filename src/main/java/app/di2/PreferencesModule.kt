/*
 * Builds preference-backed objects: callers get the private SharedPreferences first, then pass it
 * to the PrefsHintTracker and OverlayPrefs providers, while FormatStore takes the Context instead.
 * Nothing is cached, so each call constructs a new object.
 */
package app.di2

import android.content.Context
import android.content.SharedPreferences
import com.veltazo.util.PrefsHintTracker
import overlay.OverlayPrefs
import storage.FormatStore

object PreferencesModule {

    fun provideSharedPreferences(
        context: Context
    ): SharedPreferences =
        context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE)

    fun provideSettings(preferences: SharedPreferences) : PrefsHintTracker {
        return PrefsHintTracker(preferences)
    }

    fun provideRepository(preferences: SharedPreferences) : OverlayPrefs {
        return OverlayPrefs(preferences)
    }

    fun provideFormatStore(context: Context): FormatStore {
        return FormatStore(context)
    }
}
