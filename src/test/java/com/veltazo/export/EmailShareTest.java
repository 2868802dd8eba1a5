/*
 * Drives the album's and the photo page's share buttons end to end, then inspects what the chooser
 * would hand to another app: the wrapped intent, its FileProvider URI and the bytes behind it.
 * ExportFixture supplies the started app, the stored photos and the selection. The large-photo
 * test adds the compression step that appears when the mail zip passes its size limit. Each test
 * leaves the default zone set to Tokyo, and the @After method puts the original back.
 */
package com.veltazo.export;

import static com.veltazo.export.ExportFixture.chosen;
import static com.veltazo.export.ExportFixture.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.veltazo.Await;
import com.veltazo.R;
import com.veltazo.activity.AlbumActivity;
import com.veltazo.activity.PhotoProfileActivity;
import com.veltazo.model.Photo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowOsDup.class)
public class EmailShareTest {

    @After
    public void zone() {
        ExportFixture.restoreZone();
    }

    @Test
    public void tooLargeMailZipIsRecompressedThenMailed() throws Exception {
        ExportFixture.startApp();
        ExportFixture.takeLargePhotos();
        AlbumActivity activity = ExportFixture.openSheetWithAllSelected();

        activity.findViewById(R.id.share_email).performClick();
        // The zip passes 5 MB: the compression sheet offers smaller sizes.
        View small = Await.waitForValue(() -> ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(R.id.btnZipSmallSize));
        small.performClick();

        Intent mail = chosen(activity);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mailto: selector limits the chooser to apps that handle email, while the ACTION_SEND
        // intent still carries the attachment.
        assertEquals(Uri.parse("mailto:"), mail.getSelector().getData());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Bridge 7"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("51.5074N 0.1278W"));
        Uri zipUri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.veltazo.fileprovider", zipUri.getAuthority());
        // unzip returns a TreeMap, so the key list comes in sorted name order, not in the order
        // the entries were written.
        Map<String, byte[]> zip = ExportTest.unzip(open(zipUri));
        assertEquals(List.of("Bridge 7-2023-11-15-07-13-20.jpg", "Bridge 7-2023-11-15-07-14-20.jpg"),
                List.copyOf(zip.keySet()));
        // Sums the uncompressed entry sizes against 5 × 1024 × 1024 = 5,242,880 bytes, with the
        // sum as the failure message.
        int size = zip.values().stream().mapToInt(bytes -> bytes.length).sum();
        assertTrue(String.valueOf(size), size < 5 * 1024 * 1024);
    }

    @Test
    public void sharedPhotosArriveZippedThroughTheFileProvider() throws Exception {
        ExportFixture.startApp();
        ExportFixture.takePhotos();
        AlbumActivity activity = ExportFixture.openSheetWithAllSelected();

        activity.findViewById(R.id.share_photo).performClick();

        // With the small frames, no compression choice is clicked; the share goes straight to the
        // chooser.
        Intent share = chosen(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri zipUri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.veltazo.fileprovider", zipUri.getAuthority());
        Map<String, byte[]> zip = ExportTest.unzip(open(zipUri));
        assertEquals(List.of("Bridge 7-2023-11-15-07-13-20.jpg", "Bridge 7-2023-11-15-07-14-20.jpg"),
                List.copyOf(zip.keySet()));
    }

    @Test
    public void photoPageSharesItsStampedPhotoWithGps() throws Exception {
        ExportFixture.startApp();
        List<Photo> photos = ExportFixture.takePhotos();
        Intent open = new Intent(ExportFixture.context, PhotoProfileActivity.class)
                .putExtra("photoId", photos.get(1).getId());
        PhotoProfileActivity activity = Robolectric.buildActivity(PhotoProfileActivity.class, open).setup().get();
        // Waits until the pager is visible before the share buttons are used.
        Await.waitForValue(() -> activity.findViewById(R.id.profile_viewPager).isShown() ? true : null);

        activity.findViewById(R.id.profile_btn_share).performClick();
        activity.findViewById(R.id.share_photo).performClick();

        Intent share = ExportFixture.chosen(activity);
        assertEquals("image/*", share.getType());
        Uri photo = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.veltazo.fileprovider", photo.getAuthority());
        // Reading EXIF straight from the provider stream checks that the shared copy still carries
        // its GPS tags.
        ExifInterface exif = new ExifInterface(open(photo));
        assertArrayEquals(new double[]{-33.8568, 151.2153}, exif.getLatLong(), 1e-4);
    }
}
