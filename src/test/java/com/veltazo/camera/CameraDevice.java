package com.veltazo.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.system.Os;
import android.system.OsConstants;

import com.veltazo.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device of the camera page tests: a back and a front camera whose pictures the test hands
 * over, the permissions the splash asks for, and a media store that keeps the gallery copies as
 * files.
 */
final class CameraDevice {

    private CameraDevice() {
    }

    /**
     * Holds the JPEG callback of takePicture, so the test feeds the picture data.
     */
    @Implements(Camera.class)
    public static class HeldPictureCamera extends ShadowCamera {
        static volatile Camera.PictureCallback jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpegCallback) {
            jpeg = jpegCallback;
        }
    }

    /**
     * The gallery's file descriptors as ExifInterface uses them: a duplicate is a new descriptor of
     * the file the gallery opened last, and seeking moves the real file position.
     */
    @Implements(Os.class)
    public static class FileOs {
        // Held for the whole run: a descriptor taken over below must not be closed by a cleaner.
        private static final List<RandomAccessFile> OPEN = new ArrayList<>();

        @Implementation
        protected static FileDescriptor dup(FileDescriptor fd) throws IOException {
            RandomAccessFile file = new RandomAccessFile(Gallery.lastOpened, "rw");
            OPEN.add(file);
            return file.getFD();
        }

        @Implementation
        protected static void close(FileDescriptor fd) {
        }

        @Implementation
        protected static long lseek(FileDescriptor fd, long offset, int whence) throws IOException {
            if (!fd.valid()) {
                // On Android a stream made from a descriptor leaves it open; the JVM's closes it.
                RandomAccessFile file = new RandomAccessFile(Gallery.lastOpened, "rw");
                OPEN.add(file);
                ReflectionHelpers.setField(fd, "fd", ReflectionHelpers.getField(file.getFD(), "fd"));
                ReflectionHelpers.setField(fd, "closed", false);
            }
            FileChannel channel = new FileInputStream(fd).getChannel();
            long base = whence == OsConstants.SEEK_SET ? 0 : whence == OsConstants.SEEK_CUR ? channel.position() : channel.size();
            return channel.position(base + offset).position();
        }
    }

    /**
     * The media store's images: each insert gets a file, opened as the mode asks.
     */
    public static class Gallery extends ContentProvider {
        static final List<File> files = new ArrayList<>();
        static volatile File lastOpened;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File file = new File(getContext().getCacheDir(), "gallery-" + files.size() + ".jpg");
            files.add(file);
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                lastOpened = files.get((int) ContentUris.parseId(uri));
                return ParcelFileDescriptor.open(lastOpened,
                        ParcelFileDescriptor.parseMode(mode));
            } catch (java.io.FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Back camera 0 and front camera 1, with a zoom and a focal length as a phone reports them;
     * granted permissions; an empty gallery.
     */
    static void install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            parameters.set("focal-length", "4.2");
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", "10");
            parameters.set("zoom", "0");
            camera.setParameters(parameters);
            camera.release();
        }
        HeldPictureCamera.jpeg = null;
        Gallery.files.clear();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Utils keeps the location manager of the first context it saw, for the whole process.
        ReflectionHelpers.setStaticField(Utils.class, "locationManager", null);
        ReflectionHelpers.setStaticField(Utils.class, "lastLocationTime", 0L);
    }

    /**
     * A plain red frame as the camera's JPEG.
     */
    static byte[] jpeg(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Runs the main looper until the app's worker threads have brought the condition about.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
