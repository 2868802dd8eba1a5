/*
 * Decodes on its own thread once started: run tries two path forms of url and hands the bitmap, or
 * null, to photo.setResult.
 */
package com.veltazo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.veltazo.model.Photo;

import java.net.URI;

/**
 * Decodes the file behind url on its own thread into a mutable ARGB_8888 bitmap. photo.setResult
 * receives null when decoding fails.
 */
public class DecodeBitmap extends Thread {

    private Photo photo;
    private String url;

    public DecodeBitmap(Photo photo, String url) {
        this.photo = photo;
        this.url = url;
    }

    @Override
    public void run() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = true;
        options.inMutable = true;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(url.replaceAll("file://", ""), options);
            if (bitmap == null) bitmap = BitmapFactory.decodeFile(URI.create(url).getPath(), options);
        } catch (Exception exp) {
            Log.d("Photo", "getPhoto: " + exp.getMessage());
            try {
                // If URI.create threw above, this throws again and bitmap stays null.
                bitmap = BitmapFactory.decodeFile(URI.create(url).getPath(), options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs on this worker thread, not the caller's.
        photo.setResult(bitmap);
    }

}
