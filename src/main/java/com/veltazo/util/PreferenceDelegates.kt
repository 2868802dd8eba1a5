package com.veltazo.util

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty

/**
 * All three factories return the same PreferenceDelegate; the default argument's type fixes the
 * property type.
 */
fun SharedPreferences.booleanPreference(
  name: String,
  default: Boolean = false
): ReadWriteProperty<Any, Boolean> {
  return PreferenceDelegate(this, name, default)
}

fun SharedPreferences.intPreference(
  name: String,
  default: Int
): ReadWriteProperty<Any, Int> {
  return PreferenceDelegate(this, name, default)
}

fun SharedPreferences.stringPreference(
  name: String,
  default: String
): ReadWriteProperty<Any, String> {
  return PreferenceDelegate(this, name, default)
}
