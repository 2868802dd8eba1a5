/*
 * Two-outcome callback; loadBitmap passes a non-null bitmap to onSuccess, otherwise calls onError.
 */
package app.photo;

public interface ResultCallback<O> {
    void onSuccess(O result);
    void onError(Exception e);
}
