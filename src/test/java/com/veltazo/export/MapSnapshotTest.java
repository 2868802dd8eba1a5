/*
 * Checks the map images that sharing adds to the zip of selected photos. Each test sets one
 * preference in the started app, takes the fixture's photos, selects them all and taps a share
 * button. It then unzips the stream that the chosen intent carries. The multi-map export adds one
 * "-map.jpg" beside each photo, while the single-map mail adds one "map.jpg" for the whole set.
 * Native graphics mode keeps real pixels, so a map decodes only if its bytes form a real image.
 */
package com.veltazo.export;

import static com.veltazo.export.ExportFixture.chosen;
import static com.veltazo.export.ExportFixture.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.veltazo.R;
import com.veltazo.activity.AlbumActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowOsDup.class)
public class MapSnapshotTest {

    /**
     * Runs after every test so that the next test starts without the zone state that ExportFixture
     * set.
     */
    @After
    public void zone() {
        ExportFixture.restoreZone();
    }

    @Test
    public void exportWithMultipleMapsAddsOneMapPerPhoto() throws Exception {
        // The preference must be written before the photos are taken and the sheet is opened, so
        // that the export reads it.
        ExportFixture.startApp().edit().putBoolean("export_multi_map_settings_sp", true).apply();
        ExportFixture.takePhotos();
        AlbumActivity activity = ExportFixture.openSheetWithAllSelected();

        activity.findViewById(R.id.share_export).performClick();

        // The chosen intent's stream is the zip the app built; open reads it back through that
        // uri.
        Uri zipUri = chosen(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        Map<String, byte[]> zip = ExportTest.unzip(open(zipUri));
        // Each map entry comes just before its photo, because '-' sorts before '.'. The comparison
        // depends on the key order that ExportTest.unzip gives.
        assertEquals(List.of("Bridge 7-2023-11-15-07-13-20-map.jpg", "Bridge 7-2023-11-15-07-13-20.jpg",
                "Bridge 7-2023-11-15-07-14-20-map.jpg", "Bridge 7-2023-11-15-07-14-20.jpg"),
                List.copyOf(zip.keySet()));
        byte[] map = zip.get("Bridge 7-2023-11-15-07-13-20-map.jpg");
        // The file name alone is not enough: with real pixels kept, decoding gives null unless the
        // entry holds a real image.
        assertNotNull(BitmapFactory.decodeByteArray(map, 0, map.length));
    }

    @Test
    public void mailWithSingleMapAddsOneOverview() throws Exception {
        ExportFixture.startApp().edit().putBoolean("mail_single_map_settings_sp", true).apply();
        ExportFixture.takePhotos();
        AlbumActivity activity = ExportFixture.openSheetWithAllSelected();

        activity.findViewById(R.id.share_email).performClick();

        Uri zipUri = chosen(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        Map<String, byte[]> zip = ExportTest.unzip(open(zipUri));
        // The single map appears once, under its own name, after both photos.
        assertEquals(List.of("Bridge 7-2023-11-15-07-13-20.jpg", "Bridge 7-2023-11-15-07-14-20.jpg",
                "map.jpg"), List.copyOf(zip.keySet()));
    }
}
