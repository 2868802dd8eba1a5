/*
 * Counts how many times a caller-chosen event has happened in SharedPreferences and may show the
 * support dialog after an increment. One key holds the count and a second key holds a flag set by
 * the dialog's "don't show again" action, which turns off the prompt for good.
 */
package com.veltazo.util

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import dialog.SupportDialog
import javax.inject.Inject

class PrefsHintTracker @Inject constructor(private val prefs: SharedPreferences) {

    private fun markShown(key: String) {
        prefs.edit { putBoolean(key, true) }
    }

    private fun getCount(key: String): Int {
        return prefs.getInt(key, 0)
    }

    private fun incrementCount(key: String) {
        val current = getCount(key)
        val updated = current + 1
        prefs.edit { putInt(key, updated) }
    }

    // Shown on every fifth tracked event until the user chooses not to see it again.
    private fun shouldShow(key: String, showKey: String): Boolean {
        return !prefs.getBoolean(showKey, false) && getCount(key) % 5 == 0
    }

    fun trackAndMaybeShow(key: String, showKey: String, context: Context) {
        // The count goes up before the check, so it goes 1, 2, 3, 4 (no dialog) and then 5
        // (dialog); calls 10, 15 and so on also qualify.
        incrementCount(key)
        if (shouldShow(key, showKey)) {
            SupportDialog(context) { markShown(showKey) }.show()
        }
    }
}
