/*
 * Robolectric tests of background photo upload against a LocalCloudServer that keeps each cloud's
 * files in folders under a temporary directory. Before each test the server starts,
 * CloudTestSupport points the app at it, and the network is set to Wi-Fi; afterwards the server
 * stops. Tests pick clouds through CloudPreferences and preference keys, take photos, start
 * UploadingService from the intent UploadManager records, and then poll the photo's database row.
 * Results are checked on the server's folders, the notification, the broadcasts and the saved
 * error codes.
 */
package com.veltazo.cloud;

import static com.veltazo.Await.waitFor;
import static com.veltazo.Await.waitForValue;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.core.oauth.DbxCredential;
import com.veltazo.R;
import com.veltazo.activity.AlbumActivity;
import com.veltazo.camera.CameraActivity;
import com.veltazo.camera.CameraDevice;
import com.veltazo.camera.CameraFragment;
import com.veltazo.cloud.service.UploadingService;
import com.veltazo.db.HelperFactory;
import com.veltazo.export.ShadowOsDup;
import com.veltazo.model.Photo;
import com.veltazo.util.SingletonSortedList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import app.photo.PhotoUtils;
import app.upload.UploadError;
import app.upload.UploadManager;
import localcloud.LocalCloudServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundUploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private LocalCloudServer server;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // server.storage(name) later gives the folder backing one cloud, e.g. "dropbox", "drive"
        // or "onedrive/me".
        server = LocalCloudServer.start(tmp.newFolder("cloud"));
        // pointAt returns the preferences the tests write cloud choices and tokens into.
        prefs = CloudTestSupport.pointAt(app, server);
        // Wi-Fi by default so uploads run unless a test changes the network.
        network(NetworkCapabilities.TRANSPORT_WIFI);
    }

    @After
    public void stopServer() {
        CloudTestSupport.stop(server);
    }

    /** The device's active network, by transport; -1 for none. */
    private void network(int transport) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative transport marks the default network inactive and stops there; e.g.
        // network(-1) leaves no network and no capabilities.
        shadowOf(cm).setDefaultNetworkActive(transport >= 0);
        if (transport < 0) {
            return;
        }
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // Otherwise the active network gets capabilities with exactly this one transport, e.g.
        // TRANSPORT_CELLULAR for mobile data.
        shadowOf(caps).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Original photos to Dropbox "/Originals"; stamped copies to a Drive folder per project. */
    private void chooseDropboxAndDrive() {
        // The Dropbox target folder must exist on the server; mkdirs returns true because the
        // temporary storage is new each test.
        assertTrue(new File(server.storage("dropbox"), "Originals").mkdirs());
        // A Google account on the device, matching the e-mail stored below, lets Drive act as
        // signed in.
        shadowOf(AccountManager.get(app)).addAccount(new Account("surveyor@example.com", "com.google"));
        CloudPreferences cloud = CloudPreferences.getInstance();
        cloud.setOriginalCloud(prefs, CloudStorage.DROPBOX);
        cloud.setOriginalPath(prefs, "/Originals");
        cloud.setStampedCloud(prefs, CloudStorage.GOOGLE_DRIVE);
        // The leading space and slashes match the display form the Drive chooser returns for its
        // root, as " /root/Sites/" in CloudFolderChooserTest.
        cloud.setStampedPath(prefs, " /root/");
        // Stamped copies then land in a folder named after the photo's project, e.g. project
        // "Bridge 7" gives drive/Bridge 7.
        cloud.setStampedSubfolder(prefs, CloudPreferences.Subfolder.PROJECT_NAME);
        // Storing both credentials skips the sign-in screens; commit writes synchronously, so the
        // values are there before upload starts.
        prefs.edit()
                .putString("dropbox_auth_token", new DbxCredential("local-token").toString())
                .putString("google_auth_email", "surveyor@example.com")
                .commit();
    }

    /** Re-upload as the album starts it; returns the running service. */
    private ServiceController<UploadingService> upload(List<Photo> photos) {
        // Robolectric records the started service instead of running it, so the recorded intent is
        // used to build the service and deliver one start with flags 0 and start id 1.
        UploadManager.getInstance().startUploading(app, photos, null);
        Intent start = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(UploadingService.class, start).create().startCommand(0, 1);
    }

    private static Photo row(Photo photo) {
        // Re-reads the row by id because the service updates the database, not the Photo object
        // the test holds.
        try {
            return HelperFactory.getHelper().getPhotoDao().queryForId(photo.getId());
        } catch (java.sql.SQLException e) {
            // The checked SQLException becomes an AssertionError so this can be called inside
            // waitFor lambdas.
            throw new AssertionError(e);
        }
    }

    private static File[] files(File dir) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing folder; an empty array lets tests assert a count of
        // 0 instead of failing on null.
        return files == null ? new File[0] : files;
    }

    @Test
    public void originalGoesToDropboxAndStampedToDriveWithProgress() throws Exception {
        chooseDropboxAndDrive();
        Photo photo = CloudTestSupport.takePhoto(app, "Bridge 7");

        ServiceController<UploadingService> service = upload(Collections.singletonList(photo));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is the upload progress, with "Cancel" as its first action.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Uploading photos", shadowOf(shown).getContentTitle().toString());
        assertEquals("Cancel", shown.actions[0].title.toString());
        // Upload runs off the test thread, so both flags are polled until set.
        waitFor(() -> row(photo).isOriginalPhotoUploaded() && row(photo).isStampedPhotoUploaded());

        File[] originals = files(new File(server.storage("dropbox"), "Originals"));
        File[] stamped = files(new File(server.storage("drive"), "Bridge 7"));
        assertEquals(1, originals.length);
        assertTrue(originals[0].getName().endsWith("-original.jpg"));
        // Decoding the stored original and reading width 64 shows real image bytes arrived, not an
        // empty file.
        assertEquals(64, BitmapFactory.decodeFile(originals[0].getPath()).getWidth());
        assertEquals(1, stamped.length);
        assertTrue(stamped[0].getName().endsWith("-stamped.jpg"));
        Photo saved = row(photo);
        assertEquals(CloudStorage.DROPBOX.getValue(), saved.getOriginalPhotoCloud());
        assertEquals(CloudStorage.GOOGLE_DRIVE.getValue(), saved.getStampedPhotoCloud());
        assertEquals(UploadError.NONE, saved.getStampedPhotoUploadingError());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The -1 default means an intent without the extra cannot match the photo's id.
        assertTrue(broadcasts.stream().anyMatch(i -> i.getIntExtra("photo_id_uploading_key", -1) == photo.getId()));
        assertTrue(broadcasts.stream().anyMatch(i -> i.getIntExtra("photo_id_uploaded_key", -1) == photo.getId()));
        // Once the queue is done the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    @Config(shadows = {CameraDevice.HeldPictureCamera.class, ShadowOsDup.class})
    public void aPhotoTakenOnTheCameraPageGoesToTheChosenClouds() throws Exception {
        chooseDropboxAndDrive();
        CameraDevice.install();
        CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
        CameraFragment page = (CameraFragment) camera.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.camera_view_pager + ":1");
        page.getBinding().cameraShootButton.performClick();
        waitFor(() -> CameraDevice.HeldPictureCamera.jpeg != null);
        // A 64 by 48 JPEG is delivered through the held callback, as a camera would on capture.
        CameraDevice.HeldPictureCamera.jpeg.onPictureTaken(CameraDevice.jpeg(64, 48), null);

        // The saved photo is handed to the upload service, which the system then runs.
        Intent start = waitForValue(() -> shadowOf(app).getNextStartedService());
        Robolectric.buildService(UploadingService.class, start).create().startCommand(0, 1);
        // The photo the camera page saved is read back as the first row of the photo table.
        Photo photo = HelperFactory.getHelper().getPhotoDao().queryForAll().get(0);
        waitFor(() -> row(photo).isOriginalPhotoUploaded() && row(photo).isStampedPhotoUploaded());
        assertEquals(1, files(new File(server.storage("dropbox"), "Originals")).length);
        // Walking the whole Drive storage counts the stamped copy wherever its project subfolder
        // was made, and it must be exactly one file.
        try (Stream<Path> drive = Files.walk(server.storage("drive").toPath())) {
            assertEquals(1, drive.filter(Files::isRegularFile).count());
        }

        // The album shows it uploaded.
        SingletonSortedList.Companion.getInstance().setRefreshing(false);
        RecyclerView list = Robolectric.setupActivity(AlbumActivity.class).findViewById(R.id.AlbumListView);
        // The album is filled asynchronously; with two items the uploaded photo is checked at
        // position 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // A RecyclerView gets no layout pass here on its own; measuring and laying it out at 1080
        // by 1920 creates the view holders looked up next.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ImageView status = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivOriginalPhotoStatus);
        // The original-status icon must have been created from the success cloud drawable.
        assertEquals(R.drawable.ic_cloud_white_success, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cancelFromTheNotificationStopsAfterTheRunningPhoto() throws Exception {
        chooseDropboxAndDrive();
        Photo first = CloudTestSupport.takePhoto(app, "Bridge 7");
        Photo second = CloudTestSupport.takePhoto(app, "Bridge 8");
        ServiceController<UploadingService> service = upload(Arrays.asList(first, second));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the Cancel action's PendingIntent and idling runs its receiver, which records a
        // new service start.
        shadowOf(nm).getAllNotifications().get(0).actions[0].actionIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // That start is delivered to the same running service as start id 2, as the system would
        // do.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        // The progress notification is gone right after the cancel start.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // The photo being uploaded when cancel came is finished in full on both clouds.
        assertTrue(row(first).isOriginalPhotoUploaded());
        assertTrue(row(first).isStampedPhotoUploaded());
        assertFalse(row(second).isOriginalPhotoUploaded());
        // The second photo is never sent; it keeps UNKNOWN as its original error and leaves no
        // Bridge 8 files.
        assertEquals(UploadError.UNKNOWN, row(second).getOriginalPhotoUploadingError());
        assertEquals(0, files(new File(server.storage("drive"), "Bridge 8")).length);
    }

    @Test
    public void cancelTappedAfterTheServiceEndedStopsTheFreshService() {
        // With no service running, the receiver is called directly; the service it starts must
        // still stop itself.
        new com.veltazo.notifications.CancelActionReceiver().onReceive(app, new Intent());
        Intent stop = shadowOf(app).getNextStartedService();
        ServiceController<UploadingService> service =
                Robolectric.buildService(UploadingService.class, stop).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void originalWithATakenNameGetsANewNameOnOneDrive() throws Exception {
        // Personal OneDrive storage lives under "onedrive/me"; the "2025" child gives the listing
        // something to wait for once Originals opens.
        assertTrue(new File(server.storage("onedrive/me"), "Originals/2025").mkdirs());
        Photo photo = CloudTestSupport.takePhoto(app, "Bridge 7");
        // The user chooses the OneDrive folder; the settings page keeps the answer.
        Intent intent = new Intent(app, CloudActivity.class)
                .putExtra("cloud_storage_needs_to_open_key", CloudStorage.ONE_DRIVE.getValue())
                .putExtra("onedrive_is_personal", "true")
                .putExtra("is_original_cloud_opened", true);
        Activity chooser = Robolectric.buildActivity(CloudActivity.class, intent).setup().get();
        RecyclerView list = chooser.findViewById(com.veltazo.R.id.rvFiles);
        CloudTestSupport.tapFolder(list, "Originals");
        // Seeing "2025" confirms the Originals folder is open before the floating button picks it.
        waitFor(() -> CloudTestSupport.shown(list).contains("2025"));
        chooser.findViewById(com.veltazo.R.id.filesFab).performClick();
        String chosen = shadowOf(chooser).getResultIntent().getStringExtra("chosen_path_for_saving_activity_result_key");
        // The chosen path is stored as the settings page would store it after the chooser's
        // result.
        CloudPreferences.getInstance().setOriginalCloud(prefs, CloudStorage.ONE_DRIVE);
        CloudPreferences.getInstance().setOriginalPath(prefs, chosen);
        // e.g. a built name "X.jpg" becomes "X-original.jpg", the name the upload would take.
        String taken = PhotoUtils.buildFileName(app, photo, 0).replace(".jpg", "-original.jpg");
        File folder = new File(server.storage("onedrive/me"), "Originals");
        // A three-byte file already holds that name on the server.
        Files.write(new File(folder, taken).toPath(), new byte[]{1, 2, 3});

        upload(Collections.singletonList(photo));
        waitFor(() -> row(photo).isOriginalPhotoUploaded());

        // The existing file keeps its three bytes, so it was not overwritten.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(folder, taken).toPath()));
        // The upload lands as "X-original-1.jpg", with "-1" before the extension.
        File renamed = new File(folder, taken.replace(".jpg", "-1.jpg"));
        assertTrue(renamed.isFile());
        assertEquals(64, BitmapFactory.decodeFile(renamed.getPath()).getWidth());
        // No cloud for stamped copies is no error.
        assertEquals(UploadError.NONE, row(photo).getStampedPhotoUploadingError());
    }

    @Test
    public void serverErrorIsRecordedOnThePhoto() throws Exception {
        chooseDropboxAndDrive();
        Photo photo = CloudTestSupport.takePhoto(app, "Bridge 7");
        // The Dropbox server lost its storage: it answers every request with HTTP 500.
        File dropbox = server.storage("dropbox");
        // Originals goes first because File.delete fails on a non-empty folder; the Dropbox folder
        // is then swapped for a plain file.
        new File(dropbox, "Originals").delete();
        assertTrue(dropbox.delete() && dropbox.createNewFile());

        upload(Collections.singletonList(photo));
        // Drive still works, so the stamped upload finishing marks the point where both outcomes
        // are recorded.
        waitFor(() -> row(photo).isStampedPhotoUploaded());

        Photo saved = row(photo);
        assertFalse(saved.isOriginalPhotoUploaded());
        assertEquals(UploadError.UNKNOWN, saved.getOriginalPhotoUploadingError());
        assertEquals(UploadError.NONE, saved.getStampedPhotoUploadingError());
    }

    @Test
    public void withoutNetworkOrOnMobileDataWithWifiOnlyNothingIsUploaded() throws Exception {
        chooseDropboxAndDrive();
        Photo photo = CloudTestSupport.takePhoto(app, "Bridge 7");

        network(-1);
        upload(Collections.singletonList(photo));
        // Checked right after startCommand without polling: with no network the original is marked
        // failed with UNKNOWN at once.
        assertFalse(row(photo).isOriginalPhotoUploaded());
        assertEquals(UploadError.UNKNOWN, row(photo).getOriginalPhotoUploadingError());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No progress notification is posted when nothing can be sent.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        // Wi-Fi-only on mobile data must block upload too, with a distinct error code.
        prefs.edit().putBoolean("uploading_wifi_only_key", true).commit();
        upload(Collections.singletonList(photo));
        // Polls until both copies carry NO_INTERNET_CONNECTION; neither server folder receives a
        // file.
        waitFor(() -> row(photo).getStampedPhotoUploadingError() == UploadError.NO_INTERNET_CONNECTION);
        assertEquals(UploadError.NO_INTERNET_CONNECTION, row(photo).getOriginalPhotoUploadingError());
        assertEquals(0, files(new File(server.storage("dropbox"), "Originals")).length);
        assertEquals(0, files(server.storage("drive")).length);
    }
}
