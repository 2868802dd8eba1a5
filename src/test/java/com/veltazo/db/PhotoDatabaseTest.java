/*
 * Checks, on Robolectric's SQLite, that a photo saved through Photo.savePhotos becomes exactly one
 * readable row with its files on disk, and that a database left at schema version 19 is upgraded
 * without losing rows. Each test sets HelperFactory's helper on the application context before
 * reading through its Photo DAO. The upgrade test must write and close the old file first, so that
 * the helper opens an existing version 19 database.
 */
package com.veltazo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.table.TableUtils;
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
        // The callback's flag goes into a one-element array because a lambda can only write
        // through an effectively final variable.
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
        // Both the stamped file and the original must exist at the paths the row stores.
        assertTrue(new File(row.getUrl()).isFile());
        assertTrue(new File(row.getOriginUrl()).isFile());
    }

    @Test
    public void version19DatabaseIsUpgradedAndKeepsItsPhotos() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Version 19 layout: today's Photo table without the columns that version 20 adds.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("veltazo.db"), null);
        // The old layout starts from ORMLite's current CREATE TABLE for Photo, so it differs only
        // in the columns removed below.
        String create = TableUtils.getCreateTableStatements(new AndroidConnectionSource(old), Photo.class).get(0);
        for (String column : new String[]{"isCrosshairVisible", "isRollVisible", "isTiltVisible",
                "tiltRollSize", "crossHairSize", "fullAddress", "photoVersion", "isGpsLocked"}) {
            // Each pass cuts the comma, the backquoted column name and its definition up to the
            // next comma or closing parenthesis, leaving the neighbouring columns intact.
            create = create.replaceAll(",\\s*`" + column + "` [^,)]*", "");
        }
        old.execSQL(create);
        old.execSQL("INSERT INTO Photo (title, latitude, longitude, date) VALUES (?, ?, ?, ?)",
                new Object[]{"Old survey", 48.1, 11.5, 1600000000000L});
        // Stamping version 19 makes the helper see an older schema when it opens the file, so its
        // upgrade path runs instead of its create path.
        old.setVersion(19);
        old.close();

        HelperFactory.setHelper(context);
        List<Photo> rows = HelperFactory.getHelper().getPhotoDao().queryForAll();

        assertEquals(1, rows.size());
        Photo row = rows.get(0);
        assertEquals("Old survey", row.getProjectName());
        assertEquals(48.1, row.getLatitude(), 1e-9);
        // Columns added by the upgrade come back for the old row with these defaults: an empty
        // address and version 0.
        assertEquals("", row.getFullAddress());
        assertEquals(0, row.getPhotoVersion());
        row.setIsGpsLocked(true);
        HelperFactory.getHelper().getPhotoDao().update(row);
        // Writing and rereading isGpsLocked shows that the added column exists and can be written,
        // not merely defaulted on read.
        assertTrue(HelperFactory.getHelper().getPhotoDao().queryForId(row.getId()).getIsGpsLocked());
    }
}
