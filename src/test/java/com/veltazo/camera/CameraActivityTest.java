/*
 * Checks that the camera screen's pager holds three pages in the order map, camera, settings, and
 * that it opens resumed on the middle camera page.
 */
package com.veltazo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veltazo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void pagerShowsCameraBetweenMapAndSettings() {
        // Camera and location permissions are granted before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
        // Idling runs the work posted during setup before the pager is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.camera_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(page(activity, 0) instanceof MapFragment);
        assertTrue(page(activity, 1) instanceof CameraFragment);
        assertTrue(page(activity, 2) instanceof CameraSettingsFragment);
        assertTrue(page(activity, 1).isResumed());
    }

    private static Fragment page(CameraActivity activity, int position) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so a page is looked up by that tag. The lookup is null for a page the adapter has not
        // instantiated.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.camera_view_pager + ":" + position);
    }
}
