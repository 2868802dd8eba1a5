/*
 * Builds a repeatable export scene. startApp resets process-wide state and runs the splash;
 * takePhotos or takeLargePhotos store two photos through Photo.savePhotos;
 * openSheetWithAllSelected opens the album, selects both photos and opens the share sheet.
 * startApp must come first, because it sets the context, the zone and the database helper that
 * take and the album rely on. The static context and noise flag are shared by every helper,
 * restoreZone undoes the zone change, and chosen and open read back what the app handed to the
 * chooser.
 */
package com.veltazo.export;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.veltazo.Await;
import com.veltazo.R;
import com.veltazo.activity.AlbumActivity;
import com.veltazo.cameraUtils.CameraMode;
import com.veltazo.db.HelperFactory;
import com.veltazo.model.Photo;
import com.veltazo.splash.SplashActivity;
import com.veltazo.util.SingletonSortedList;
import com.veltazo.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/** Photos taken through the app's Photo and database, and the album with them selected. */
final class ExportFixture {

    /**
     * Set by startApp, and read by every other helper, so none of them works before startApp has
     * run.
     */
    static Context context;

    private ExportFixture() {
    }

    /**
     * Captured when the class loads, before startApp replaces the default, so that restoreZone can
     * put the original back.
     */
    private static final TimeZone deviceZone = TimeZone.getDefault();

    /** Starts the app at its splash (which migrates the settings); paid, set by the test. */
    static SharedPreferences startApp() throws ReflectiveOperationException {
        // noise is static and would stay true after takeLargePhotos; clearing it here makes
        // takePhotos produce small frames again.
        noise = false;
        context = RuntimeEnvironment.getApplication();
        // A device nine hours ahead of UTC: names carry local time, KML carries UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // Objects that live as long as the process: each test has its own app folders and prefs.
        Utils.setPreferences(null);
        SingletonSortedList.Companion.getInstance().setRefreshing(false);
        // FileProvider keeps its resolved roots in this static map. Emptying it makes the next URI
        // be built against the current test's folders.
        Field providerRoots = FileProvider.class.getDeclaredField("sCache");
        providerRoots.setAccessible(true);
        ((Map<?, ?>) providerRoots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.setupActivity(SplashActivity.class);
        idle();
        // Clears any activity the splash started, because chosen takes the next started activity
        // and must find the chooser instead.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SharedPreferences prefs = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        // Written after the splash has run. apply updates the in-memory values at once, so later
        // reads see them.
        prefs.edit().putBoolean("bought", true).putBoolean("FEATURE_SENSOR_ACCELEROMETER", true).apply();
        HelperFactory.setHelper(context);
        return prefs;
    }

    /** Two stored photos of Bridge 7: facing west at 51.5N 0.13W, then facing east in the south. */
    static List<Photo> takePhotos() {
        List<Photo> photos = new ArrayList<>();
        photos.add(take(0, 51.5074, -0.1278, 270, "north pier"));
        photos.add(take(1, -33.8568, 151.2153, 90, "south pier"));
        return photos;
    }

    /** The same two photos as camera-size frames of noise, which JPEG can't make small. */
    static List<Photo> takeLargePhotos() {
        // Set before takePhotos so that both frames are noise. It stays set until the next
        // startApp.
        noise = true;
        return takePhotos();
    }

    private static boolean noise;

    private static Photo take(int n, double lat, double lon, int bearing, String description) {
        Photo photo = new Photo(context);
        // Keeps the folder the new Photo chose and replaces only the file names: photo n writes
        // image-n.jpg there and Origin/image-n.jpg below it.
        File dir = new File(photo.getUrl()).getParentFile();
        photo.setUrl(new File(dir, "image-" + n + ".jpg").getPath());
        photo.setOriginUrl(new File(dir, "Origin/image-" + n + ".jpg").getPath());
        // Photo n is dated n minutes after the base time, so photo 1 is 60,000 ms later, which is
        // the step between the names 07-13-20 and 07-14-20 the tests expect.
        photo.setDate(1700000000000L + n * 60000L);
        photo.setProjectName("Bridge 7");
        photo.setDescription(description);
        photo.setLatitude(lat);
        photo.setLongitude(lon);
        photo.setBearing(bearing);
        photo.setAltitude(35);
        photo.setCameraMode(CameraMode.COMPASS);
        Bitmap frame = Bitmap.createBitmap(noise ? 1800 : 64, noise ? 1350 : 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(40, 90, 160));
        if (noise) {
            // Seeding with n makes each photo's noise the same on every run while the two photos
            // differ.
            Random random = new Random(n);
            int[] pixels = new int[frame.getWidth() * frame.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                // Full alpha ORed with a random 24-bit RGB value gives an opaque pixel of random
                // colour, 1800 × 1350 = 2,430,000 of them.
                pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
            }
            frame.setPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        photo.savePhotos(jpeg.toByteArray(), frame, (bitmap, processed) -> { });
        return photo;
    }

    /** Opens the album, turns on selection, ticks the day's group and opens the share sheet. */
    static AlbumActivity openSheetWithAllSelected() {
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.AlbumListView);
        Await.waitForValue(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 ? true : null);
        activity.findViewById(R.id.select).performClick();
        layout(list);
        // Both photos share one day, so ticking the first child, that day's header, selects both.
        // The list must be laid out first, or getChildAt has no child to return.
        list.getChildAt(0).findViewById(R.id.albumItemHeaderCheck).performClick();
        activity.findViewById(R.id.btn_share).performClick();
        idle();
        return activity;
    }

    static void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    static void layout(View view) {
        idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent inside the chooser the screen started. */
    static Intent chosen(Activity activity) {
        // Polls until the activity has started something. That intent is the chooser, and the
        // intent being shared sits in its EXTRA_INTENT.
        Intent chooser = Await.waitForValue(() -> shadowOf(activity).getNextStartedActivity());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(inner);
        return inner;
    }

    static InputStream open(Uri uri) throws Exception {
        return context.getContentResolver().openInputStream(uri);
    }
}
