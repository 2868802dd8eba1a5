/*
 * Property delegate that stores a value in SharedPreferences under a fixed key. It picks the typed
 * getter or putter from the runtime type of the value. Every property access reads the preferences
 * again. Writes go through apply, which updates memory at once and saves to disk in the
 * background. Only Long, String, Int, Boolean and Float are supported.
 */
package com.veltazo.util

import android.annotation.SuppressLint
import android.content.SharedPreferences

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class PreferenceDelegate<T>(
    private val preferences: SharedPreferences,
    private val key: String,
    private val defaultValue: T
) : ReadWriteProperty<Any?, T> {

    @Suppress("UNCHECKED_CAST")
    private fun readPreference(key: String, defaultValue: T): T = with(preferences) {
        // The type is taken from defaultValue, so a null default throws even for a String
        // property.
        val result: Any? = when (defaultValue) {
            is Long -> getLong(key, defaultValue)
            is String -> getString(key, defaultValue)
            is Int -> getInt(key, defaultValue)
            is Boolean -> getBoolean(key, defaultValue)
            is Float -> getFloat(key, defaultValue)
            else -> throw IllegalArgumentException("This type cannot be saved into Preferences")
        }
        result as T
    }

    @SuppressLint("CommitPrefEdits")
    private fun writePreference(key: String, defaultValue: T) = with(preferences.edit()) {
        // The branch is chosen by the value being written, so assigning null to a String property
        // throws.
        when (defaultValue) {
            is Long -> putLong(key, defaultValue)
            is String -> putString(key, defaultValue)
            is Int -> putInt(key, defaultValue)
            is Boolean -> putBoolean(key, defaultValue)
            is Float -> putFloat(key, defaultValue)
            else -> throw IllegalArgumentException("This type cannot be saved into Preferences")
        }.apply()
    }

    override operator fun getValue(thisRef: Any?, property: KProperty<*>): T = readPreference(key, defaultValue)

    override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = writePreference(key, value)
}
