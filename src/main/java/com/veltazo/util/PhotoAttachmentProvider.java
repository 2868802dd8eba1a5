/*
 * Content provider that serves single files from the app's internal files directory by name,
 * read-only. query, getType, insert, delete and update return null or 0, so files can only be
 * opened, not listed, described or changed. openFile turns the URI's one path segment into a file
 * under the files directory, checks canonically that it stays there, and opens it read-only.
 */
package com.veltazo.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PhotoAttachmentProvider extends ContentProvider {

    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        String providerAuthority = "com.veltazo.util.PhotoAttachmentProvider";
        // Set up the UriMatcher
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The * wildcard matches exactly one path segment, so a URI under this authority such as
        // /photo.jpg gets code 1, while two segments, none, or another authority fall to the
        // default branch.
        uriMatcher.addURI(providerAuthority, "*", 1);
        return (true);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // Returning null means callers get no MIME type for the served files from this provider.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Check incoming Uri against the matcher
        switch (uriMatcher.match(uri)) {

            // A single file name directly under the authority
            case 1:
                // Get a File reference based on the incoming Uri
                File filesDir = getContext().getFilesDir();
                // The segment comes back decoded, so once %2F is undone it may contain / or ..,
                // which is why the canonical check follows.
                String filePath = filesDir + File.separator + uri.getLastPathSegment();
                File file = new File(filePath);
                if (!isInsideDirectory(file, filesDir)) {
                    Log.v("PhotoAttachmentProvider", " - openFile: Unsupported uri: '" + uri + "'.");
                    throw new FileNotFoundException("Unsupported uri: " + uri.toString());
                }
                // Opened read-only whatever mode the caller asks for; a missing file surfaces as
                // FileNotFoundException from ParcelFileDescriptor.open.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

            // If the Uri doesn't match any of the known patterns, throw an exception.
            default:
                Log.v("PhotoAttachmentProvider", " - openFile: Unsupported uri: '" + uri + "'.");
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
        }
    }

    private static boolean isInsideDirectory(File file, File directory) {
        try {
            String dirPath = directory.getCanonicalPath();
            // The added separator makes a sibling such as files2 fail the prefix test, and it
            // rejects the directory itself; a name of .. resolves to the parent and returns false.
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            // A failure to resolve either path counts as outside, so the file is not opened.
            return false;
        }
    }
}
