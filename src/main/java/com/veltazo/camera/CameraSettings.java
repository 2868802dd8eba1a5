/*
 * Chooses and remembers camera settings in SharedPreferences: which hardware camera is back or
 * front, which side is selected, flash and focus modes and picture sizes; it also fills a Photo
 * with capture metadata. The selected side is read afresh from
 * "current_chosen_camera_position_key" (0 back, anything else front) on each call, and
 * picture-size keys are split per side, so toggleCameraPosition changes what every later call
 * returns. chooseFlashMode must run before isFlashModeSupported, because it loads the supported
 * flash list that the check reads.
 */
package com.veltazo.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.widget.Toast;

import com.veltazo.R;
import com.veltazo.cameraUtils.CameraMode;
import com.veltazo.cameraUtils.DisplayOrientation;
import com.veltazo.model.Coordinate;
import com.veltazo.model.Photo;
import com.veltazo.model.PhotoVersion;
import com.veltazo.util.BearingFormatter;
import com.veltazo.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import overlay.OverlayPrefs;

public class CameraSettings {

    private static final String TAG = "c";
    /**
     * Set only by chooseFlashMode; null until then.
     */
    List<String> supportedFlashModes;
    private final OverlayPrefs settings;
    /**
     * Hardware camera indexes, -1 when no camera of that facing is known.
     */
    private int backCameraId, frontCameraId;
    private final SharedPreferences preferences;
    /**
     * Cache of the selected side, overwritten from preferences on each read.
     */
    private int currentPosition;

    public CameraSettings(SharedPreferences preferences) {
        this.preferences = preferences;
        this.settings = new OverlayPrefs(preferences);
        loadCameraIds();
    }

    /**
     * Only called after chooseFlashMode has checked the list is non-null and non-empty. An
     * unsupported mode shows a toast, resets the "Flash" preference to 0 and returns an empty
     * string.
     */
    private String getFlashModeOrFallback(Context context, String mode) {
        if (supportedFlashModes.contains(mode)) {
            return mode;
        }
        Toast.makeText(context, context.getString(R.string.flash_not_supported), Toast.LENGTH_LONG).show();
        preferences.edit().putInt("Flash", 0).apply();
        return "";
    }

    private void loadCameraIds() {
        backCameraId = preferences.getInt("camera_position_back_id_key", -1);
        frontCameraId = preferences.getInt("camera_position_front_id_key", -1);

        // Stored ids win: the scan runs only when both keys are absent, and its result is kept in
        // the fields, not written back.
        if (backCameraId != -1 || frontCameraId != -1) {
            return;
        }

        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);

            // Keeps the first camera of each facing; e.g. with cameras 0 back, 1 front, 2 back,
            // back stays 0 and front becomes 1.
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCameraId == -1) {
                backCameraId = i;
            }

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCameraId == -1) {
                frontCameraId = i;
            }
        }
    }

    public boolean isFlashModeSupported(int currentMode) {
        if (supportedFlashModes == null || supportedFlashModes.isEmpty()) {
            return false;
        }

        // Mode codes: 0 auto, 1 on, 2 off, matching chooseFlashMode; any other code is
        // unsupported.
        switch (currentMode) {
            case 0:
                return supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_AUTO);
            case 1:
                return supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_ON);
            case 2:
                return supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_OFF);
            default:
                return false;
        }
    }

    int getCurrentCameraId() {
        currentPosition = preferences.getInt("current_chosen_camera_position_key", 0);

        // May return -1 if no camera of the chosen facing was found.
        if (currentPosition == 0) {
            return backCameraId;
        } else {
            return frontCameraId;
        }
    }

    private CameraMode getCameraMode() {
        int modeIndex = preferences.getInt("camera_mode", 0);
        // 1 is BUILDING, 2 STREET; 0 and any unknown value fall back to COMPASS.
        switch (modeIndex) {
            case 1:
                return CameraMode.BUILDING;
            case 2:
                return CameraMode.STREET;
        }
        return CameraMode.COMPASS;
    }

    public String chooseFlashMode(Camera.Parameters parameters, Context context) {
        // Also refreshes the field that isFlashModeSupported and getFlashModeOrFallback read.
        supportedFlashModes = parameters.getSupportedFlashModes();

        if (supportedFlashModes == null || supportedFlashModes.size() == 0) {
            return "";
        }

        int mode = preferences.getInt("Flash", 0);
        switch (mode) {
            case 0:
                return getFlashModeOrFallback(context, Camera.Parameters.FLASH_MODE_AUTO);
            case 1:
                return getFlashModeOrFallback(context, Camera.Parameters.FLASH_MODE_ON);
            case 2:
                return getFlashModeOrFallback(context, Camera.Parameters.FLASH_MODE_OFF);
            // An unknown code asks for the empty mode name; unless the camera lists it, this takes
            // the toast-and-reset path.
            default:
                return getFlashModeOrFallback(context, "");
        }
    }

    Camera.Size getPictureSize(Camera camera) {
        String storedPictureSize = "";
        currentPosition = preferences.getInt("current_chosen_camera_position_key", 0);

        if (isBackCamera()) {
            storedPictureSize = preferences.getString("camera_back_picture_size_key", "");
        } else {
            storedPictureSize = preferences.getString("camera_front_picture_size_key", "");
        }

        // Stored sizes use the form "WIDTHxHEIGHT"; e.g. "4000x3000" splits into 4000 and 3000.
        if (!TextUtils.isEmpty(storedPictureSize)) {
            String[] picDimension = storedPictureSize.split("x");
            int width = Integer.parseInt(picDimension[0]);
            int height = Integer.parseInt(picDimension[1]);

            return camera.new Size(width, height);
        } else {
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizeList = getMatchingPictureSizes(parameters);
            CameraSizeSelector sizeSelector = CameraSizeSelector.INSTANCE;
            // With nothing stored for this side, a size is chosen from the ratio-matched list and
            // saved with the whole list, then the method calls itself; the second call finds the
            // saved string, since savePictureSize and this method key on the same side.
            Camera.Size suitableSize = sizeSelector.pickPreviewSize(sizeList);
            savePictureSize(suitableSize.width, suitableSize.height);
            saveSupportedSizes(sizeList);
            return getPictureSize(camera);
        }
    }

    public String getPictureSizeString() {
        if (isBackCamera()) {
            // Returns the literal text "Null" when no size has been saved for this side.
            return preferences.getString("camera_back_picture_size_key", "Null");
        } else {
            return preferences.getString("camera_front_picture_size_key", "Null");
        }
    }

    public List<String> getSavedSizes() {
        if (isBackCamera()) {
            String res = "";

            if (DeviceUtils.isSpecialCameraDevice()) {
                // On devices DeviceUtils marks as special, its resolution is put in front of the
                // saved back-camera sizes.
                res = DeviceUtils.getCameraResolution() + "," + preferences.getString("camera_back_sizes_key", "");
            } else {
                res = preferences.getString("camera_back_sizes_key", "");
            }

            // An empty stored string yields a one-element list holding "", not an empty list.
            return Arrays.asList(res.split(","));
        } else {
            return Arrays.asList(preferences.getString("camera_front_sizes_key", "").split(","));
        }
    }

    private List<Camera.Size> getMatchingPictureSizes(Camera.Parameters parameters) {
        List<Camera.Size> pictureSizeList = parameters.getSupportedPictureSizes();
        List<Camera.Size> previewSizeList = parameters.getSupportedPreviewSizes();
        List<Camera.Size> sizeList = new ArrayList<>();
        double previewRatio;
        double pictureRatio;

        for (Camera.Size pictureSize : pictureSizeList) {
            boolean matchFound = false;
            for (Camera.Size previewSize : previewSizeList) {
                // Ratios are computed in float, so sizes of the same exact proportion, such as
                // 4000x3000 and 1440x1080, give equal values; square sizes are skipped.
                pictureRatio = (float) pictureSize.width / (float) pictureSize.height;
                previewRatio = (float) previewSize.width / (float) previewSize.height;

                if (pictureRatio == previewRatio && pictureRatio != 1.0) {
                    matchFound = true;
                    break;
                }
            }

            // Keeps the picture size if any preview size shares its ratio, preserving the camera's
            // order.
            if (matchFound) {
                sizeList.add(pictureSize);
            }
        }

        return sizeList;
    }

    private void saveSupportedSizes(List<Camera.Size> sizeList) {
        StringBuilder sizeStates = new StringBuilder();

        for (Camera.Size size : sizeList) {
            // Joins sizes as "WxH,WxH", the form getSavedSizes splits and getPictureSize parses.
            if (sizeStates.toString().isEmpty()) {
                sizeStates.append(size.width).append("x").append(size.height);
            } else {
                sizeStates.append(",").append(size.width).append("x").append(size.height);
            }
        }

        if (isBackCamera()) {
            preferences.edit().putString("camera_back_sizes_key", sizeStates.toString()).apply();
        } else {
            preferences.edit().putString("camera_front_sizes_key", sizeStates.toString()).apply();
        }
    }

    /**
     * Returns the first picture size with the preview's aspect ratio, or null if none matches.
     */
    Camera.Size findMatchingSize(List<Camera.Size> pictureSizeList, Camera.Size previewSize) {
        double pictureRatio;
        double previewRatio;

        for (Camera.Size pictureSize : pictureSizeList) {
            pictureRatio = (float) previewSize.width / (float) previewSize.height;
            previewRatio = (float) pictureSize.width / (float) pictureSize.height;

            if (pictureRatio == previewRatio) {
                return pictureSize;
            }
        }

        return null;
    }

    public String chooseFocusMode(Camera.Parameters parameters) {
        List<String> allAvailableFocusModes = parameters.getSupportedFocusModes();

        // Prefers continuous picture focus, then auto; an empty string means neither is offered.
        if (allAvailableFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else if (allAvailableFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            return Camera.Parameters.FOCUS_MODE_AUTO;
        }

        return "";
    }

    public boolean isBackCamera() {
        currentPosition = preferences.getInt("current_chosen_camera_position_key", 0);
        return currentPosition == 0;
    }

    private void setBackCameraPosition() {
        preferences.edit().putInt("current_chosen_camera_position_key", 0).apply();
    }

    private void setFrontCameraPosition() {
        preferences.edit().putInt("current_chosen_camera_position_key", 1).apply();
    }

    /**
     * Clears the selection and all per-side sizes, so the next getPictureSize chooses again; the
     * camera id keys are kept.
     */
    public void clearCameraPreferences() {
        preferences.edit().remove("current_chosen_camera_position_key").apply();
        preferences.edit().remove("camera_back_sizes_key").apply();
        preferences.edit().remove("camera_front_sizes_key").apply();
        preferences.edit().remove("camera_back_picture_size_key").apply();
        preferences.edit().remove("camera_front_picture_size_key").apply();
    }

    public void savePictureSize(int width, int height) {
        if (isBackCamera()) {
            preferences.edit().putString("camera_back_picture_size_key", width + "x" + height).apply();
        } else {
            preferences.edit().putString("camera_front_picture_size_key", width + "x" + height).apply();
        }
    }

        public void savePhotoMetadata(Photo photo, Camera.Parameters parameters, int currentBearing, DisplayOrientation displayOrientation, String lat, String lng, String latlonString, String altString, String locationString, String city, int zoomLevel, String fullAddress) {
        photo.setFullAddress(fullAddress);
        // Orientation codes: 1 portrait back, 2 portrait front, 3 landscape back, 4 landscape
        // front; other orientations leave the value unchanged.
        if (displayOrientation == DisplayOrientation.PORTRAIT_NORMAL || displayOrientation == DisplayOrientation.PORTRAIT_INVERTED) {
            if (isBackCamera()) photo.setOrientation(1);
            else photo.setOrientation(2);
        }
        if (displayOrientation == DisplayOrientation.LANDSCAPE_NORMAL || displayOrientation == DisplayOrientation.LANDSCAPE_INVERTED) {
            if (isBackCamera()) photo.setOrientation(3);
            else photo.setOrientation(4);
        }

        if (settings.isDateEnabled()) {
            photo.setDateVisibility(1);
        } else {
            photo.setDateVisibility(0);
        }

        // If either coordinate fails to parse, latitude and longitude become 0 and the formatted
        // coordinates and format index are not set.
        try {
            photo.setLatitude(Double.parseDouble(lat));
            photo.setLongitude(Double.parseDouble(lng));
            int coordinateIndex = preferences.getInt("coordinate_formates_index", 0);
            Coordinate coordinate = BearingFormatter.toCoordinate(coordinateIndex, Double.parseDouble(lat), Double.parseDouble(lng));
            photo.setCoordinates(coordinate.latitude + " " + coordinate.longitude);
            photo.setCoordinatesFormat(coordinateIndex);
        } catch (Exception ex) {
            photo.setLatitude(0.0);
            photo.setLongitude(0.0);
        }

        try {
            if (preferences.getBoolean("btnUseMetricUnits", true)) {
                // Accuracy is the text after the last "±", minus the unit and its space: "±5 m"
                // gives 5, and in the imperial branch "±16 ft" gives 16. Altitude is read from
                // three characters past the last colon up to the character before the unit letter.
                photo.setAccuracy(Integer.parseInt(latlonString.substring(latlonString.lastIndexOf("±") + 1, latlonString.length() - 2).replaceAll("\\s", "")));
                photo.setAltitude(Integer.parseInt(altString.substring(altString.lastIndexOf(':') + 3, altString.lastIndexOf('m') - 1)));
                photo.setUnitOfMesure("m");
            } else {
                photo.setAccuracy(Integer.parseInt(latlonString.substring(latlonString.lastIndexOf("±") + 1, latlonString.length() - 3)));
                photo.setAltitude(Integer.parseInt(altString.substring(altString.lastIndexOf(':') + 3, altString.lastIndexOf('f') - 1)));
                photo.setUnitOfMesure("ft");
            }
        } catch (Exception ex) {
            photo.setAltitude(87349 + 280142);
            Log.d(TAG, "onPostExecute: " + ex.getMessage());
        }
        photo.setBearing(currentBearing);
        photo.setTrueNorth(preferences.getBoolean("btnTrueNorth", true));
        try {
            photo.setAddress(locationString);
            photo.setCity(city);
        } catch (Exception ex) {
            photo.setCity("");
        }
        // parameters may be null; exposure, focal length and f-number are then left unset or
        // empty.
        if (parameters != null) {
            photo.setExposureMode(parameters.getExposureCompensation());
        }
        int flashMode = preferences.getInt("Flash", 0);
        // Only flash mode 1 (on) is recorded as flash used; auto and off both record 0.
        if (flashMode == 1) {
            photo.setFlash(1);
        } else {
            photo.setFlash(0);
        }

        if (parameters != null) {
            float focalLength = parameters.getFocalLength();
            photo.setFocalLength(focalLength);
        }

        // These keys are read from the camera's parameter strings; when absent, empty strings are
        // stored.
        String focalLength35 = parameters != null ? parameters.get("focallength-35mm-value") : null;
        if (focalLength35 != null) {
            photo.setFocalLengthIn35mm(focalLength35);
        } else {
            photo.setFocalLengthIn35mm("");
        }

        String fnumberNum = parameters != null ? parameters.get("fnumber-value-numerator") : null;
        String fnumberDen = parameters != null ? parameters.get("fnumber-value-denominator") : null;


        // Rational needs API 21; e.g. numerator "18" over "10" is stored as "1.8".
        if (fnumberNum != null && fnumberDen != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int num = Integer.parseInt(fnumberNum);
            int den = Integer.parseInt(fnumberDen);
            Rational t = new Rational(num, den);
            double number = t.doubleValue();
            photo.setfNumber(String.valueOf(number));
        } else {
            photo.setfNumber("");
        }

        photo.setMeteringMode(1);
        photo.setWhiteBalance(0);

        photo.setCameraMode(getCameraMode());

        photo.setPhotoVersion(PhotoVersion.NEW.getVersion());

        // Keeps the raw location strings and bearing in preferences.
        preferences.edit().putString("latlongstring", latlonString).apply();
        preferences.edit().putString("altstring", altString).apply();
        preferences.edit().putInt("bearstring", currentBearing).apply();
        preferences.edit().putString("locationstring", locationString).apply();
    }

    public void toggleCameraPosition() {
        currentPosition = preferences.getInt("current_chosen_camera_position_key", 0);

        // Flips the selection; any non-zero stored value switches back to 0.
        if (currentPosition == 0) {
            setFrontCameraPosition();
        } else {
            setBackCameraPosition();
        }
    }
}
