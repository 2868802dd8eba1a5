/*
 * Removes files in the top level of the external cache's veltazo subfolder whose names map to an
 * image content type, without descending into subfolders.
 */
package com.veltazo.util;

import android.content.Context;

import java.io.File;
import java.net.URLConnection;

public class CacheCleaner {
    private static boolean isImageFile(File file) {
        // The type is guessed from the name's extension alone, so a name with no known extension
        // yields null and the file is kept.
        String type = URLConnection.guessContentTypeFromName(file.getPath());
        return type != null && type.startsWith("image");
    }

    /**
     * Deletes image files from the "veltazo" folder in external cache. Other files stay.
     */
    public static void clearImageCache(Context context) {
        Thread t = new Thread() {
            @Override
            public void run() {
                // With no external cache directory, nothing is deleted.
                if (context.getExternalCacheDir() != null) {
                    String cacheFolderPath = context.getExternalCacheDir().getAbsolutePath() + File.separator + "veltazo";

                    File directory = new File(cacheFolderPath);
                    if (directory.exists()) {
                        for (File f : directory.listFiles()) {
                            if (isImageFile(f)) {
                                // The delete result is ignored, so a file that cannot be removed
                                // stays without notice.
                                f.delete();
                            }
                        }
                    }
                }
            }
        };
        // runs on the calling thread
        t.run();
    }
}
