/*
 * Checks that ImageUtil.writeExifToFile writes a photo's GPS position, with its hemisphere and
 * altitude references, into a JPEG. The test writes a minimal JPEG to a temporary file, lets
 * ImageUtil add EXIF to it, then reopens the file with ExifInterface and reads the tags back.
 */
package com.veltazo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.exifinterface.media.ExifInterface;

import com.veltazo.model.Photo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilExifTest {

    // SOI, an empty scan header and EOI: enough JPEG structure for EXIF to be written into.
    private static final byte[] JPEG = {
            (byte) 0xFF, (byte) 0xD8,
            (byte) 0xFF, (byte) 0xDA, 0x00, 0x08, 0x01, 0x01, 0x00, 0x00, 0x3F, 0x00,
            (byte) 0xFF, (byte) 0xD9};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Makes photo.jpg in the rule's per-test folder; TemporaryFolder.newFile throws if the name
     * already exists, so call it once per test.
     */
    private File jpeg() throws IOException {
        File file = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(JPEG);
        }
        return file;
    }

    @Test
    public void southernEasternPositionBelowSeaLevelIsWrittenWithRefs() throws IOException {
        Photo photo = new Photo();
        photo.setLatitude(-33.8568);
        photo.setLongitude(151.2153);
        photo.setAltitude(-12);
        photo.setDate(1700000000000L);
        File file = jpeg();

        ImageUtil.writeExifToFile(file, photo, context);

        // A new ExifInterface reads the file as saved on disk, so the checks below see what
        // writeExifToFile wrote.
        ExifInterface exif = new ExifInterface(file);
        assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
        assertEquals("E", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
        double[] latLong = exif.getLatLong();
        // GPS coordinates are stored as rational degrees, minutes and seconds, so they come back
        // only to within 1e-4.
        assertArrayEquals(new double[]{-33.8568, 151.2153}, latLong, 1e-4);
        // Reference 1 means below sea level; getAltitude applies it to the stored magnitude 12,
        // giving -12.0.
        assertEquals("1", exif.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));
        assertEquals(-12.0, exif.getAltitude(0), 1e-9);
        assertEquals("WGS-84", exif.getAttribute(ExifInterface.TAG_GPS_MAP_DATUM));
    }
}
