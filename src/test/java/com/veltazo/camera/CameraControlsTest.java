/*
 * Drives the camera page through the activity's view pager with hand-built one- and two-finger
 * MotionEvents, then checks the results on the shadow camera's stored parameters and views. setUp
 * installs the fake cameras before the activity starts, then finds the camera page by its pager
 * tag. Each touch call dispatches one event and drains the main looper, so the next assertion sees
 * any work that event posted. parameters() reads the settings of whichever camera was opened last,
 * so it follows the switch to the front camera.
 */
package com.veltazo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.veltazo.R;
import com.veltazo.cameraUtils.InfiniteViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The camera page's controls, as a user's fingers reach them through the activity's pager.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {

    private CameraActivity activity;
    private CameraFragment page;
    private InfiniteViewPager pager;

    @Before
    public void setUp() {
        // Must run before the activity starts, so the page finds cameras 0 and 1 with zoom support
        // and granted permissions.
        CameraDevice.install();
        activity = Robolectric.setupActivity(CameraActivity.class);
        // Runs work posted during setup before the page is looked up, since the fragment may not
        // be attached yet.
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>";
        // position 1 is the camera page.
        page = (CameraFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.camera_view_pager + ":1");
        pager = activity.findViewById(R.id.camera_view_pager);
    }

    @Test
    public void pinchZoomsAndAHeldTouchShowsTheExposureControl() {
        // Two fingers move apart: one zoom step.
        touch(MotionEvent.ACTION_DOWN, 200, 250);
        // The pointer index 1 is shifted into the action's index bits; the second finger lands 100
        // px below the first.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 250, 200, 350);
        // The gap grows from 100 px to 200 px (y 200 to 400), which the test expects to be exactly
        // one zoom step.
        touch(MotionEvent.ACTION_MOVE, 200, 200, 200, 400);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 200, 200, 400);
        touch(MotionEvent.ACTION_UP, 200, 200);
        // install starts zoom at 0 with max-zoom 10, so 1 means one step and no more.
        assertEquals(1, parameters().getZoom());

        // A touch lifted where it went down asks the camera to autofocus and shows the exposure
        // dialogs at the neutral middle; sliding up then brightens by one step.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "presenterCamera"), "camera");
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        touch(MotionEvent.ACTION_DOWN, 200, 300);
        // Same point down and up, with no move, counts as a tap.
        touch(MotionEvent.ACTION_UP, 200, 300);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // The tap adds one child, the exposure control, to the touch view.
        assertEquals(1, page.getBinding().touchView.getChildCount());
        assertEquals(0, parameters().getExposureCompensation());
        touch(MotionEvent.ACTION_DOWN, 200, 300);
        // 50 px upward from the touch point; the expected result is one brightening step.
        touch(MotionEvent.ACTION_MOVE, 200, 250);
        touch(MotionEvent.ACTION_UP, 200, 250);
        assertEquals(1, parameters().getExposureCompensation());
    }

    @Test
    public void flashButtonSetsTheFlashAndTheSwitchButtonTurnsToTheFrontCamera() {
        activity.findViewById(R.id.settings_flash_btn).findViewById(R.id.btn_center).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, parameters().getFlashMode());

        // At start the back camera, id 0, is the last one opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        page.getBinding().changeCameraModePortrait.performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    /**
     * The parameters the open camera keeps.
     */
    private static Camera.Parameters parameters() {
        // ShadowCamera keeps parameters in a static map keyed by camera id.
        Map<Integer, Camera.Parameters> all = ReflectionHelpers.getStaticField(ShadowCamera.class, "cameraParameters");
        return all.get(ShadowCamera.getLastOpenedCameraId());
    }

    /**
     * One touch event on the pager, with an x and a y per finger.
     */
    private void touch(int action, float... xy) {
        // xy holds x,y pairs, so 4 values give 2 fingers; an odd trailing value is dropped by the
        // integer division.
        int fingers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids match the array index, so index 1 in a POINTER_DOWN action names the
            // second pair.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The zeros and ones after the coordinates are meta state, button state, x and y
        // precision, device id, edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, fingers, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        // Sent to the pager, not the page, so the pager's own touch handling sees every event as
        // it would on a device.
        pager.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
