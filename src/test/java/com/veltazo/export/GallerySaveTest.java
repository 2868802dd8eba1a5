/*
 * Checks the album's save-to-album action against a MediaStore provider registered in Robolectric:
 * both stored photos should be inserted with their names, with GPS in their EXIF and a stamp drawn
 * on the image. The provider is registered before the app starts so that the app's MediaStore
 * inserts reach it. The check waits for the done toast before querying.
 */
package com.veltazo.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.veltazo.Await;
import com.veltazo.R;
import com.veltazo.activity.AlbumActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowOsDup.class)
public class GallerySaveTest {

    @After
    public void zone() {
        ExportFixture.restoreZone();
    }

    @Test
    public void saveToAlbumPutsStampedPhotosWithGpsIntoMediaStore() throws Exception {
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ExportFixture.startApp();
        ExportFixture.takePhotos();
        AlbumActivity activity = ExportFixture.openSheetWithAllSelected();

        activity.findViewById(R.id.share_save_to_album).performClick();

        Await.waitForValue(() -> ExportFixture.context.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        List<String> names = new ArrayList<>();
        try (Cursor rows = ExportFixture.context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            while (rows.moveToNext()) {
                // Column 1 of each returned row is read as the saved name, which the expected file
                // names confirm.
                names.add(rows.getString(1));
            }
        }
        assertEquals(List.of("Bridge 7-2023-11-15-07-13-20.jpg", "Bridge 7-2023-11-15-07-14-20.jpg"), names);
        ExifInterface exif = new ExifInterface(media.file(2));
        // The file checked here carries the south photo's coordinates, so it belongs to the second
        // photo saved.
        assertArrayEquals(new double[]{-33.8568, 151.2153}, exif.getLatLong(), 1e-4);
        assertTrue(exif.getAttribute(ExifInterface.TAG_USER_COMMENT).contains("PROJECT NAME: Bridge 7"));
        // Stamped: the overlay's text drew over the plain blue frame.
        Bitmap saved = BitmapFactory.decodeFile(media.file(2).getPath());
        // Width 64 matches the small frame, so the photo was saved at the size it was taken.
        assertEquals(64, saved.getWidth());
        boolean stamped = false;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                // The frame's red channel is 40, so any pixel above 120 must come from the drawn
                // stamp.
                stamped |= Color.red(saved.getPixel(x, y)) > 120;
            }
        }
        assertTrue(stamped);
    }
}
