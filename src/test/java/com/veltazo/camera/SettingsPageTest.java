package com.veltazo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.veltazo.R;
import com.veltazo.splash.SplashActivity;
import com.veltazo.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings page (pager page 2) as CameraActivity starts it; its choices are read on the camera
 * and map pages. The device has a back camera, an accelerometer (as the splash records it) and a
 * live GPS fix at the Eiffel Tower.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    private Context context;
    private SharedPreferences prefs;
    private CameraActivity activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        prefs = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("FEATURE_SENSOR_ACCELEROMETER", true).apply();
        // Utils caches its preferences and location manager per process; give it this test's
        Utils.setPreferences(prefs);
        ReflectionHelpers.setStaticField(Utils.class, "locationManager", null);
        ReflectionHelpers.setStaticField(Utils.class, "lastLocationTime", 0L);
        Location live = new Location(LocationManager.GPS_PROVIDER);
        live.setLatitude(48.858370);
        live.setLongitude(2.294481);
        live.setAltitude(35);
        live.setAccuracy(4);
        live.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(live);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        // leave no test's preferences or location manager in Utils for the next test class
        Utils.setPreferences(null);
        ReflectionHelpers.setStaticField(Utils.class, "locationManager", null);
    }

    @Test
    public void choicesAreStoredAndReadOnTheCameraAndMapPages() throws Exception {
        prefs.edit().putBoolean("bought", true).putBoolean("plumbIndicator", false).apply();
        View settings = start();
        View camera = page(1).getView();
        // the plumb indicator switched off before stays off; the switch brings it back
        assertEquals(View.GONE, camera.findViewById(R.id.lineView).getVisibility());
        settings.findViewById(R.id.btnShowPlumbIndicator).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.lineView).getVisibility());
        TextView gpsLine = camera.findViewById(R.id.compass_gauge_portrait_text_line);
        assertTrue(gpsLine.getText().toString().endsWith("(T) \u25c9 48.85837, 2.294481 \u00b14m \u25b2 35 m"));
        assertTrue(settings.findViewById(R.id.etWatermarkSettings).isFocusable());
        // tilt and roll is off at first: its rows are hidden, and the two-state toggles have no
        // third button
        assertEquals(View.GONE, settings.findViewById(R.id.sTilt).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.sCrosshair).findViewById(R.id.btn_right).getVisibility());

        // coordinate format UTM (11) on the camera and the map line
        settings.findViewById(R.id.btnCoordinateFormat).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(11);
        idle();
        assertEquals("UTM", ((TextView) settings.findViewById(R.id.textCoordinateFormat)).getText().toString());
        assertTrue(gpsLine.getText().toString().contains("\u25c9 31N 448250 5411951 \u00b14m"));
        ((SupportMapFragment) page(0).getChildFragmentManager().findFragmentById(R.id.vpMapFragment))
                .getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(48.858370, 2.294481))));
        idle();
        assertEquals("\u25c9 31N 448250 5411951",
                ((TextView) page(0).getView().findViewById(R.id.map_coordinates_text_line)).getText().toString().trim());

        // imperial units, magnetic north, no accuracy, then no GPS line at all
        settings.findViewById(R.id.btnUseMetricUnits).performClick();
        settings.findViewById(R.id.btnTrueNorth).performClick();
        settings.findViewById(R.id.btnAccuracy).performClick();
        idle();
        assertTrue(gpsLine.getText().toString().contains("(M) \u25c9 31N 448250 5411951 \u25b2 114ft"));
        settings.findViewById(R.id.btnShowGPS).performClick();
        assertEquals(View.GONE, gpsLine.getVisibility());

        // flash on, auto-save of the original off
        settings.findViewById(R.id.settings_flash_btn).findViewById(R.id.btn_center).performClick();
        settings.findViewById(R.id.btnAutosaveOriginalPhoto).performClick();
        assertEquals(1, prefs.getInt("Flash", -1));
        assertFalse(prefs.getBoolean("btnAutosaveOriginalPhoto", true));

        // picture size: the camera reopens with it
        settings.findViewById(R.id.menu_choose_photo_size).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("320x240", ((TextView) settings.findViewById(R.id.text_choose_picture_size)).getText().toString());
        assertEquals("320", prefs.getString("pictureSizeWidth", ""));

        // font size (FilterPicker) and date format (DateFormatPicker) sheets
        settings.findViewById(R.id.tvFontSizeValue).performClick();
        pickInSheet(8);
        assertEquals("18pt", ((TextView) settings.findViewById(R.id.tvFontSizeValue)).getText().toString());
        assertEquals(18f, ((TextView) camera.findViewById(R.id.camera_watermark_label_portrait)).getTextSize()
                / context.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        settings.findViewById(R.id.tvDDMMYY).performClick();
        pickInSheet(5);
        assertEquals("yyyy-MM-dd", ((TextView) settings.findViewById(R.id.tvDDMMYY)).getText().toString());
        Thread.sleep(1100); // the date label's timer ticks each second
        idle();
        assertTrue(((TextView) camera.findViewById(R.id.camera_date_label_portrait)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d, .*"));
    }

    @Test
    public void paidChoicesFollowTheIndustryPack() {
        // no pack: street mode and UTM fall back to compass and LAT/LON, and the pack is offered
        View settings = start();
        settings.findViewById(R.id.settings_camera_mode_btn).findViewById(R.id.btn_right).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_buy));
        assertEquals(0, prefs.getInt("camera_mode", -1));
        settings.findViewById(R.id.btnCoordinateFormat).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(11);
        assertEquals(0, prefs.getInt("coordinate_formates_index", -1));

        // a street mode stored while the trial ran is shown as compass once it is over
        prefs.edit().putInt("camera_mode", 2).putInt("trial_counter", 10).apply();
        ((CameraSettingsFragment) page(2)).refreshCameraModeButtons();
        assertEquals(0, prefs.getInt("camera_mode", -1));
        assertEquals(View.VISIBLE, page(1).getView().findViewById(R.id.compass_mode_bar_portrait).getVisibility());

        // trial running: street mode is kept and the camera page shows the street bar
        prefs.edit().putInt("trial_counter", 2).apply();
        settings.findViewById(R.id.settings_camera_mode_btn).findViewById(R.id.btn_right).performClick();
        idle();
        assertEquals(2, prefs.getInt("camera_mode", -1));
        assertEquals(View.VISIBLE, page(1).getView().findViewById(R.id.building_mode_bar_portrait).getVisibility());
    }

    @Test
    public void resetClearsTheSettingsAndRestartsAtTheSplash() {
        prefs.edit().putInt("coordinate_formates_index", 5).apply();
        View settings = start();
        settings.findViewById(R.id.settings_btn_reset_settings).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prefs.contains("coordinate_formates_index"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private View start() {
        activity = Robolectric.setupActivity(CameraActivity.class);
        idle();
        return page(2).getView();
    }

    private Fragment page(int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.camera_view_pager + ":" + position);
    }

    /** Taps a row of the open item sheet (ItemPickerSheet). */
    private static void pickInSheet(int position) {
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rows = sheet.findViewById(R.id.rvItems);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
