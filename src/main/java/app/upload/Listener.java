package app.upload;

/**
 * Called once when one upload item has finished, whether it was uploaded or failed; the item's
 * status and error tell which.
 */
public interface Listener {
    void onFinished();
}
