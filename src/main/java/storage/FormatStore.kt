package storage

import android.content.Context

/**
 * The store that app.di2.PreferencesModule.provideFormatStore builds from a Context. Nothing calls
 * that provider and no file reads from the store, so it holds only the context it is built with.
 */
class FormatStore(private val context: Context)
