/*
 * Copies the external cache's JPEGs into the app's external Pictures folder on a daemon thread,
 * one file at a time. After each copy it rewrites matching Photo rows before moving on. Progress
 * is a list position kept under photoForCopyCount in shared preferences: it is read at the start,
 * set as rows are repointed, and reset to 0 only after the whole list succeeds. Nothing starts if
 * either external directory is unavailable.
 */
package com.veltazo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.veltazo.model.Photo;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import com.veltazo.db.HelperFactory;

/**
 * Constructing an instance immediately moves JPEGs from external cache to the external Pictures
 * "Veltazo" folder, repoints the matching photo URLs, and then clears image cache.
 */
public class PhotoCopier {
    private static final String TAG = "d0";
    private Context context;
    private String cacheFolderPath;
    private String picturesFolderPath;
    private SharedPreferences preferences;

    public PhotoCopier(Context context) {
        this.context = context;
        initPaths();
    }

    private void copyPhotosToFolder(List<String> oldPaths, String newPath) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // resume from the index stored by the previous run
                    int photoForCopyCount = preferences.getInt("photoForCopyCount", 0);
                    // The stored index is a position in the list from listJpegFiles, so resuming
                    // expects the directory listing to come back in the same order.
                    for (int i = photoForCopyCount; i < oldPaths.size(); i++) {
                        File fileToCopy = new File(oldPaths.get(i));
                        File destinationDirectory = new File(newPath);
                        if (!destinationDirectory.exists()) {
                            destinationDirectory.mkdir();
                        }
                        // The copy keeps the file name, and the URL update after it finishes on
                        // this thread before the next file is copied.
                        FileUtils.copyFileToDirectory(fileToCopy, destinationDirectory);
                        updatePhotoUrl(oldPaths.get(i), i, destinationDirectory.getPath() + "/" + fileToCopy.getName());
                    }
                    // Reached only when every file was copied without an exception; an exception
                    // skips this reset and the cache clean, leaving the last saved index for the
                    // next construction.
                    preferences.edit()
                            .putInt("photoForCopyCount", 0)
                            .apply();
                    // This also runs for an empty list, so image files in the cache folder are
                    // deleted even when there was nothing to copy.
                    CacheCleaner.clearImageCache(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "run: " + e.getMessage());
                }
            }
        };
        // As a daemon, the thread does not keep the process alive while copying.
        thread.setDaemon(true);
        thread.start();
    }

    private void updatePhotoUrl(String oldPath, int iteration, String newPath) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Every Photo row is loaded again for each copied file, so the work grows with
                    // files times rows.
                    List<Photo> photos = HelperFactory.getHelper().getPhotoDao().queryForAll();
                    for (Photo item : photos) {
                        if (item.getUrl().equals("file://" + oldPath)) {
                            String photoStringResourcePath = "file://" + newPath;
                            item.setUrl(photoStringResourcePath);
                            HelperFactory.getHelper().getPhotoDao().update(item);

                            // Stores the index of the file just copied, so a resumed run begins
                            // with that same file again. Each update runs on the copying thread, so
                            // these writes land in order.
                            preferences.edit()
                                    .putInt("photoForCopyCount", iteration)
                                    .apply();
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    // Because this thread's run() is called directly, the exception reaches the
                    // catch in copyPhotosToFolder and stops the remaining copies.
                    throw new RuntimeException(e);
                }
            }
        };
        thread.run();
    }

    private void initPaths() {
        // preferences is set only on this path, which is also the only one that starts the copy
        // thread that reads it.
        if (context.getExternalCacheDir() != null) {
            cacheFolderPath = context.getExternalCacheDir().getAbsolutePath() + File.separator + "veltazo";
            File veltazoFolder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (veltazoFolder != null) {
                picturesFolderPath = veltazoFolder.getAbsolutePath() + File.separator + "Veltazo";
                preferences = context.getSharedPreferences(Constants.APP_SHARED_PREFERENCES, Context.MODE_PRIVATE);
                copyPhotosToFolder(listJpegFiles(cacheFolderPath), picturesFolderPath);
            }
        }
    }

    private List<String> listJpegFiles(String directoryName) {
        List<String> photosPathsList = new ArrayList<>();
        File directory = new File(directoryName);

        // get all the files from a directory
        File[] fList = directory.listFiles();
        // listFiles returns null when the folder is missing or unreadable, and the result is then
        // an empty list.
        if (fList != null) {
            for (File file : fList) {
                // Matches .jpg or .JPG anywhere in the name, so .Jpg is skipped while a name like
                // a.jpg.bak is included.
                if (file.getName().contains(".jpg") || file.getName().contains(".JPG")) {
                    photosPathsList.add(file.getPath());
                }
            }
        }
        return photosPathsList;
    }
}
