/*
 * Starts SplashActivity in two cases. With every permission granted, it migrates the settings,
 * records that nothing was bought and opens CameraActivity. With every permission refused and no
 * rationale to show, it offers a dialog whose cancel button finishes the activity and opens
 * nothing. The first case checks the effects on the shared preferences and on the next started
 * activity.
 */
package com.veltazo.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.veltazo.R;
import com.veltazo.camera.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Their order matches the denied results that the second test passes back.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void grantedPermissionsMigrateSettingsAndOpenCamera() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        // Written with commit so that the value is stored before the activity starts and migrates
        // it.
        prefs.edit().putInt("pictureSizeWidth", 640).commit();
        shadowOf(app).grantPermissions(PERMISSIONS);

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // the billing stand-in answers on the main thread: no purchase
        shadowOf(Looper.getMainLooper()).idle();

        // The migration reached version 12 and dropped the old picture width.
        assertEquals(12, prefs.getInt("spVersion", 0));
        assertFalse(prefs.contains("pictureSizeWidth"));
        assertTrue(prefs.getString("custom_export_filename_settings", "").contains("ExportOptionsDate"));
        // The default given is true, so false proves the splash stored "bought" after the purchase
        // check.
        assertFalse(prefs.getBoolean("bought", true));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void permanentlyDeniedCameraShowsRationaleDialog() {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Nothing is granted, so the splash asks for the permissions instead of migrating.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());

        // denied without a rationale to show: "don't ask again"
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED};
        // All three results are denied, so the splash shows its dialog instead of asking again.
        splash.onRequestPermissionsResult(9999, PERMISSIONS, denied);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.requires_permission), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.enable_permission), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.cancel),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Cancelling is handled on the main looper, so the test idles it before checking.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // The permission request was already taken at the earlier read, so null means the splash
        // opened no other activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
