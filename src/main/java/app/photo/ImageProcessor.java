package app.photo;

import android.content.Context;
import android.graphics.Bitmap;

import com.veltazo.model.Photo;

import java.util.List;

/**
 * Interface for image processing operations on photos.
 *
 * <p>Implementations operate on bitmaps and can run synchronously or
 * asynchronously.
 */
public interface ImageProcessor {

    /**
     * Loads and prepares a bitmap for the given photo.
     *
     * @param photo     the photo row to load the bitmap from (must not be null)
     * @param context   the Android context required for resource access (must not be null)
     * @param callback  invoked with the result or an error; may be null
     */
    void loadBitmap(Photo photo, Context context, ResultCallback<Bitmap> callback);

    /**
     * Submits a batch of photos for export processing.
     *
     * @param photos    list of photos to export (must not be null)
     * @param context   the Android context required by {@link android.content.ContentResolver} (must not be null)
     * @param batch     progress listener; may be null if no UI feedback is needed
     * @param onComplete result callback; may be null
     */
    void exportBatch(List<Photo> photos, Context context,
                     BatchListener batch, ResultCallback<Bitmap> onComplete);
}
