/*
 * Deletes cached image files from the veltazo folder under the app's external cache directory.
 * Whether a file is an image is decided from its name alone.
 */
package com.veltazo.util;

import android.content.Context;

import java.io.File;
import java.net.URLConnection;

public class AppCacheCleaner {

    /**
     * Deletes the files whose names map to an image type inside the "veltazo" folder of the
     * external cache.
     */
    public static void removeCachedImages(final Context context) {
        new Thread() {
            @Override
            public void run() {
                // When external storage is unavailable the cache dir is null, and nothing is
                // deleted.
                if (context.getExternalCacheDir() != null) {
                    final String path = context.getExternalCacheDir().getAbsolutePath() +
                            File.separator + "veltazo";
                    final File folder = new File(path);
                    if (folder.exists()) {
                        File[] files = folder.listFiles();
                        for (File file : files) {
                            if (isImage(file))
                                file.delete();
                        }
                    }
                }
            }
        }.run();
    }


    private static boolean isImage(File file) {
        // The MIME type is guessed from the extension only. A .jpg or .png yields an image type,
        // while an unknown extension yields null and the file is kept.
        final String extension = URLConnection.guessContentTypeFromName(file.getPath());
        return extension != null && extension.startsWith("image");
    }

}
