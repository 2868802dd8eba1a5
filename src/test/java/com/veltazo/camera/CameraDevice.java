package com.veltazo.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.provider.MediaStore;

import com.veltazo.export.MediaStoreProvider;
import com.veltazo.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

/**
 * The device of the camera page tests: a back and a front camera whose pictures the test hands
 * over, the permissions the splash asks for, and a media store that keeps the gallery copies as
 * files.
 */
public final class CameraDevice {

    /**
     * The media store of the current test.
     */
    static MediaStoreProvider gallery;

    private CameraDevice() {
    }

    /**
     * Holds the JPEG callback of takePicture, so the test feeds the picture data.
     */
    @Implements(Camera.class)
    public static class HeldPictureCamera extends ShadowCamera {
        public static volatile Camera.PictureCallback jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpegCallback) {
            jpeg = jpegCallback;
        }
    }

    /**
     * Back camera 0 and front camera 1, with a zoom and a focal length as a phone reports them;
     * granted permissions; an empty gallery.
     */
    public static void install() {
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
        gallery = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Utils keeps the location manager of the first context it saw, for the whole process.
        ReflectionHelpers.setStaticField(Utils.class, "locationManager", null);
        ReflectionHelpers.setStaticField(Utils.class, "lastLocationTime", 0L);
    }

    /**
     * A plain red frame as the camera's JPEG.
     */
    public static byte[] jpeg(int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
