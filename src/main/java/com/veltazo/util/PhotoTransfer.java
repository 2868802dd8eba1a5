package com.veltazo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.veltazo.db.HelperFactory;
import com.veltazo.model.Photo;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class PhotoTransfer {

    private static final String TAG = PhotoTransfer.class.getSimpleName();

    private Context context;
    private String previousUrl;
    private String mUrl;
    private SharedPreferences sharedPref;

    public PhotoTransfer(Context context) {
        this.context = context;
        startCopying();
    }

    /**
     * The source file list is read here on the calling thread, before the copy thread starts.
     */
    private void startCopying() {
        previousUrl = context.getExternalCacheDir().getAbsolutePath()
                + File.separator + "veltazo";
        mUrl = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + File.separator + "Veltazo";
        sharedPref = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        copyPhoto(getImagesList(previousUrl), mUrl);
    }

    private List<String> getImagesList(String path) {
        List<String> urlList = new ArrayList<>();
        File f = new File(path);
        File[] files = f.listFiles();
        if (files != null) {
            for (File file : files) {
                // Matches names containing .jpg or .JPG anywhere, not only as the extension;
                // listFiles gives null for a missing folder, which yields an empty list.
                if (file.getName().contains(".jpg") || file.getName().contains(".JPG")) {
                    urlList.add(file.getPath());
                }
            }
        }
        return urlList;
    }

    private void copyPhoto(final List<String> photosUrl, final String newUrl) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // The saved value is the index of the last photo whose record was updated, so
                    // resuming copies that photo again and overwrites its earlier copy.
                    int countOfTransferredPhotos = sharedPref.getInt("photoForCopyCount", 0);
                    for (int i = countOfTransferredPhotos; i < photosUrl.size(); i++) {
                        File photoForCopy = new File(photosUrl.get(i));
                        File newDir = new File(newUrl);
                        if (!newDir.exists()) {
                            // mkdir creates only this last folder level; its parent comes from
                            // getExternalFilesDir.
                            newDir.mkdir();
                        }
                        FileUtils.copyFileToDirectory(photoForCopy, newDir);
                        changePhotoUrl(photosUrl.get(i), i, newDir.getPath() + "/" + photoForCopy.getName());
                    }
                    sharedPref.edit().putInt("photoForCopyCount", 0).apply();
                    AppCacheCleaner.removeCachedImages(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "run: " + e.getMessage());
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private void changePhotoUrl(final String oldUrl, final int photoNumber, final String newPhotoUrl) {
        // Runs on the calling thread, so database updates finish before the copy loop moves on
        // and before the cache removal.
        new Thread() {
            @Override
            public void run() {
                try {
                    List<Photo> photoList = HelperFactory.getHelper().getPhotoDao().queryForAll();
                    for (Photo photo : photoList) {
                        if (photo.getUrl().equals("file://" + oldUrl)) {
                            photo.setUrl("file://" + newPhotoUrl);
                            HelperFactory.getHelper().getPhotoDao().update(photo);
                            sharedPref.edit().putInt("photoForCopyCount", photoNumber).apply();
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        }.run();
    }
}
