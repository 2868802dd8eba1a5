package com.veltazo.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.veltazo.architecture.BasePresenter;
import com.veltazo.cloud.CloudPreferences;
import com.veltazo.cloud.CloudStorage;
import com.veltazo.db.HelperFactory;
import com.veltazo.model.Photo;
import com.veltazo.model.PhotoVersion;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import app.photo.PhotoHelper;
import app.photo.PhotoStorage;
import app.upload.UploadManager;
import overlay.OverlayPrefs;

/**
 * Drives the camera page's Camera1 device in the place of the old presenter/interactor pair: it
 * previews on the page's SurfaceView with the choices kept by CameraSettings, takes the picture,
 * has the view collect the photo details, then stores and stamps the photo.
 */
public class Camera1Controller extends BasePresenter<CameraView> implements SurfaceHolder.Callback {
    private static final String TAG = "Camera1Controller";

    /**
     * Static, so the last setListener call receives every save, as with the old presenter.
     */
    private static OnPhotoSaved listener;

    private final Activity activity;
    private final CameraSettings cameraSettings;
    private final SharedPreferences preferences;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private byte[] pictureData;
    private boolean previewWanted;

    public Camera1Controller(Activity activity, SharedPreferences preferences) {
        super(activity);
        this.activity = activity;
        this.preferences = preferences;
        this.cameraSettings = new CameraSettings(preferences);
    }

    public interface OnPhotoSaved {
        void onPhotoSaved();
    }

    public static void setListener(OnPhotoSaved newListener) {
        listener = newListener;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (previewWanted) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Opens the camera chosen in settings (back or front) with the stored picture size, focus and
     * flash modes, and starts its preview. A device without that camera shows no preview.
     */
    public void startPreview() {
        previewWanted = true;
        if (camera == null) {
            int cameraId = cameraSettings.getCurrentCameraId();
            if (cameraId < 0) {
                return;
            }
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                Log.d(TAG, "startPreview: " + e.getMessage());
                return;
            }
            preferences.edit().putInt("camera_position_mode", cameraSettings.isBackCamera()
                    ? CameraFragment.CAMERA_POSITION_BACK : CameraFragment.CAMERA_POSITION_FRONT).apply();
            setPictureSize();
            setFlashMode(preferences.getInt("Flash", 0));
        }
        try {
            if (surfaceHolder != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                camera.setPreviewDisplay(surfaceHolder);
            }
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "startPreview: " + e.getMessage());
        }
    }

    public void stopPreview() {
        previewWanted = false;
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The framework fragment of the old material-camera preview is not used: the preview lives on
     * the page's SurfaceView, so it is only restarted here.
     */
    public void setCameraFragment(Fragment cameraFragment) {
        releaseCamera();
        startPreview();
    }

    /**
     * Applies the stored flash code (0 auto, 1 on, 2 off); the code comes from the preferences,
     * which the callers have just written.
     */
    public void setFlashMode(int mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String flashMode = cameraSettings.chooseFlashMode(parameters, activity);
        if (!flashMode.isEmpty()) {
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Whether the open camera offers the flash code.
     */
    public boolean isFlashModeSupported(int mode) {
        if (camera != null) {
            cameraSettings.chooseFlashMode(camera.getParameters(), activity);
        }
        return cameraSettings.isFlashModeSupported(mode);
    }

    public Camera.Parameters getCameraParameters() {
        return camera != null ? camera.getParameters() : null;
    }

    /**
     * Applies the stored picture size and focus mode, and keeps the size for the overlay resize.
     */
    public void setPictureSize() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = cameraSettings.getPictureSize(camera);
        parameters.setPictureSize(size.width, size.height);
        String focusMode = cameraSettings.chooseFocusMode(parameters);
        if (!focusMode.isEmpty()) {
            parameters.setFocusMode(focusMode);
        }
        camera.setParameters(parameters);
        preferences.edit()
                .putString("pictureSizeWidth", String.valueOf(size.width))
                .putString("pictureSizeHeight", String.valueOf(size.height))
                .apply();
    }

    /**
     * Switches between the back and the front camera.
     */
    public void changeCameraMode() {
        cameraSettings.toggleCameraPosition();
        releaseCamera();
        startPreview();
    }

    public void focus(MotionEvent event) {
        if (camera != null) {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                Log.d(TAG, "focus: " + e.getMessage());
            }
        }
    }

    public void moreZoom() {
        stepZoom(1);
    }

    public void lesserZoom() {
        stepZoom(-1);
    }

    private void stepZoom(int step) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + step)));
            camera.setParameters(parameters);
        }
    }

    /**
     * Stores the camera's exposure compensation range as min_exp_com and max_exp_com.
     */
    public void getExposureCompensationCamera() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            preferences.edit().putInt("min_exp_com", parameters.getMinExposureCompensation())
                    .putInt("max_exp_com", parameters.getMaxExposureCompensation()).apply();
        }
    }

    /**
     * exposure is a compensation index; it is applied only where the camera supports compensation
     * and the index lies in its range, as the old camera fragment did.
     */
    public void changeColorCamera(int exposure) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxExposureCompensation() > 0 && exposure <= parameters.getMaxExposureCompensation()
                && exposure >= parameters.getMinExposureCompensation()) {
            parameters.setExposureCompensation(exposure);
            camera.setParameters(parameters);
        }
    }

    /**
     * Takes the picture; the JPEG comes back on the camera's looper, and the view then captures its
     * overlay and asks for the project details.
     */
    public synchronized void takePhoto() {
        if (camera == null) {
            if (listener != null) {
                listener.onPhotoSaved();
            }
            return;
        }
        Camera.ShutterCallback shutter = preferences.getBoolean("play_shutter_sound_sp", true)
                ? new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        } : null;
        camera.takePicture(shutter, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                pictureData = data;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().getPhotoInfo();
                    }
                });
            }
        });
    }

    public void onDescriptionLoaded(Photo photo) {
        getView().fillPhoto(photo);
    }

    /**
     * Shows the newest stored photo; an empty table shows nothing.
     */
    public void onUiCreated() {
        try {
            List<Photo> results = HelperFactory.getHelper().getPhotoDao()
                    .queryBuilder().orderBy("id", false).limit(1L).query();
            if (results.size() == 1) {
                getView().showLastPhoto(results.get(0));
            }
        } catch (Exception e) {
            Log.d(TAG, "onUiCreated: " + e.getMessage());
        }
    }

    /**
     * Writes the picture to the stamped and original paths (and the database) on a new thread, as
     * the old presenter did: the original goes to the gallery when it is to be kept, the overlay
     * view is drawn onto the stamped path, and the copy with project, notes, date and watermark
     * goes to the gallery when stamped photos are to be kept. The gallery copies carry the EXIF.
     * With a cloud chosen for original or stamped photos, the saved photo is then uploaded, as the
     * album's re-upload does.
     */
    public void photoFilled(final Context context, final Photo photo, final Bitmap bitmap, final boolean saveStamped, final Boolean saveOriginal) {
        final byte[] data = pictureData;
        pictureData = null;
        // As CameraSettings.savePhotoMetadata marks a photo of this camera: today's overlay layout,
        // with the date as the overlay settings say.
        photo.setPhotoVersion(PhotoVersion.NEW.getVersion());
        photo.setDateVisibility(new OverlayPrefs(preferences).isDateEnabled() ? Photo.DATE_VISIBLE : Photo.DATE_INVISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    photo.savePhotos(data, bitmap, new Photo.PhotoTakenListener() {
                        @Override
                        public void onPhotoSaved(Bitmap overlay, boolean isBitmapProcessed) {
                            if (isBitmapProcessed) {
                                PhotoStorage storage = PhotoHelper.getInstance().getStorage();
                                if (saveOriginal) {
                                    storage.saveOriginal(photo, context);
                                }
                                storage.saveBitmap(overlay, photo, context);
                                if (saveStamped) {
                                    storage.saveOverlay(photo, context);
                                }
                                CloudPreferences clouds = CloudPreferences.getInstance();
                                if (clouds.getOriginalCloud(preferences) != CloudStorage.NONE
                                        || clouds.getStampedCloud(preferences) != CloudStorage.NONE) {
                                    UploadManager.getInstance().startUploading(context, Collections.singletonList(photo), null);
                                }
                            }
                        }
                    });
                    getView().showLastPhoto(photo);
                }
                if (listener != null) {
                    listener.onPhotoSaved();
                }
            }
        }).start();
    }
}
