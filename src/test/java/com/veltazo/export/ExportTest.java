/*
 * Runs the album's export action with extra options and opens the resulting zip to check each
 * part: photo EXIF, KML text, the KMZ inside it, the CSV and the HTML details. Both tests follow
 * the same order: start the app, store two photos, select them, tick rows in the export option
 * list, press done, export, and unwrap the chooser intent. The second test deletes one photo's
 * file first and checks that the KMZ still places both photos. unzip and text turn archive entries
 * into sorted maps and strings.
 */
package com.veltazo.export;

import static com.veltazo.export.ExportFixture.chosen;
import static com.veltazo.export.ExportFixture.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.opencsv.CSVReader;
import com.veltazo.R;
import com.veltazo.activity.AlbumActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowOsDup.class)
public class ExportTest {

    @After
    public void zone() {
        ExportFixture.restoreZone();
    }

    @Test
    public void exportZipHoldsPhotosWithGpsKmlKmzCsvAndDetails() throws Exception {
        ExportFixture.startApp();
        ExportFixture.takePhotos();
        AlbumActivity activity = ExportFixture.openSheetWithAllSelected();

        // Sheet: edit options, export options, tick details, KML, KMZ and CSV (zip is on).
        activity.findViewById(R.id.share_edit_options).performClick();
        activity.findViewById(R.id.export_option_selector).performClick();
        RecyclerView options = activity.findViewById(R.id.rvOptionsChooser);
        ExportFixture.layout(options);
        // Rows are addressed by position among the laid-out children, so every ticked row must fit
        // inside the height that layout allows.
        for (int row : new int[]{1, 4, 5, 6}) {
            options.getChildAt(row).findViewById(R.id.optionsItemText).performClick();
        }
        activity.findViewById(R.id.share_btn_done).performClick();
        activity.findViewById(R.id.share_export).performClick();

        Intent share = chosen(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri zipUri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.veltazo.fileprovider", zipUri.getAuthority());
        // Zip and photo names follow the file name editor: project name, date (and time).
        assertEquals("Bridge 7-2023-11-15.zip", zipUri.getLastPathSegment());
        Map<String, byte[]> zip = unzip(open(zipUri));
        // The export files carry today's date, so the expected name is formatted at run time with
        // English month names.
        String export = "Fieldcam Export " + new java.text.SimpleDateFormat("dd MMM yyyy",
                java.util.Locale.ENGLISH).format(System.currentTimeMillis());
        // The TreeMap sorts the names, which is why the CSV, KML and KMZ fall between the photos
        // and the HTML.
        assertEquals(List.of("Bridge 7-2023-11-15-07-13-20.jpg", "Bridge 7-2023-11-15-07-14-20.jpg",
                        export + ".csv", export + ".kml", export + ".kmz", "HtmlDetails.html"),
                List.copyOf(zip.keySet()));

        ExifInterface exif = new ExifInterface(new ByteArrayInputStream(zip.get("Bridge 7-2023-11-15-07-13-20.jpg")));
        assertArrayEquals(new double[]{51.5074, -0.1278}, exif.getLatLong(), 1e-4);
        // The negative longitude is stored as a positive value with a W reference.
        assertEquals("W", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));

        String kml = text(zip.get(export + ".kml"));
        // KML lists longitude, then latitude, then altitude.
        assertTrue(kml, kml.contains("<coordinates>-0.1278,51.5074,0.000000</coordinates>"));
        // Photo 1's name time, 07:14:20 in Tokyo, less nine hours is 22:14:20 UTC on the previous
        // day.
        assertTrue(kml, kml.contains("<when>2023-11-14T22:14:20Z</when>"));
        assertTrue(kml, kml.contains("<description>south pier</description>"));

        // The KMZ: doc.kml with pin titles from the pin title editor, the photos and the fan.
        Map<String, byte[]> kmz = unzip(new ByteArrayInputStream(zip.get(export + ".kmz")));
        assertTrue(kmz.keySet().toString(), kmz.keySet().containsAll(
                List.of("doc.kml", "images/fan.png", "images/Image0.jpg", "images/Image1.jpg")));
        String doc = text(kmz.get("doc.kml"));
        // The west-facing photo 0 sorts after the east-facing photo 1, yet both keep their numbers.
        assertTrue(doc, doc.matches("(?s).*<GroundOverlay>\\s*<name>Bridge 7 \\| south pier \\| #1 ?</name>"
                + ".*<GroundOverlay>\\s*<name>Bridge 7 \\| north pier \\| #0 ?</name>.*"
                + "<Placemark>\\s*<name>Bridge 7 \\| north pier \\| #0 ?</name>.*"));
        assertTrue(doc, doc.contains("src=\"images/Image1.jpg\""));

        List<String[]> rows = new CSVReader(new InputStreamReader(
                new ByteArrayInputStream(zip.get(export + ".csv")), StandardCharsets.UTF_8)).readAll();
        // One header row, plus one row for each photo.
        assertEquals(3, rows.size());
        assertEquals("Bridge 7-2023-11-15-07-13-20.jpg", rows.get(1)[0]);
        // By the checks here, column 0 holds the file name, column 3 the bearing, column 4 the
        // latitude and column 11 the description.
        assertEquals("270", rows.get(1)[3]);
        assertEquals("51.5074", rows.get(1)[4]);
        assertEquals("south pier", rows.get(2)[11]);

        String html = text(zip.get("HtmlDetails.html"));
        assertTrue(html, html.startsWith("<html><head></head><body><p><b>Photo 1: "));
        assertTrue(html, html.contains("51.5074N 0.1278W"));
        // Coordinates print as absolute values with hemisphere letters, so -33.8568 shows as
        // 33.8568S.
        assertTrue(html, html.contains("33.8568S 151.2153E"));
    }

    @Test
    public void kmzKeepsAPlacemarkForAPhotoWhoseFileWasDeleted() throws Exception {
        ExportFixture.startApp();
        // Deletes photo 0's stamped file after it is stored, so its database row remains while its
        // image is gone.
        new java.io.File(ExportFixture.takePhotos().get(0).getUrl()).delete();
        AlbumActivity activity = ExportFixture.openSheetWithAllSelected();

        // Sheet: export options, tick KMZ (photos and zip are on).
        activity.findViewById(R.id.share_edit_options).performClick();
        activity.findViewById(R.id.export_option_selector).performClick();
        RecyclerView options = activity.findViewById(R.id.rvOptionsChooser);
        ExportFixture.layout(options);
        options.getChildAt(5).findViewById(R.id.optionsItemText).performClick();
        activity.findViewById(R.id.share_btn_done).performClick();
        activity.findViewById(R.id.share_export).performClick();

        Map<String, byte[]> zip = unzip(open(chosen(activity).getParcelableExtra(Intent.EXTRA_STREAM)));
        // Only the remaining photo's JPEG reaches the zip.
        assertEquals(zip.keySet().toString(), 1, zip.keySet().stream().filter(name -> name.endsWith(".jpg")).count());
        String kmz = zip.keySet().stream().filter(name -> name.endsWith(".kmz")).findFirst().get();
        String doc = text(unzip(new ByteArrayInputStream(zip.get(kmz))).get("doc.kml"));
        // split with a limit of -1 keeps trailing empty pieces, so the piece count minus one
        // counts every opening tag, even one at the very end.
        assertEquals(doc, 2, doc.split("<Placemark>", -1).length - 1);
    }

    static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Reads every entry into memory, and the TreeMap orders the keys, so callers compare names in
     * sorted order. transferTo copies only the current entry, because ZipInputStream reports end
     * of stream at each entry boundary.
     */
    static Map<String, byte[]> unzip(InputStream in) throws Exception {
        Map<String, byte[]> entries = new TreeMap<>();
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                zip.transferTo(bytes);
                entries.put(entry.getName(), bytes.toByteArray());
            }
        }
        return entries;
    }
}
