package preferences

import android.content.SharedPreferences

/**
 * Reads the app settings ("MY_SHARED_PREF") that the photo map needs.
 */
class SharedPrefsManager(private val preferences: SharedPreferences) {

    /** The settings switch "btnUseMetricUnits"; metric unless the user turned it off. */
    val isMetricUnits: Boolean
        get() = preferences.getBoolean("btnUseMetricUnits", true)

    /** The building suffixes of the building attributes screen; empty until one is saved. */
    fun observeSuffixes(): kotlinx.coroutines.flow.Flow<Set<String>?> =
        observe("BUILDING_SUFFIX_SET_KEY") { preferences.getStringSet(it, emptySet())?.toSet() }

    /** The suffix picked on the building attributes screen, null until one is picked. */
    fun observeSelectedSuffix(): kotlinx.coroutines.flow.Flow<String?> =
        observe("BUILDING_SUFFIX_INDEX_KEY") { preferences.getString(it, null) }

    fun putSelectedSuffix(key: String, suffix: String) =
        preferences.edit().putString(key, suffix).apply()

    fun putSuffixSet(key: String, suffixes: Set<String>) =
        preferences.edit().putStringSet(key, HashSet(suffixes)).apply()

    /** Emits the key's value now and again after each change of it, until collection stops. */
    private fun <T> observe(key: String, read: (String) -> T): kotlinx.coroutines.flow.Flow<T> =
        kotlinx.coroutines.flow.callbackFlow {
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
                // null: the settings were cleared
                if (changed == key || changed == null) trySend(read(key))
            }
            preferences.registerOnSharedPreferenceChangeListener(listener)
            trySend(read(key))
            try {
                kotlinx.coroutines.awaitCancellation()
            } finally {
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }
}
