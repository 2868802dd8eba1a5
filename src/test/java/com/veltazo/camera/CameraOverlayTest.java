/*
 * Starts CameraActivity against a faked device and checks the camera page's live overlay text,
 * roll line, notes dialog, capture-mode switching and the pack dialog that blocks paid choices.
 * setUp registers camera 0, orientation, accelerometer and magnetic sensors, a first GPS fix and a
 * geocoder returning one address, and clears Utils' process-wide location state so the new
 * activity uses this test's services. Each test edits preferences before start(), so the page
 * reads them when it is created. Throttled work is driven two ways: Thread.sleep lets real time
 * pass for checks that read the clock, and idleFor advances the looper for delayed posts.
 */
package com.veltazo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltazo.R;
import com.veltazo.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * The camera page's live overlay and capture modes, on the camera screen as the app opens it:
 * sensor events, location fixes and a geocoder result are the device.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraOverlayTest {

    /**
     * The application context; the services and preferences below all come from it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SensorManager sensorManager;
    /**
     * Kept so orientation events can name their sensor directly; the other sensor types are looked
     * up in send.
     */
    private Sensor compass;
    private LocationManager locationManager;
    private ActivityController<CameraActivity> controller;
    /**
     * Set by start(), so it is null until a test starts the activity.
     */
    private CameraFragment page;

    @Before
    public void setUp() {
        // Granted before any activity starts, so the page opens the camera and location without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Opened and released only to store the focal length in ShadowCamera's parameters for
        // camera 0.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("focal-length", "4.2");
        camera.setParameters(parameters);
        camera.release();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // For TYPE_ORIENTATION the first value is the azimuth in degrees, which turnTo uses as the
        // bearing.
        compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensorManager).addSensor(compass);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Sent before the activity starts, so a location already exists when the page comes up;
        // its altitude 12 and accuracy 5 appear in the expected lines.
        fix(51.5074, -0.1278);
        // Utils keeps its location manager and geocoder for the whole process: this test's ones.
        ReflectionHelpers.setStaticField(Utils.class, "locationManager", null);
        ReflectionHelpers.setStaticField(Utils.class, "lastLocationTime", 0L);
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, "10 Downing Street, London");
        address.setLocality("London");
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        // Address lookups return the one prepared address, in every test of this class.
        ReflectionHelpers.setStaticField(Utils.class, "geocoder", geocoder);
        // As the splash stores it on a device with an accelerometer; magnetic north keeps the
        // bearing as the sensor gives it.
        prefs().edit().putBoolean("FEATURE_SENSOR_ACCELEROMETER", true).putBoolean("btnTrueNorth", false).apply();
    }

    @Test
    public void liveOverlayShowsTheReadingsAndFollowsTheDevice() throws Exception {
        // trial_counter 0 lets street mode (camera_mode 2) stay selected without the pack, as the
        // mode-menu test also shows.
        prefs().edit().putInt("trial_counter", 0).putInt("camera_mode", 2)
                .putString("current_project", "Bridge").putString("current_project_description", "Pier 4")
                .putBoolean("btnAutosaveOriginalPhoto", false).putBoolean("btnAutosaveStampedPhoto", false).apply();
        start();
        turnTo(100);

        // Bearing 100 with its direction letter and (M) because true north is off, then the first
        // fix's coordinates, accuracy 5 and altitude 12.
        assertEquals("\u2742 100\u00b0E (M) \u25c9 51.5074, -0.1278 \u00b15m \u25b2 12 m", text(page.getBinding().buildingModeBarPortraitTextLine));
        // The address arrives after a geocoder lookup, so it is polled rather than asserted at
        // once.
        waitFor(() -> text(page.getBinding().buildingModeBarPortraitText).equals("10 Downing Street, London"));
        // Two-digit day, three-letter month, four-digit year, a comma, then any text.
        assertTrue(text(page.getBinding().cameraDateLabelPortrait).matches("\\d{2} \\w{3} \\d{4}, .+"));

        // The roll line follows the device's roll (accelerometer and magnetic field).
        for (int i = 0; i < 2; i++) {
            // atan(1.70 / 9.66) is about 10 degrees, the roll expected below; the pair goes out
            // twice with 60 ms of real time between.
            send(Sensor.TYPE_ACCELEROMETER, 1.70f, 9.66f, 0f);
            send(Sensor.TYPE_MAGNETIC_FIELD, 0f, 20f, -40f);
            Thread.sleep(60);
        }
        // currentAngle is private and read by reflection; its sign is ignored and 0.5 degrees of
        // error is allowed.
        assertEquals(10, Math.abs((float) ReflectionHelpers.getField(page.getBinding().lineView, "currentAngle")), 0.5);

        // The pencil shows the project labels; the shutter then asks for project and notes.
        page.getBinding().setProjectButton.performClick();
        assertEquals("Bridge", text(page.getBinding().cameraProjectLabelPortrait));
        assertEquals("Pier 4", text(page.getBinding().cameraDescriptionLabelPortrait));
        // With a project set, the shutter opens the notes dialog, which is polled for below.
        page.getBinding().cameraShootButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Notes overlay", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.dialog_edit1)).setText("Bridge 2");
        ((EditText) dialog.findViewById(R.id.dialog_edit2)).setText("Pier 5");
        // The positive button copies both fields into the camera page's labels.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bridge 2", text(page.getBinding().cameraProjectLabelPortrait));
        assertEquals("Pier 5", text(page.getBinding().cameraDescriptionLabelPortrait));

        // Location updates run while the page is up, and on after it pauses and comes back.
        Thread.sleep(1000);
        // The second of real time gives this fix a later timestamp than the first.
        fix(48.8584, 2.2945);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(page.getBinding().buildingModeBarPortraitTextLine).contains("48.8584, 2.2945"));
        // The assertion below checks that updates still reach the page after a pause and resume.
        controller.pause().resume();
        // GPS fixes reach the page at most every 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After the 10 s throttle window has passed on the looper clock, another real second makes
        // this fix newer too.
        Thread.sleep(1000);
        fix(48.8606, 2.3376);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(page.getBinding().buildingModeBarPortraitTextLine).contains("48.8606, 2.3376"));
    }

    @Test
    public void modeMenuSwitchesCompassBuildingAndStreet() throws Exception {
        prefs().edit().putInt("trial_counter", 0).apply();
        start();
        turnTo(100);
        // Compass is the bar shown without a stored mode.
        assertEquals(View.VISIBLE, page.getBinding().compassModeBarPortrait.getVisibility());

        // btn_center picks building mode; with bearing 100 the bar reads "West Elevation".
        modeMenu(R.id.btn_center);
        assertEquals(View.GONE, page.getBinding().compassModeBarPortrait.getVisibility());
        assertEquals(View.VISIBLE, page.getBinding().buildingModeBarPortrait.getVisibility());
        assertEquals("West Elevation", text(page.getBinding().buildingModeBarPortraitText));

        // btn_right picks street mode, stored as 2.
        modeMenu(R.id.btn_right);
        assertEquals(2, prefs().getInt("camera_mode", 0));
        waitFor(() -> text(page.getBinding().buildingModeBarPortraitText).equals("10 Downing Street, London"));

        modeMenu(R.id.btn_left);
        assertEquals(View.VISIBLE, page.getBinding().compassModeBarPortrait.getVisibility());
        assertEquals(View.GONE, page.getBinding().buildingModeBarPortrait.getVisibility());
    }

    @Test
    public void withoutPackOrTrialStreetModeAndTheGpsLockStayClosed() {
        // Building mode stored, with no trial_counter and no pack.
        prefs().edit().putInt("camera_mode", 1).apply();
        start();

        // Street from the mode menu: the pack dialog, and the page stays on compass.
        modeMenu(R.id.btn_right);
        assertPackDialog(R.string.dialog_pack_alert_for_street_mode);
        // Street is refused and the stored mode falls to compass (0), not back to building (1).
        assertEquals(0, prefs().getInt("camera_mode", -1));

        // Street from the building bar: the same.
        prefs().edit().putInt("camera_mode", 1).apply();
        // Tapping the building bar also tries street mode, with the same outcome.
        page.getBinding().buildingModeBarPortrait.performClick();
        assertPackDialog(R.string.dialog_pack_alert_for_street_mode);
        assertEquals(View.VISIBLE, page.getBinding().compassModeBarPortrait.getVisibility());
        assertEquals(View.GONE, page.getBinding().buildingModeBarPortrait.getVisibility());

        // The GPS lock on the map page.
        androidx.appcompat.widget.SwitchCompat lock = controller.get().findViewById(R.id.map_switch);
        lock.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        lock.setChecked(true);
        assertPackDialog(R.string.dialog_pack_alert_lock_location);
        // The refused lock is switched back off.
        assertFalse(lock.isChecked());
    }

    @Test
    public void gpsLineUsesTheCoordinateFormatChosenInSettings() throws Exception {
        // Index 1 is degrees, minutes and seconds; with the icon option off, the line uses text
        // labels instead of symbols.
        prefs().edit().putInt("coordinate_formates_index", 1).putBoolean("btnShowGPSWithIcon", false).apply();
        start();
        turnTo(200);
        // 51.5074 gives 51 degrees, 0.5074 × 60 = 30.444 minutes, 0.444 × 60 = 26.64 seconds shown
        // as 26; longitude 0.1278 gives 0 degrees, 7.668 minutes, 40.08 seconds, W for the minus
        // sign.
        assertEquals("BRG: 200\u00b0S (M) POS: 51\u00b030'26\"N, 0\u00b07'40\"W \u00b15m ALT: 12 m",
                text(page.getBinding().compassGaugePortraitTextLine));
    }

    private void start() {
        // The controller is kept so a test can pause and resume the activity later.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        page = (CameraFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.camera_view_pager + ":1");
    }

    /**
     * A compass reading; the GPS line is rebuilt at most every 300 ms.
     */
    private void turnTo(float azimuth) throws InterruptedException {
        // Longer than the 300 ms window, so this reading is not throttled away.
        Thread.sleep(350);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(compass).setValues(new float[]{azimuth, 0, 0}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(int type, float x, float y, float z) {
        // getDefaultSensor returns the sensors added in setUp; a type with none would build an
        // event without a sensor.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(type)).setValues(new float[]{x, y, z}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Every fix carries altitude 12 and accuracy 5, as the expected overlay lines assume.
        fix.setAltitude(12);
        fix.setAccuracy(5);
        // Stamped with the current time, so each later call yields a newer fix.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        // The shadow delivers the fix to listeners registered on this manager.
        shadowOf(locationManager).simulateLocation(fix);
    }

    /**
     * A tap on the capture-mode menu of the settings page.
     */
    private void modeMenu(int button) {
        // The mode control is a three-button toggle: btn_left compass, btn_center building,
        // btn_right street.
        controller.get().findViewById(R.id.settings_camera_mode_btn).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPackDialog(int message) {
        // Assumes the latest dialog is the pack dialog; with no dialog this line throws.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.industry_pack_text);
        assertEquals(context.getString(message), text.getText().toString());
        // Dismissing and resetting makes the next call see a newly shown dialog, not this one.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowAlertDialog.reset();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 3000 rounds of 20 ms, about a minute, of both real and looper time.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Address requests close to the last one are posted 1.5 s later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked once more after the loop, so a timeout fails here.
        assertTrue(condition.getAsBoolean());
    }

    private SharedPreferences prefs() {
        // The preferences file the app reads, under the name the app uses.
        return context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
    }
}
