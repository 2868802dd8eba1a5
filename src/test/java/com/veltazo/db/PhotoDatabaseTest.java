package com.veltazo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.veltazo.model.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoDatabaseTest {

    @Test
    public void takenPhotoIsStoredOnceAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HelperFactory.setHelper(context);

        Photo photo = new Photo(context);
        photo.setProjectName("Bridge 7");
        photo.setDescription("north pier");
        photo.setLatitude(51.5074);
        photo.setLongitude(-0.1278);
        photo.setBearing(270);

        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        boolean[] saved = new boolean[1];
        photo.savePhotos(jpeg.toByteArray(), frame, (bitmap, processed) -> saved[0] = processed);

        assertTrue(saved[0]);
        // savePhotos stores the row once per written file; the second store must update it.
        List<Photo> rows = HelperFactory.getHelper().getPhotoDao().queryForAll();
        assertEquals(1, rows.size());
        Photo row = HelperFactory.getHelper().getPhotoDao().queryForId(photo.getId());
        assertEquals("Bridge 7", row.getProjectName());
        assertEquals("north pier", row.getDescription());
        assertEquals(51.5074, row.getLatitude(), 1e-9);
        assertEquals(-0.1278, row.getLongitude(), 1e-9);
        assertEquals(270, row.getBearing());
        assertEquals(photo.getDate(), row.getDate());
        assertTrue(new File(row.getUrl()).isFile());
        assertTrue(new File(row.getOriginUrl()).isFile());
    }
}
