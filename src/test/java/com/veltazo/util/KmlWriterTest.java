package com.veltazo.util;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.veltazo.model.Photo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class KmlWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void placemarkHoldsUtcTimeAndLongitudeFirstCoordinates() throws Exception {
        // A device nine hours ahead of UTC must still write the UTC time before the "Z".
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        Photo photo = new Photo();
        photo.setLatitude(-33.8568);
        photo.setLongitude(151.2153);
        photo.setDate(1700000000000L); // 2023-11-14 22:13:20 UTC
        photo.setDescription("North wall");
        File root = folder.newFolder("share");

        new KmlWriter(context, context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE))
                .writeKml(root.getPath(), "site", Collections.singletonList(photo), false,
                        new File(root, "images").getPath());

        String kml = new String(Files.readAllBytes(new File(root, "site.kml").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(kml, kml.contains("<when>2023-11-14T22:13:20Z</when>"));
        assertTrue(kml, kml.contains("<coordinates>151.2153,-33.8568,0.000000</coordinates>"));
        assertTrue(kml, kml.contains("<description>North wall</description>"));
    }
}
