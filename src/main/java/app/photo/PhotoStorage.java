package app.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.veltazo.model.Photo;

/**
 * Interface for reading from and writing to the photo file system.
 *
 * <p>Methods are synchronous.
 */
public interface PhotoStorage {

    /**
     * Clears the temporary export directory, then writes the overlaid photo
     * into it and returns its file URI.
     *
     * @param photo    the source photo (must not be null)
     * @param context  the Android context (must not be null)
     * @param position optional 0-based position in the batch; used to build the
     *                 filename (pass {@code null} for a single-file export)
     * @return a {@code file://} URI pointing to the saved temp file
     */
    Uri prepareUri(Photo photo, Context context, Integer position);

    /**
     * Draws the supplied overlay bitmap over the photo and overwrites the
     * photo's file on disk with the result.
     *
     * @param overlay the bitmap to draw over the photo (must not be null)
     * @param photo   the photo to overwrite (must not be null)
     * @param context the Android context (must not be null)
     */
    void saveBitmap(Bitmap overlay, Photo photo, Context context);
    
    /** Saves the original, un-annotated photo to local storage. */
    void saveOriginal(Photo photo, Context context);

    /** Saves a photo variant with the text, date and watermark overlays to the gallery. */
    void saveOverlay(Photo photo, Context context);

    /**
     * Writes the overlaid photo to the export directory and returns its file URI.
     * @param position Optional position index in a sequence.
     */
    Uri exportUri(Photo photo, Context context, Integer position);

    /** Builds the output bitmap with all overlays applied, without saving it. */
    Bitmap buildBitmap(Photo photo, Context context);
}
