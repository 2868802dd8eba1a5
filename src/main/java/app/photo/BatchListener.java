package app.photo;

/**
 * Callback interface for batch photo-processing operations.
 *
 * <p>Implementations should post UI updates to the main thread (e.g., via
 * {@link android.app.Activity#runOnUiThread}) because callbacks are invoked
 * from a background thread.
 */
public interface BatchListener {

    /**
     * Reports that one step of the batch has been processed.
     *
     * @param current 0-based index of the just-completed photo
     * @param total   total number of photos in the batch
     */
    void onProgress(int current, int total);

    /** Called once after all photos in the batch have been processed. */
    void onComplete();
}
