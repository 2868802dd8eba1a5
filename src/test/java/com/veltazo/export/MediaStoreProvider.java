/*
 * A ContentProvider that keeps MediaStore rows in memory and backs each row with a file under the
 * app's external files directory. A row's id is its 1-based position in the list, so the uri that
 * insert returns, openFile, file and query all refer to the same row. A file is created empty the
 * first time it is opened, and the app then writes its bytes through the descriptor.
 */
package com.veltazo.export;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore as the test host lacks it: insert gives a content uri per row, whose
 * file lies under the relative path and display name given (made unique as a device does), and
 * query lists the rows.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * The list position plus one is the row's id. Rows are only added here, never removed, so ids
     * stay stable.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The caller's values are copied, so the uniquified name is stored only in the row this
        // provider keeps.
        ContentValues row = new ContentValues(values);
        // As on a device, a name the folder already holds gets " (n)" before its extension.
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        // With no extension, dot is the name's length, so "a" becomes "a (1)".
        int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
        // Each attempt rebuilds the name from the original one, so the second clash gives "a
        // (2).jpg" and not "a (1) (2).jpg".
        for (int n = 1; taken(row); n++) {
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
        }
        rows.add(row);
        // The size after the add is the new row's 1-based id: the first insert returns id 1.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    /**
     * A name clashes only with a row in the same relative path. The same display name in another
     * folder is allowed.
     */
    private boolean taken(ContentValues row) {
        for (ContentValues other : rows) {
            if (other.get(MediaStore.MediaColumns.RELATIVE_PATH).equals(row.get(MediaStore.MediaColumns.RELATIVE_PATH))
                    && other.get(MediaStore.MediaColumns.DISPLAY_NAME).equals(row.get(MediaStore.MediaColumns.DISPLAY_NAME))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a 1-based id, as parsed from a uri. The folder is made on each call, so the caller can
     * open the file at once.
     */
    public File file(int row) {
        ContentValues values = rows.get(row - 1);
        File dir = new File(getContext().getExternalFilesDir(null),
                "storage/" + values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        dir.mkdirs();
        return new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The narrowing cast holds because ids only count the rows in this list.
        File file = file((int) ContentUris.parseId(uri));
        try {
            // A read or write on a row that nothing has written yet finds an empty file instead of
            // failing.
            file.createNewFile();
        } catch (IOException e) {
            // The method may only throw FileNotFoundException, so the I/O error travels in that
            // type with its message.
            throw new FileNotFoundException(e.getMessage());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA});
        for (int i = 1; i <= rows.size(); i++) {
            cursor.addRow(new Object[]{i, rows.get(i - 1).getAsString(MediaStore.MediaColumns.DISPLAY_NAME),
                    file(i).getPath()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every row is reported as a JPEG, whatever the uri.
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Nothing is ever removed, so row ids keep matching list positions.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
