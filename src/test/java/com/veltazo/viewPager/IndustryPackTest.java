/*
 * Starts the app at the splash screen, follows it into the camera screen, then uses the Industry
 * Pack controls on the pager's third page, settings. Each outcome is judged through one gated
 * feature, the custom export filename button: it either opens its editor or shows the pack dialog.
 * Buying through billing ends with response code 4 and leaves bought unset, so only the trial
 * pager and direct preference edits open the gate. Before each test the preferences go to Utils;
 * after each test the static BillingManager instance is cleared.
 */
package com.veltazo.viewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veltazo.R;
import com.veltazo.activity.ExportFilenameActivity;
import com.veltazo.camera.CameraActivity;
import com.veltazo.splash.SplashActivity;
import com.veltazo.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import billing.BillingManager;

/** The Industry Pack from the settings page: purchase, the trial pager, and the gate's branches. */
@RunWith(RobolectricTestRunner.class)
public class IndustryPackTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * The camera screen opened by setUp; settings() looks up views on its settings page.
     */
    private CameraActivity camera;

    @Before
    public void openAppFromStart() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        // Set before openCamera, so any Utils calls made while the splash and camera start use
        // this test's preferences.
        Utils.setPreferences(prefs);
        camera = openCamera(app);
    }

    /** The billing singleton keeps the application it first saw: each test's app starts without it. */
    @After
    public void forgetBilling() throws Exception {
        forgetBillingManager();
    }

    public static void forgetBillingManager() throws Exception {
        // Sets the private static field instance to null by reflection; getDeclaredField throws
        // NoSuchFieldException if that field is renamed, which fails the test in @After.
        Field instance = BillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Splash (permissions granted, migration, billing check) and then the camera screen it opens. */
    public static CameraActivity openCamera(Application app) {
        // Granted before the splash starts, so its permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.setupActivity(SplashActivity.class);
        // Runs work queued on the main looper so the splash can finish; the intent it started then
        // opens the camera with the same extras.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    private View settings(int id) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
        // position 2 is the settings page; requireView throws if that page has no view yet.
        return camera.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.camera_view_pager + ":2").requireView().findViewById(id);
    }

    /**
     * Unlike performClick, this goes through dispatchTouchEvent, so touch listeners and the view's
     * own click detection both see a down and an up 50 ms apart at (5, 5).
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The gated custom export filename button: true when it opens its editor, false when it offers the pack. */
    private boolean filenameEditorOpens() {
        // Clears queued started activities first, so an intent left by an earlier step is not
        // taken as this click's result.
        shadowOf(app).clearNextStartedActivities();
        settings(R.id.btn_custom_filename_export).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(camera).getNextStartedActivity();
        if (started != null) {
            assertEquals(ExportFilenameActivity.class.getName(), started.getComponent().getClassName());
            return true;
        }
        Dialog pack = ShadowDialog.getLatestDialog();
        assertTrue(pack.isShowing());
        assertEquals(app.getString(R.string.industry_pack_needed),
                ((TextView) pack.findViewById(R.id.industry_pack_text)).getText().toString());
        // Dismissed so a later call cannot pass on this same dialog: getLatestDialog would still
        // return it, but its isShowing assertion would fail.
        pack.dismiss();
        return false;
    }

    /** Opens the trial pager from the settings page, taps one of its buttons and hands the result back. */
    private void trialPager(int button) {
        settings(R.id.settings_btn_try).performClick();
        ShadowActivity.IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(ViewPagerActivity.class.getName(), request.intent.getComponent().getClassName());
        // Robolectric does not launch the requested activity, so the pager is built by hand from
        // the request's intent.
        ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, request.intent).setup().get();
        assertEquals(app.getString(R.string.try_industry_pack),
                ((TextView) pager.findViewById(R.id.buy_title)).getText().toString());

        tap(pager.findViewById(button));
        assertTrue(pager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        // Hands the pager's result back to the camera under the original request, then idles so
        // the camera's handling of it runs.
        shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(pager).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchaseThroughBillingEndsUnpaidAndGatesStayClosed() {
        settings(R.id.settings_btn_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // 4 is ITEM_UNAVAILABLE. The toast shows it, bought stays false and the buy button stays
        // enabled.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Response code: 4"));
        assertFalse(prefs.getBoolean("bought", false));
        assertFalse(Utils.hasAccess(camera));
        assertTrue(settings(R.id.settings_btn_buy).isEnabled());
        assertFalse(filenameEditorOpens());
    }

    @Test
    public void tryItNowStartsTheTrialAndOpensTheGatedFeatures() {
        assertFalse(filenameEditorOpens());

        trialPager(R.id.btn_try_it_now);

        // Try it now writes a counter of 0, which starts the trial, and marks the try button as
        // used.
        assertEquals(0, prefs.getInt("trial_counter", -1));
        assertTrue(prefs.getBoolean("is_btnTry_used", false));
        assertFalse(settings(R.id.settings_btn_try).isEnabled());
        assertTrue(filenameEditorOpens());
        // the cloud rows open their sheet now, not the pack dialog
        settings(R.id.clOriginalPhotosItem).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.viewDropbox));
    }

    @Test
    public void laterClosesThePagerWithoutATrial() {
        trialPager(R.id.btn_try_later);

        // -1 is the default passed in, so this shows trial_counter was never written.
        assertEquals(-1, prefs.getInt("trial_counter", -1));
        assertTrue(settings(R.id.settings_btn_try).isEnabled());
        assertFalse(filenameEditorOpens());
    }

    @Test
    public void gateBranches() {
        // trial running: the code's trial lasts while the photo counter is 0 to 9
        prefs.edit().putInt("trial_counter", 9).apply();
        assertTrue(filenameEditorOpens());

        // trial over: the tenth photo ends it
        Utils.incrementTrialCounter(camera);
        assertFalse(filenameEditorOpens());

        // bought (set here by test code only; the billing stand-in never sells)
        prefs.edit().putBoolean("bought", true).apply();
        assertTrue(filenameEditorOpens());
    }
}
