/*
 * Factory functions that wrap a SharedPreferences, a key name and a default in a
 * PreferenceDelegate, returned as a ReadWriteProperty so that a property declared with by sends
 * its reads and writes through it.
 */
package com.veltazo.util

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty

fun booleanPreference(
  prefs: SharedPreferences,
  name: String,
  default: Boolean = false
): ReadWriteProperty<Any, Boolean> {
  return PreferenceDelegate(prefs, name, default)
}

fun intPreference(
  prefs: SharedPreferences,
  name: String,
  default: Int
): ReadWriteProperty<Any, Int> {
  return PreferenceDelegate(prefs, name, default)
}

fun stringPreference(
  prefs: SharedPreferences,
  name: String,
  default: String
): ReadWriteProperty<Any, String> {
  return PreferenceDelegate(prefs, name, default)
}
