package com.veltazo.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.veltazo.R;
import com.veltazo.camera.CameraActivity;
import com.veltazo.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The map page (pager page 0) as CameraActivity starts it, over the Maps stand-in, with a live GPS
 * fix at the Eiffel Tower.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPageTest {

    private Context context;
    private SharedPreferences prefs;
    private CameraActivity activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        prefs = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        // Utils caches its preferences and location manager per process; give it this test's
        Utils.setPreferences(prefs);
        ReflectionHelpers.setStaticField(Utils.class, "locationManager", null);
        ReflectionHelpers.setStaticField(Utils.class, "lastLocationTime", 0L);
        Location live = new Location(LocationManager.GPS_PROVIDER);
        live.setLatitude(48.858370);
        live.setLongitude(2.294481);
        live.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(live);
    }

    @After
    public void tearDown() {
        // leave no test's preferences or location manager in Utils for the next test class
        Utils.setPreferences(null);
        ReflectionHelpers.setStaticField(Utils.class, "locationManager", null);
    }

    @Test
    public void mapTypesCoordinatesMyLocationAndLockReachTheCameraPage() {
        prefs.edit().putBoolean("bought", true).putInt("coordinate_formates_index", 1).apply();
        View map = start(0);
        GoogleMap googleMap = googleMap();
        TextView standard = map.findViewById(R.id.map_standard_btn);
        TextView hybrid = map.findViewById(R.id.map_hybrid_btn);
        TextView satellite = map.findViewById(R.id.map_satellite_btn);
        int black = ContextCompat.getColor(context, R.color.black);

        // hybrid at start, then each button sets its type and is the one shown selected
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap.getMapType());
        assertEquals(black, hybrid.getCurrentTextColor());
        satellite.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
        assertEquals(black, satellite.getCurrentTextColor());
        assertFalse(black == hybrid.getCurrentTextColor());
        standard.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap.getMapType());

        // the map centre in the chosen format (1: DDD°MM'SS")
        TextView coordinates = map.findViewById(R.id.map_coordinates_text_line);
        assertEquals("\u25c9 48°51'30\"N, 2°17'40\"E", coordinates.getText().toString());

        // my location on and off
        map.findViewById(R.id.map_myLocation_btn).performClick();
        assertTrue(googleMap.isMyLocationEnabled());
        map.findViewById(R.id.map_myLocation_btn).performClick();
        assertFalse(googleMap.isMyLocationEnabled());

        // pan to the Louvre and lock: the camera page shows the locked point, on green
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(48.860611, 2.337644)));
        idle();
        assertEquals("\u25c9 48°51'38\"N, 2°20'15\"E", coordinates.getText().toString());
        toggle(map.findViewById(R.id.map_switch));
        assertTrue(prefs.getBoolean("IS_LOCKED_GPS", false));
        assertFalse(googleMap.getUiSettings().isScrollGesturesEnabled());
        TextView gpsLine = page(1).findViewById(R.id.compass_gauge_portrait_text_line);
        assertTrue(gpsLine.getText().toString().contains("48°51'38\"N, 2°20'15\"E"));
        assertEquals(ContextCompat.getColor(context, R.color.app_green_compass_textline),
                ((ColorDrawable) gpsLine.getBackground()).getColor());

        // the locked point is too far from the live fix: the shot is refused, and a second tap
        // within the second is dropped with the shutter left working
        View shutter = page(1).findViewById(R.id.camera_shoot_btn);
        shutter.performClick();
        assertEquals("To far from fixed location.", ShadowToast.getTextOfLatestToast());
        shutter.performClick();
        idle();
        assertTrue(shutter.isClickable());
        assertEquals(View.INVISIBLE, page(1).findViewById(R.id.progress_bar_button).getVisibility());

        // unlocking returns the camera page to the live fix
        toggle(map.findViewById(R.id.map_switch));
        assertFalse(prefs.getBoolean("IS_LOCKED_GPS", false));
        assertTrue(gpsLine.getText().toString().contains("48°51'30\"N, 2°17'40\"E"));
        assertTrue(googleMap.getUiSettings().isScrollGesturesEnabled());
    }

    @Test
    public void lockFollowsTheIndustryPack() {
        // no pack: the lock is refused and the pack is offered
        View map = start(0);
        CompoundButton lockSwitch = map.findViewById(R.id.map_switch);
        toggle(lockSwitch);
        assertFalse(lockSwitch.isChecked());
        assertFalse(prefs.getBoolean("IS_LOCKED_GPS", false));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_buy));

        // trial running: the lock holds across a restart
        prefs.edit().putInt("trial_counter", 3).apply();
        activity.finish();
        map = start(0);
        lockSwitch = map.findViewById(R.id.map_switch);
        toggle(lockSwitch);
        assertTrue(lockSwitch.isChecked());
        activity.finish();
        assertTrue(((CompoundButton) start(0).findViewById(R.id.map_switch)).isChecked());

        // trial over: the stored lock is dropped at start and the camera page shows the live fix
        prefs.edit().putInt("trial_counter", 10).apply();
        activity.finish();
        assertFalse(((CompoundButton) start(0).findViewById(R.id.map_switch)).isChecked());
        assertFalse(prefs.getBoolean("IS_LOCKED_GPS", true));
        TextView gpsLine = page(1).findViewById(R.id.compass_gauge_portrait_text_line);
        assertTrue(gpsLine.getText().toString().contains("48.85837, 2.294481"));
    }

    private View start(int position) {
        activity = Robolectric.setupActivity(CameraActivity.class);
        idle();
        return page(position);
    }

    private View page(int position) {
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.camera_view_pager + ":" + position);
        return fragment.getView();
    }

    private GoogleMap googleMap() {
        Fragment mapPage = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.camera_view_pager + ":0");
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapPage.getChildFragmentManager().findFragmentById(R.id.vpMapFragment))
                .getMapAsync(ready -> map[0] = ready);
        idle();
        return map[0];
    }

    /** A finger on the switch, then the tap, as the user flips it. */
    private static void toggle(View lockSwitch) {
        long now = SystemClock.uptimeMillis();
        lockSwitch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        lockSwitch.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
