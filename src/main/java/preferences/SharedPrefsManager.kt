package preferences

import android.content.SharedPreferences

/**
 * Reads the app settings ("MY_SHARED_PREF") that the photo map needs.
 */
class SharedPrefsManager(private val preferences: SharedPreferences) {

    /** The settings switch "btnUseMetricUnits"; metric unless the user turned it off. */
    val isMetricUnits: Boolean
        get() = preferences.getBoolean("btnUseMetricUnits", true)
}
