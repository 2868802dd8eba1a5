/*
 * Robolectric tests of CloudActivity, the folder chooser for Dropbox, Google Drive and OneDrive,
 * run against a LocalCloudServer whose folders stand for each cloud's files. Each test signs in,
 * opens folders with tapFolder, makes a folder through the new-folder dialog and picks a folder
 * with the floating button. Then it checks the result intent, the server's directories and the
 * stored preferences, and some tests sign out again. After each test the server stops and the
 * static preferences and locationManager in Utils are cleared, so no test inherits them.
 */
package com.veltazo.cloud;

import static com.veltazo.Await.waitFor;
import static com.veltazo.cloud.CloudTestSupport.tapFolder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.veltazo.R;
import com.veltazo.camera.CameraActivity;
import com.veltazo.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import app.dropbox.DropboxManager;
import localcloud.LocalCloudServer;

@RunWith(RobolectricTestRunner.class)
public class CloudFolderChooserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private LocalCloudServer server;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LocalCloudServer.start(tmp.newFolder("cloud"));
        prefs = CloudTestSupport.pointAt(app, server);
    }

    @After
    public void stopServer() {
        CloudTestSupport.stop(server);
        // Clears the preferences that the Dropbox test hands to Utils.
        Utils.setPreferences(null);
        // locationManager is cleared by reflection so a manager made while the camera screen ran
        // does not stay in the static field.
        ReflectionHelpers.setStaticField(Utils.class, "locationManager", null);
    }

    private ActivityController<CloudActivity> open(CloudStorage cloud) {
        Intent intent = new Intent(app, CloudActivity.class).putExtra("cloud_storage_needs_to_open_key", cloud.getValue());
        // setup() takes the activity through create, start and resume, so its first cloud request
        // is already sent.
        return Robolectric.buildActivity(CloudActivity.class, intent).setup();
    }

    private static void createFolder(CloudActivity activity, String name) {
        // The new-folder row opens a dialog; the latest dialog is taken to be that one.
        activity.findViewById(R.id.newFolderContainer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etFolderName)).setText(name);
        // Creating is asynchronous, so callers wait on the server folder or the listing
        // afterwards.
        dialog.findViewById(R.id.btnCreateFolder).performClick();
    }

    @Test
    public void dropboxSignInListOpenCreateChooseAndSignOut() throws Exception {
        // "Sites/Bridge 7" gives the listing under Sites a known child to wait for.
        assertTrue(new File(server.storage("dropbox"), "Sites/Bridge 7").mkdirs());
        // From the settings page (pager page 2): the original-photos row, then Dropbox in its sheet.
        prefs.edit().putBoolean("bought", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Utils.setPreferences(prefs);
        CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
        // Idling lets the view pager create its pages before the settings page is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View settings = camera.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.camera_view_pager + ":2").getView();
        settings.findViewById(R.id.clOriginalPhotosItem).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.viewDropbox).performClick();
        // Advancing the main looper clock 300 ms runs work posted with a delay of up to that long
        // after the Dropbox tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity.IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
        // The chooser is built from the intent the camera started for a result, as the system
        // would launch it.
        ActivityController<CloudActivity> screen = Robolectric.buildActivity(CloudActivity.class, request.intent).setup();

        // Dropbox OAuth: its sign-in screen opens the sign-in page, which returns to the app.
        Intent signIn = shadowOf(app).getNextStartedActivity();
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, signIn).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Uri page = shadowOf(app).getNextStartedActivity().getData();
        // The page the sign-in screen opened is followed on the server by browse, and the URI it
        // returns is given back to the sign-in screen as a new intent.
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(CloudTestSupport.browse(page, server))));
        waitFor(() -> auth.get().isFinishing());
        // Pausing and resuming matches returning from sign-in to the chooser.
        screen.pause().resume();

        RecyclerView list = screen.get().findViewById(R.id.rvFiles);
        tapFolder(list, "Sites");
        waitFor(() -> CloudTestSupport.shown(list).contains("Bridge 7"));
        createFolder(screen.get(), "North pier");
        waitFor(() -> new File(server.storage("dropbox"), "Sites/North pier").isDirectory());
        // The button picks the open folder, "/Sites"; creating "North pier" does not move into it.
        screen.get().findViewById(R.id.filesFab).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        Intent chosen = shadowOf(screen.get()).getResultIntent();
        assertEquals("/Sites", chosen.getStringExtra("chosen_path_for_saving_activity_result_key"));
        assertEquals(CloudStorage.DROPBOX.getValue(), chosen.getIntExtra("chosen_path_cloud_activity_result_key", -1));
        // The chooser's result goes back to the camera, which shows "Dropbox/Sites" and stores
        // "/Sites" as the original path.
        shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, chosen);
        assertEquals("Dropbox/Sites", ((TextView) settings.findViewById(R.id.tvAutoSaveOriginalFolder)).getText().toString());
        assertEquals("/Sites", prefs.getString("chosen_path_for_original_key", null));

        // Signed in now: the screen opens on the stored token, and signing out forgets it.
        ActivityController<CloudActivity> again = open(CloudStorage.DROPBOX);
        // The stored token lets the new screen list folders without signing in again.
        tapFolder(again.get().findViewById(R.id.rvFiles), "Sites");
        again.get().findViewById(R.id.viewFooterBackground).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !DropboxManager.getInstance().isLoggedIn());
        assertNull(prefs.getString("dropbox_auth_token", null));
        assertTrue(shadowOf(again.get()).getResultIntent().getBooleanExtra("sign_out_intention", false));
    }

    @Test
    public void googleDriveSignInListOpenCreateAndChoose() throws Exception {
        // With an account on the device, the Google sign-in screen answers with success.
        shadowOf(AccountManager.get(app)).addAccount(new Account("surveyor@example.com", "com.google"));
        assertTrue(new File(server.storage("drive"), "Sites/Bridge 7").mkdirs());
        ActivityController<CloudActivity> screen = open(CloudStorage.GOOGLE_DRIVE);

        signInWithGoogle(screen.get());
        RecyclerView list = screen.get().findViewById(R.id.rvFiles);
        tapFolder(list, "Sites");
        waitFor(() -> CloudTestSupport.shown(list).contains("Bridge 7"));
        createFolder(screen.get(), "North pier");
        waitFor(() -> CloudTestSupport.shown(list).contains("North pier"));
        screen.get().findViewById(R.id.filesFab).performClick();

        assertTrue(new File(server.storage("drive"), "Sites/North pier").isDirectory());
        assertEquals("surveyor@example.com", prefs.getString("google_auth_email", null));
        Intent chosen = shadowOf(screen.get()).getResultIntent();
        // The display path keeps the Drive root form: leading space, then "/root/", then the
        // folder with a trailing slash.
        assertEquals(" /root/Sites/", chosen.getStringExtra("chosen_path_for_display_activity_result_key"));
        assertEquals(CloudStorage.GOOGLE_DRIVE.getValue(), chosen.getIntExtra("chosen_path_cloud_activity_result_key", -1));
    }

    @Test
    public void googleDriveServerErrorsAreShown() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("surveyor@example.com", "com.google"));
        assertTrue(new File(server.storage("drive"), "Sites").mkdirs());
        ActivityController<CloudActivity> screen = open(CloudStorage.GOOGLE_DRIVE);
        signInWithGoogle(screen.get());
        RecyclerView list = screen.get().findViewById(R.id.rvFiles);
        waitFor(() -> CloudTestSupport.shown(list).contains("Sites"));
        // The Drive server loses its storage: it answers every request with HTTP 500.
        assertTrue(server.storage("drive").renameTo(tmp.newFolder("lost")));
        String error = app.getString(R.string.something_went_wrong);

        createFolder(screen.get(), "North pier");
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toast makes the second wait need a new error toast, not the one from
        // folder creation.
        ShadowToast.reset();
        tapFolder(list, "Sites");
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // After a failed request the progress bar must be hidden again.
        assertEquals(View.GONE, screen.get().findViewById(R.id.progressBarFiles).getVisibility());
    }

    /** The sign-in screen answers the fragment's request, as the system hands results back. */
    private static void signInWithGoogle(CloudActivity activity) {
        // The fragment's sign-in request is read from the recorded starts, and SignInActivity is
        // built from it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        // Its result code and intent go back to the chooser unchanged, so a cancelled sign-in
        // reaches it as cancelled.
        shadowOf(activity).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    @Test
    public void oneDriveBusinessTeamFolderIsChosenAndSignedOut() throws Exception {
        // OneDrive group storage lives under "onedrive/groups"; "Survey team" is the one team
        // drive with a Reports folder.
        assertTrue(new File(server.storage("onedrive/groups"), "Survey team/Reports").mkdirs());
        Intent intent = new Intent(app, CloudActivity.class)
                .putExtra("cloud_storage_needs_to_open_key", CloudStorage.ONE_DRIVE.getValue())
                .putExtra("onedrive_is_personal", "false")
                .putExtra("is_original_cloud_opened", true);
        CloudActivity screen = Robolectric.buildActivity(CloudActivity.class, intent).setup().get();

        // Business accounts choose among My files, Teams and Sites.
        waitFor(() -> screen.findViewById(R.id.containerChooseDestination).getVisibility() == android.view.View.VISIBLE);
        screen.findViewById(R.id.containerChooseDestination).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.containerMyTeams).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView drives = screen.findViewById(R.id.rvDrives);
        // Exactly one team drive must be listed before it is tapped.
        waitFor(() -> drives.getAdapter().getItemCount() == 1);
        // Raw ints passed as measure specs carry mode bits of zero, UNSPECIFIED, unlike the
        // EXACTLY specs used in BackgroundUploadTest; either way layout then creates the holder.
        drives.measure(1080, 1920);
        drives.layout(0, 0, 1080, 1920);
        drives.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The drive is tapped first, then confirmed with the choose button.
        screen.findViewById(R.id.chooseDriveBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        RecyclerView list = screen.findViewById(R.id.rvFiles);
        tapFolder(list, "Reports");
        createFolder(screen, "June");
        waitFor(() -> new File(server.storage("onedrive/groups"), "Survey team/Reports/June").isDirectory());
        screen.findViewById(R.id.filesFab).performClick();

        Intent chosen = shadowOf(screen).getResultIntent();
        // The saving path is relative to the team drive ("Reports"), while the display path
        // includes the team ("/Survey team/Reports").
        assertEquals("Reports", chosen.getStringExtra("chosen_path_for_saving_activity_result_key"));
        assertEquals("/Survey team/Reports", chosen.getStringExtra("chosen_path_for_display_activity_result_key"));
        // The chosen team drive is stored for originals, so reopening starts in it.
        assertTrue(prefs.getString("onedrive_saved_original_drive", "").contains("Survey team"));

        CloudActivity again = Robolectric.buildActivity(CloudActivity.class, intent).setup().get();
        // Reopening with the same intent lists files from the stored drive without picking again.
        waitFor(() -> !CloudTestSupport.shown(again.findViewById(R.id.rvFiles)).isEmpty());
        again.findViewById(R.id.viewFooterBackground).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Signing out removes the stored drive preference.
        waitFor(() -> prefs.getString("onedrive_saved_original_drive", null) == null);
        assertTrue(shadowOf(again).getResultIntent().getBooleanExtra("sign_out_intention", false));
    }

    @Test
    public void cancelledSignInClosesTheChooser() throws Exception {
        // Dropbox: the user comes back from the sign-in page without signing in.
        ActivityController<CloudActivity> dropbox = open(CloudStorage.DROPBOX);
        // The Dropbox sign-in start is discarded, so no credential ever comes back.
        shadowOf(app).getNextStartedActivity();
        // Resuming without a credential must close the chooser.
        dropbox.pause().resume();
        assertTrue(dropbox.get().isFinishing());
        assertNull(prefs.getString("dropbox_auth_token", null));

        // Google: no Google account on the device, so the sign-in screen answers cancelled.
        ActivityController<CloudActivity> google = open(CloudStorage.GOOGLE_DRIVE);
        // No account was added in this test, so Google sign-in answers cancelled and the chooser
        // finishes with RESULT_CANCELED.
        signInWithGoogle(google.get());
        assertTrue(google.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(google.get()).getResultCode());
    }
}
