package com.veltazo.album;

import static com.veltazo.Await.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.veltazo.model.Photo;
import com.veltazo.model.PhotoVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.function.Supplier;

/** Photos stored the way the camera page stores a shot: real JPEG files and a database row. */
final class AlbumPhotos {
    private static int count;

    private AlbumPhotos() {
    }

    static Photo store(Context context, String project, String city, long date,
                       double latitude, double longitude, int bearing) {
        Photo photo = new Photo(context);
        // Photo(Context) names its files after the current second; shots within one second get
        // their own names here.
        String name = "image-test-" + (++count) + ".jpg";
        photo.setUrl(new File(new File(photo.getUrl()).getParentFile(), name).getPath());
        photo.setOriginUrl(new File(new File(photo.getOriginUrl()).getParentFile(), name).getPath());
        photo.setProjectName(project);
        photo.setCity(city);
        photo.setDate(date);
        photo.setLatitude(latitude);
        photo.setLongitude(longitude);
        photo.setBearing(bearing);
        // as the camera page stamps it (CameraSettings)
        photo.setPhotoVersion(PhotoVersion.NEW.getVersion());

        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(40 * count % 255, 90, 140));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        boolean[] saved = new boolean[1];
        photo.savePhotos(jpeg.toByteArray(), frame, (bitmap, processed) -> saved[0] = processed);
        assertTrue(saved[0]);
        return photo;
    }

    /** Noon of the given day, so the day is the same in any time zone offset under 12 hours. */
    static long day(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, 12, 0);
        return cal.getTimeInMillis();
    }

    /** Waits as waitFor does until actual gives expected, and reports what it gives if it never does. */
    static void waitForEquals(Object expected, Supplier<Object> actual) {
        try {
            waitFor(() -> expected.equals(actual.get()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, actual.get());
        }
    }
}
