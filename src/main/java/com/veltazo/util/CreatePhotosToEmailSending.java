/*
 * Exports each Photo through the app's storage, writes its EXIF data into the exported file and
 * passes the resulting file URIs to a callback. The constructor starts a background thread on this
 * object, so the work begins as soon as the object is built. The callback runs once on that
 * thread, after the whole list is processed, with the URIs in the same order as the photos.
 */
package com.veltazo.util;

import android.content.Context;
import android.net.Uri;

import com.veltazo.model.Photo;

import app.photo.PhotoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreatePhotosToEmailSending implements Runnable {

    private Context mContext;
    private List<Uri> uris;
    private List<Photo> mPhotos;
    private OnPhotoCreatedListener mOnPhotoCreatedListener;
    private OnPhotosCreatedListener mOnPhotosCreatedListener;
    private File photoFilesDir;
    private static final String prefix = "-email";

    public CreatePhotosToEmailSending(List<Photo> photos, Context context,
                                      OnPhotosCreatedListener onPhotosCreatedListener) {
        mContext = context;
        photoFilesDir = new File(mContext.getExternalCacheDir(), "veltazoTemp");
        mPhotos = photos;
        // Sized to the photo count. run fills the list on the worker thread.
        uris = new ArrayList<>(photos.size());
        mOnPhotoCreatedListener = new Listener();
        mOnPhotosCreatedListener = onPhotosCreatedListener;
        // The thread is started here, so every field above must already be set before this line.
        new Thread(this).start();
    }

    @Override
    public void run() {
        for (Photo photo : mPhotos) {
            String path = PhotoHelper.getInstance().getStorage().exportUri(photo, mContext, null).getPath();
            File file = new File(path);
            ImageUtil.writeExifToFile(file, photo, mContext);
            uris.add(Uri.fromFile(file));
        }
        // Also called for an empty photo list, which passes an empty URI list. A null listener
        // skips the notification.
        if (mOnPhotosCreatedListener != null) mOnPhotosCreatedListener.onPhotosCreated(uris);
    }

    /**
     * Per-photo collector: it fires the batch callback when the number of URIs reaches the number
     * of photos.
     */
    class Listener implements OnPhotoCreatedListener {
        @Override
        public void onPhotoCreated(Uri uri) {
            uris.add(uri);
            if (uris.size() == mPhotos.size()) {
                if (mOnPhotosCreatedListener != null) mOnPhotosCreatedListener.onPhotosCreated(uris);
            }
        }
    }

    public interface OnPhotoCreatedListener {
        void onPhotoCreated(Uri uri);
    }

    public interface OnPhotosCreatedListener {
        void onPhotosCreated(List<Uri> uris);
    }
}
