package com.veltazo.cloud;


import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.veltazo.Await;
import com.veltazo.db.HelperFactory;
import com.veltazo.model.Photo;
import com.veltazo.model.PhotoVersion;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.dropbox.DropboxManager;
import app.onedrive.CloudUploader;
import app.onedrive.OneDriveProvider;
import filelist.CloudFilesAdapter;
import localcloud.LocalCloudServer;

/** Shared steps of the cloud tests: the local server, waiting, the folder list, a taken photo. */
final class CloudTestSupport {
    private CloudTestSupport() {
    }

    static SharedPreferences pointAt(Context context, LocalCloudServer server) {
        SharedPreferences prefs = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        prefs.edit()
                .putString(CloudEndpoints.DROPBOX_HOST_KEY, server.dropboxHost())
                .putString(CloudEndpoints.GRAPH_SERVICE_ROOT_KEY, server.graphServiceRoot())
                .putString(CloudEndpoints.DRIVE_ROOT_URL_KEY, server.driveRootUrl())
                .commit();
        return prefs;
    }

    /** Signs Dropbox out, forgets the OneDrive clients, and stops the server. */
    static void stop(LocalCloudServer server) {
        if (DropboxManager.getInstance().isLoggedIn()) {
            DropboxManager.getInstance().logout();
            Await.waitFor(() -> !DropboxManager.getInstance().isLoggedIn());
        }
        OneDriveProvider.Companion.reset();
        CloudUploader.Companion.reset();
        server.stop();
    }

    /** The user's browser, reaching the sign-in page the local server serves; returns where it redirects. */
    static String browse(Uri page, LocalCloudServer server) throws Exception {
        URL url = new URL("http://" + server.dropboxHost() + page.getEncodedPath() + "?" + page.getEncodedQuery());
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setInstanceFollowRedirects(false);
        c.getResponseCode();
        return c.getHeaderField("Location");
    }

    /** The names the folder list shows. */
    static java.util.List<String> shown(RecyclerView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (app.cloud.CloudFile f : ((CloudFilesAdapter) list.getAdapter()).getItems()) {
            names.add(f.getName());
        }
        return names;
    }

    /** Waits for a row with this name in the folder list and taps it. */
    static void tapFolder(RecyclerView list, String name) {
        CloudFilesAdapter adapter = (CloudFilesAdapter) list.getAdapter();
        Await.waitFor(() -> adapter.getItems().stream().anyMatch(f -> f.getName().equals(name)));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItems().get(i).getName().equals(name)) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
    }

    /** A photo as the camera stores it: its JPEG files and its row in the app's database. */
    static Photo takePhoto(Context context, String project) {
        HelperFactory.setHelper(context);
        Photo photo = new Photo(context);
        photo.setProjectName(project);
        photo.setPhotoVersion(PhotoVersion.NEW.getVersion());
        photo.setLatitude(51.5);
        photo.setLongitude(-0.12);
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        photo.savePhotos(jpeg.toByteArray(), frame, (bitmap, processed) -> { });
        return photo;
    }
}
