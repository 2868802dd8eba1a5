package com.veltazo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.veltazo.Await;
import com.veltazo.R;
import com.veltazo.activity.AlbumActivity;
import com.veltazo.db.HelperFactory;
import com.veltazo.export.ShadowOsDup;
import com.veltazo.model.Photo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * Taking a photo on the camera page: the picture goes through Camera1Controller, the page fills
 * the photo from the GPS line, and the photo is stored, stamped and put in the gallery with EXIF.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraDevice.HeldPictureCamera.class, ShadowOsDup.class})
public class CameraCaptureTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private CameraActivity activity;
    private CameraFragment page;

    @Before
    public void setUp() throws Exception {
        CameraDevice.install();
        // As the splash stores it on a device with an accelerometer.
        prefs().edit().putBoolean("FEATURE_SENSOR_ACCELEROMETER", true)
                .putBoolean("btnTrueNorth", false).apply();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5074);
        fix.setLongitude(-0.1278);
        fix.setAltitude(12);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensorManager).addSensor(compass);

        activity = Robolectric.setupActivity(CameraActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        page = (CameraFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.camera_view_pager + ":1");
        // The GPS line is rebuilt at most every 300 ms; the compass then turns it to 270°.
        Thread.sleep(350);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(compass).setValues(new float[]{270, 0, 0}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shutterStoresStampsAndSavesThePhotoWithGpsExif() throws Exception {
        page.getBinding().cameraShootButton.performClick();
        Photo photo = takePicture();

        // The database row holds what the GPS line showed.
        Photo row = HelperFactory.getHelper().getPhotoDao().queryForId(photo.getId());
        assertEquals(51.5074, row.getLatitude(), 1e-4);
        assertEquals(-0.1278, row.getLongitude(), 1e-4);
        assertEquals(270, row.getBearing());
        assertEquals(12, row.getAltitude());
        assertEquals(5, row.getAccuracy());
        assertEquals(4.2f, row.getFocalLength(), 1e-6);
        assertTrue(new File(row.getUrl()).isFile());

        // Auto-save keeps the original and the stamped copy in the gallery, both with EXIF.
        assertEquals(2, galleryRows());
        ExifInterface stamped = new ExifInterface(CameraDevice.gallery.file(2));
        double[] latLong = stamped.getLatLong();
        assertNotNull(latLong);
        assertEquals(51.5074, latLong[0], 1e-4);
        assertEquals(-0.1278, latLong[1], 1e-4);
        assertEquals(270, stamped.getAttributeDouble(ExifInterface.TAG_GPS_IMG_DIRECTION, 0), 1e-9);
        assertEquals("M", stamped.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF));

        // The last-photo thumbnail shows it and opens the album.
        View thumb = page.getBinding().albumThumb;
        Await.waitFor(thumb::isClickable);
        thumb.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void selfTimerShootsAfterItsCountdownAndAnUnkeptOriginalStaysOutOfTheGallery() throws Exception {
        prefs().edit().putBoolean("btnAutosaveOriginalPhoto", false).apply();

        page.getBinding().setTimerPortrait.performClick();
        assertEquals("10", page.getBinding().timerNumbersPortrait.getText().toString());
        // Each frame the page posts moves the paused clock on by a few milliseconds, so a tick can
        // fall just after a whole second, and the count truncates: five seconds in it shows 5 or 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String shown = page.getBinding().timerNumbersPortrait.getText().toString();
        assertTrue(shown, shown.equals("5") || shown.equals("4"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, page.getBinding().timerNumbersPortrait.getVisibility());
        assertNull(CameraDevice.HeldPictureCamera.jpeg);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Photo photo = takePicture();

        assertEquals(View.GONE, page.getBinding().timerNumbersPortrait.getVisibility());
        assertEquals(1, galleryRows());
        assertTrue(new File(photo.getOriginUrl()).isFile());
    }

    @Test
    public void withTheBearingSwitchedOffThePhotoKeepsThePreviousBearing() throws Exception {
        // The settings page's bearing switch: the GPS line then starts with the latitude.
        activity.findViewById(R.id.btnBRG).performClick();
        assertTrue(page.getBinding().compassGaugePortraitTextLine.getText().toString().startsWith("\u25c9 51.5074"));

        page.getBinding().cameraShootButton.performClick();
        assertEquals(0, takePicture().getBearing());
    }

    @Test
    public void withTheFrontCameraThePhotoKeepsTheTurnedAroundBearingWithin360() throws Exception {
        // The front camera looks the other way: the compass's 270° is a 90° photo.
        page.getBinding().changeCameraModePortrait.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION))
                .setValues(new float[]{270, 0, 0}).build());
        shadowOf(Looper.getMainLooper()).idle();

        page.getBinding().cameraShootButton.performClick();
        int bearing = takePicture().getBearing();
        assertTrue("bearing " + bearing, bearing >= 0 && bearing < 360);
        assertEquals(90, bearing);
    }

    @Test
    public void theTrialsLastPhotoEndsStreetModeAndTheChosenFormat() throws Exception {
        // The tenth photo of the trial, in street mode and with UTM chosen on the settings page.
        prefs().edit().putInt("trial_counter", 9).apply();
        activity.findViewById(R.id.settings_camera_mode_btn).findViewById(R.id.btn_right).performClick();
        activity.findViewById(R.id.btnCoordinateFormat).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.getBinding().buildingModeBarPortrait.getVisibility());
        assertTrue(page.getBinding().buildingModeBarPortraitTextLine.getText().toString().contains("30N "));

        page.getBinding().cameraShootButton.performClick();
        takePicture();

        // Access is gone: the page shows and stamps compass mode and LAT/LON.
        assertEquals(0, prefs().getInt("camera_mode", -1));
        assertEquals(View.VISIBLE, page.getBinding().compassModeBarPortrait.getVisibility());
        assertEquals(View.GONE, page.getBinding().buildingModeBarPortrait.getVisibility());
        assertTrue(page.getBinding().compassGaugePortraitTextLine.getText().toString().contains("51.5074, -0.1278"));
    }

    /**
     * Hands the camera's JPEG to the page once the shutter reached the camera, and waits until the
     * photo is saved.
     */
    private Photo takePicture() throws Exception {
        Await.waitFor(() -> CameraDevice.HeldPictureCamera.jpeg != null);
        CameraDevice.HeldPictureCamera.jpeg.onPictureTaken(CameraDevice.jpeg(64, 48), null);
        Await.waitFor(() -> page.getBinding().progressBarButton.getVisibility() != View.VISIBLE);
        List<Photo> rows = HelperFactory.getHelper().getPhotoDao().queryForAll();
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private int galleryRows() {
        return CameraDevice.gallery.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount();
    }

    private android.content.SharedPreferences prefs() {
        return context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
    }
}
