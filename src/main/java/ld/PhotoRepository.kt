package ld

import android.content.Context
import com.veltazo.util.CacheCleaner

/**
 * The app's photo files outside the album: the image copies written to the external cache for
 * sharing and export.
 */
class PhotoRepository(private val context: Context) {

    /**
     * Deletes the cached image copies; the photos in the album and their records stay.
     */
    fun cleanUp() = CacheCleaner.clearImageCache(context)
}
