package app.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.veltazo.model.Photo;
import com.veltazo.model.PhotoVersion;
import com.veltazo.util.PhotoExporter;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Central router for photo image operations.
 *
 * <p>Overlay-baking, export, and storage work flows through this singleton.
 * Batch exports run on a single background thread and report progress via
 * a {@link BatchListener}.
 */
public class PhotoHelper {
    private static final String TAG = "a";

    private static PhotoHelper instance;
    private String picturesDir;
    private final Exporter exporter;
    private ExecutorService executor;

    // ── Inner implementations ────────────────────────────────────────────

    /**
     * Concrete implementation of {@link ImageProcessor} and {@link PhotoStorage}.
     * Keeps the internal overlay/save/export logic cohesive.
     */
    private class Exporter implements ImageProcessor, PhotoStorage {

        // ── Shared helpers ───────────────────────────────────────────────

        /**
         * Iterates a list of photos and saves each one with its text overlays
         * baked in. Progress is reported via {@link BatchListener}.
         *
         * @param photos   the photos in this batch (order matters)
         * @param context  used for string resources and content resolver
         * @param listener progress + completion callbacks
         */
        private void processBatch(List<Photo> photos, Context context, BatchListener listener) {
            processPhotos(photos, context, listener);
        }

        /**
         * Draws {@code overlay} on top of a fresh copy of {@code photo}'s bitmap
         * and writes the result back to the photo's file URL.
         *
         * @param overlay the bitmap to composite on top
         * @param photo   target photo whose URL is used for the write
         * @param context application context (not used)
         */
        private void overlayAndSave(Bitmap overlay, Photo photo, Context context) {
            Bitmap rawBitmap = PhotoUtils.getBitmapFromPhoto(photo);
            PhotoUtils.writeBitmap(photo.overlayView(rawBitmap, overlay), photo);
        }

        /**
         * Bakes the project-name and description text onto the photo bitmap.
         * Photos that are not of the OLD version also receive the date and
         * watermark overlay.
         *
         * @param photo   source photo
         * @param context application context for string/resource lookups
         * @return the fully overlaid bitmap
         */
        private Bitmap buildOverlaidBitmap(Photo photo, Context context) {
            Bitmap result, source;
            source = PhotoUtils.getBitmapFromPhoto(photo);
            result = photo.overlayProjectNameAndDescription(source, context);
            if (photo.getPhotoVersion() != PhotoVersion.OLD.getVersion())
                return photo.overlayDateAndWatermark(result, context);
            else
                return result;
        }

        // ── Batch pipeline ───────────────────────────────────────────────

        /**
         * Core batch loop: for each photo, bake overlays and save to the
         * gallery/storage.  Reports incremental progress via {@code listener}.
         *
         * @param photos   photos to process, in order
         * @param context  application context
         * @param listener optional progress and completion callbacks
         */
        private void processPhotos(List<Photo> photos, Context context, BatchListener listener) {
            for (int i = 0; i < photos.size(); ++i) {
                Bitmap src, result;
                src = PhotoUtils.getBitmapFromPhoto(photos.get(i));

                // Bake text overlays first
                result = photos.get(i).overlayProjectNameAndDescription(src, context);

                // Bake watermark + timestamp on top
                result = photos.get(i).overlayDateAndWatermark(result, context);

                // Persist to Pictures/ and register with MediaScanner
                PhotoUtils.saveAndScan(result, context, photos.get(i));

                // Notify caller of progress
                if (listener != null) {
                    listener.onProgress(i, photos.size());
                }
            }
            if (listener != null) {
                listener.onComplete();
            }
        }

        // ── PhotoStorage: saveOriginal ───────────────────────────────────

        /**
         * Saves the original photo under a collision-free filename in the
         * Pictures folder.
         *
         * @param photo   source photo (must have a readable URL)
         * @param context application context
         */
        private void saveOriginal2(Photo photo, Context context) {
            // Build the .jpg filename, then avoid collisions in the Pictures folder
            String photoFileName = PhotoUtils.buildFileName(context, photo, 0);
            String baseName = PhotoUtils.uniqueFileName(photoFileName, picturesDir);
            photo.saveOriginalPhoto(
                    context, PhotoUtils.getBitmapFromPhoto(photo), photo, picturesDir, baseName);
        }

        // ── PhotoStorage: saveOverlay ────────────────────────────────────

        /**
         * Bakes project name, description, and watermark overlays onto the
         * photo bitmap and saves the composited result to the gallery.
         *
         * @param photo   source photo
         * @param context application context
         */
        private void saveOverlay2(Photo photo, Context context) {
            Bitmap src = PhotoUtils.getBitmapFromPhoto(photo);
            Bitmap result = photo.overlayProjectNameAndDescription(src, context);
            result = photo.overlayDateAndWatermark(result, context);
            PhotoUtils.saveAndScan(result, context, photo);
        }

        // ── PhotoStorage: exportUri ──────────────────────────────────────

        /**
         * Renders the overlaid bitmap to a file in the export directory and
         * returns a {@code file://} URI for it.
         *
         * @param photo   source photo
         * @param context application context
         * @return a {@code file://} URI pointing to the written file
         */
        private Uri saveAndGetUri(Photo photo, Context context, Integer position) {
            Bitmap overlaid = buildOverlaidBitmap(photo, context);
            File tmp = PhotoUtils.saveBitmapToExport(context, overlaid, photo, position);
            return Uri.fromFile(tmp);
        }

        // ── Interface implementations ────────────────────────────────────

        /**
         * Purges the temp export directory then builds a fresh overlaid file URI.
         *
         * @param photo    source photo
         * @param context  application context
         * @param position optional ordinal for file-name suffix
         * @return a {@code file://} URI pointing to the freshly written temp file
         */
        @Override
        public Uri prepareUri(Photo photo, Context context, Integer position) {
            PhotoUtils.deleteRecursive(new File(PhotoExporter.tempDir));
            return saveAndGetUri(photo, context, position);
        }

        /**
         * Builds the overlaid bitmap in memory without touching the filesystem
         * and delivers the result via {@code onComplete}.
         *
         * @param photo      source photo
         * @param context    application context
         * @param onComplete success/error callback receiving the in-memory bitmap; may be null
         */
        @Override
        public void loadBitmap(Photo photo, Context context, ResultCallback<Bitmap> onComplete) {
            Bitmap bitmap = buildOverlaidBitmap(photo, context);
            if (onComplete != null)
                if (bitmap != null)
                    onComplete.onSuccess(bitmap);
                else
                    onComplete.onError(new Exception("Bitmap is null"));
        }

        /**
         * Bakes {@code mapOverlay} onto the photo bitmap and writes the result
         * to the photo's file URL.
         *
         * @param mapOverlay bitmap to draw over the photo
         * @param photo      target photo
         * @param context    application context
         */
        @Override
        public void saveBitmap(Bitmap mapOverlay, Photo photo, Context context) {
            overlayAndSave(mapOverlay, photo, context);
        }

        /**
         * Submits a batch export job to the background executor.
         */
        @Override
        public void exportBatch(List<Photo> photos, Context context, BatchListener listener,
                                ResultCallback<Bitmap> callback) {
            execute(() -> processBatch(photos, context, listener));
        }

        @Override
        public void saveOriginal(Photo photo, Context context) {
            saveOriginal2(photo, context);
        }

        @Override
        public void saveOverlay(Photo photo, Context context) {
            saveOverlay2(photo, context);
        }

        @Override
        public Uri exportUri(Photo photo, Context context, Integer position) {
            return saveAndGetUri(photo, context, position);
        }

        @Override
        public Bitmap buildBitmap(Photo photo, Context context) {
            return buildOverlaidBitmap(photo, context);
        }
    }

    // ── Background thread factory ────────────────────────────────────────

    /** Names the background thread and attaches a crash-logging handler. */
    private class PhotoThreadFactory implements ThreadFactory {

        /**
         * Logs unhandled exceptions thrown on the photo-processing thread.
         *
         * @param thread  the thread that threw
         * @param ex      the uncaught exception
         */
        private static void logUncaught(Thread thread, Throwable ex) {
            Log.e(TAG, thread.getName() + ", error: " + ex.getMessage());
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread result = new Thread(r);
            result.setName("PhotoHelperThread");
            result.setPriority(Thread.MAX_PRIORITY);
            result.setUncaughtExceptionHandler((Thread t, Throwable e) -> logUncaught(t, e));
            return result;
        }
    }

    // ── Constructor & singleton ──────────────────────────────────────────

    private PhotoHelper() {
        picturesDir = Environment.getExternalStorageDirectory().toString() + "/Pictures";
        exporter = new Exporter();
        executor = new ThreadPoolExecutor(
                1, 1,
                0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                new PhotoThreadFactory());
    }

    /**
     * Enqueues a task on the single-threaded background executor.
     *
     * @param task the work to run off the main thread
     */
    private void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Returns the lazily-initialised singleton instance.
     *
     * @return the single {@code PhotoHelper} instance
     */
    public static synchronized PhotoHelper getInstance() {
        if (instance == null) instance = new PhotoHelper();
        return instance;
    }

    // ── Collaborator accessors ───────────────────────────────────────────

    /**
     * Returns the {@link ImageProcessor} implementation used by this helper.
     *
     * @return the image-processing collaborator
     */
    public ImageProcessor getProcessor() {
        return exporter;
    }

    /**
     * Returns the {@link PhotoStorage} implementation used by this helper.
     *
     * @return the storage-layer collaborator
     */
    public PhotoStorage getStorage() {
        return exporter;
    }
}
