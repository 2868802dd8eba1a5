/*
 * Robolectric tests for three small screens: the what's-new page after an update, the
 * contact-support dialog offered as photos are saved, and the app-blocker screen's link to the
 * store. Before each test the app's "MY_SHARED_PREF" preferences are handed to Utils, so values
 * the tests write there are in place for the activities they start. After each test the billing
 * state is cleared through the helper shared with IndustryPackTest.
 */
package com.veltazo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veltazo.R;
import com.veltazo.util.Utils;
import com.veltazo.viewPager.IndustryPackTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What's new after an update, the contact-support dialog, and the app blocker screen. */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        // Utils gets this same instance before any activity is built, so keys written by a test,
        // such as "app_version_code", sit in the store the tests set up.
        Utils.setPreferences(prefs);
    }

    @After
    public void forgetBilling() throws Exception {
        // Runs after every test, including failed ones, so billing state from activities a test
        // opened does not carry into the next test.
        IndustryPackTest.forgetBillingManager();
    }

    @Test
    public void whatsNewOpensOnceAfterAnUpdate() {
        // an older version was installed before; the installed one is newer
        prefs.edit().putInt("app_version_code", 40).apply();
        // Stored 40 against installed 41: the stored code is lower than the installed one, which
        // the camera start should treat as an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 41;

        // Only the first activity the camera starts is checked, and it must be the what's-new
        // screen.
        CameraActivity camera = IndustryPackTest.openCamera(app);
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(WhatsNewActivity.class.getName(), next.getComponent().getClassName());
        WhatsNewActivity whatsNew = Robolectric.buildActivity(WhatsNewActivity.class, next).setup().get();
        // The title is the formatted string resource with "2.5.9" filled in, read from the version
        // view after setup.
        assertEquals(app.getString(R.string.whats_new_title, "2.5.9"),
                ((TextView) whatsNew.findViewById(R.id.whats_new_version)).getText().toString());
        whatsNew.findViewById(R.id.close).performClick();
        assertTrue(whatsNew.isFinishing());

        // the next start shows the camera alone
        assertNull(shadowOf(IndustryPackTest.openCamera(app)).getNextStartedActivity());
    }

    @Test
    public void everyFifthSavedPhotoOffersSupportWhoseButtonComposesTheMail() {
        CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
        // Pager pages carry FragmentPagerAdapter tags of the form "android:switcher:<pager
        // id>:<position>"; position 1 is the camera page here.
        CameraFragment page = (CameraFragment) camera.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.camera_view_pager + ":1");
        for (int photo = 1; photo <= 5; photo++) {
            // The check runs before each save, so the dialog may appear only after the fifth save,
            // not after saves one to four.
            assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
            page.onPhotoSaved();
            // Idling the main looper runs work posted by the save, such as showing the dialog,
            // before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog support = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(support.isShowing());

        support.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button must start a chooser wrapping an ACTION_SEND mail to the support
        // address from resources.
        Intent chooser = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.support_dialog_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // A "mailto:" selector keeps the choice to mail apps while the wrapped intent still
        // carries the recipient.
        assertEquals("mailto:", mail.getSelector().getData().toString());

        // "don't show again" ends the offers
        support.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int photo = 0; photo < 5; photo++) {
            page.onPhotoSaved();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the dismissed support dialog; five more saves after "don't
        // show again" bring no new one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void appBlockerImageOpensTheStoreListing() {
        AppBlockerActivity blocker = Robolectric.setupActivity(AppBlockerActivity.class);
        blocker.findViewById(R.id.image).performClick();
        Intent store = shadowOf(blocker).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the action and the "play.google.com" host are checked, not the path or package in
        // the link.
        assertEquals("play.google.com", store.getData().getHost());
    }
}
