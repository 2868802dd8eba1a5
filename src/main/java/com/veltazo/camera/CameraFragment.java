package com.veltazo.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veltazo.R;
import com.veltazo.activity.AlbumActivity;
import com.veltazo.cameraUtils.CameraMode;
import com.veltazo.cameraUtils.DisplayOrientation;
import com.veltazo.common.data.GlobalData;
import com.veltazo.model.Photo;
import com.veltazo.util.Coordinate;
import com.veltazo.util.DateFormatter;
import com.veltazo.util.GPSCoordinateConverter;
import com.veltazo.util.GPSLocker;
import com.veltazo.util.ImageUtil;
import com.veltazo.util.PrefsHintTracker;
import com.veltazo.util.Utils;
import com.veltazo.widget.CrossView;
import com.veltazo.widget.ExposureControllerView;
import com.veltazo.widget.HorizontalCompassGauge;
import com.veltazo.widget.LineView;
import com.veltazo.widget.PencilButton;
import com.veltazo.widget.ProjectDialog;
import com.veltazo.widget.VerticalCompassGauge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import app.databinding.CameraFragmentBinding;
import overlay.OverlayPrefs;

/**
 * Camera page (page 1 of CameraActivity's pager). Sensor, location and address callbacks update the
 * overlay text stamped on photos, and fillPhoto copies the same values into photo metadata. The
 * Camera1 preview runs on the layout's SurfaceView; the map (page 0) and the settings (page 2) are
 * separate fragments that reach this one through the pager adapter.
 */
public class CameraFragment extends CameraFragmentBase implements SensorEventListener, LocationListener,
        View.OnClickListener, Utils.AddressCallback, PencilButton.OnPencilStateListener, SurfaceHolder.Callback {

    public static final String ACTION_UPDATE_ADDRESS = "com.veltazo.ACTION_UPDATE_ADDRESS";
    /**
     * Milliseconds; address requests closer together than this are delayed in updateAddressView.
     */
    public static final int UPDATE_ADDRESS_FREQUENCY = 1000;
    public static final int CAMERA_POSITION_FRONT = 1;
    public static final int CAMERA_POSITION_BACK = 2;
    /**
     * Request code for the location settings screen, handled in onActivityResult.
     */
    public static final int TURN_GPS_ID_START = 1;
    private static final String TAG = "CameraFragment";
    /**
     * In dp; hideBarButtons scales it by density.
     */
    public static final Integer COMPASS_SIZE = 88;
    private static final String SP_LOCK_KEY = "IS_LOCKED_GPS";
    private static final float ALPHA = 0.25f;
    /**
     * In degrees; smaller bearing changes do not refresh the compass UI.
     */
    private static final int BEARING_RESIDUAL = 2;
    /**
     * Delay of the self-timer shutter started from the timer icon.
     */
    private static final long SELF_TIMER_MILLIS = 10000;

    /**
     * Static: shared by the sensor handlers and getParams, and kept across instances.
     */
    private static float floatBearing = 0;
    /**
     * Static; camera_mode values 0/1/2 map to COMPASS/BUILDING/STREET.
     */
    public static CameraMode mCameraMode = CameraMode.COMPASS;
    static int topDegree;
    /**
     * Static time of the last address request in ms; 0 means none yet.
     */
    static long lastAddressUpdating = 0;

    // Set by the injector (CameraViewModelBinder).
    SharedPreferences sharedPreferences;
    OverlayPrefs overlayPrefsStorage;
    PrefsHintTracker contactSupportManager;
    CameraFragmentBinding binding;

    private CameraScreenActions captureListener;
    private CountdownTimer countdownTimer;

    private Camera camera;
    private CameraSettings cameraSettings;
    private SurfaceHolder surfaceHolder;
    private byte[] pictureData;
    /**
     * The camera parameters the picture was taken with, for the photo's metadata.
     */
    private Camera.Parameters pictureParameters;
    private boolean processing;

    private ExposureControllerView touchView;

    private WindowManager windowManager;
    private String paramsCache;

    private DisplayOrientation shotOrientation;

    private long lastDate;
    private float lastAngle;

    private View buildingModeLandscapeContainer;
    private VerticalCompasTextView mBuildingModeLandscapeText;
    private TextView mBuildingModePortraitText;
    private VerticalTextView mBuildingModeLandscapeTextLine;
    private TextView mBuildingModePortraitTextLine;
    private VerticalCompassGauge mCompassGaugeLandscape;
    private HorizontalCompassGauge mCompassGaugePortrait;
    private View mCompassModeLandscapeBar;
    private TextView mCompassModeLandscapeBarTextLine;
    private View mCompassModePortraitBar;
    private TextView mCompassModePortraitBarTextLine;
    private View mBuildingModePortraitBar;
    private View mBuildingModeLandscapeBar;
    private SensorManager mSensorManager;
    private View finalView;
    private Bitmap viewBitmap;
    private Handler mSensorHandler;
    private int mHeightIcon;
    private int mWidthIcon;
    private OrientationEventListener mOrientationEventListener;
    private Sensor compassSensor;
    private String bearingText;
    private Drawable greenIconCamera;
    private Drawable greenDarkIconCamera;

    private LineView lineView;
    private String cityString;
    private long lastCompassUpdateTime;
    private float lastBearing;

    LocationManager locationManagerForAddress;
    private int mBearing;
    View mRootView;
    private CrossView crossView;
    private PencilButton setProjectBtn;
    private View llLabelsPortrait;
    TextView lblProjectPort;
    TextView lblDescriptionPort;
    TextView lblDatePort;
    TextView lblWatermarkPort;
    private View portraitLabels;
    private View landscapeLabels;
    TextView lblProjectLand;
    TextView lblDescriptionLand;
    TextView lblDateLand;
    TextView lblWatermarkLand;
    private String latLongString;
    private String altString;
    private String locationString;
    private String latToMetadata;
    private String lonToMetadata;
    /**
     * Small bars that carry the GPS line alone when the capture modes are hidden.
     */
    private View blankTopViewSmall;
    private View blankRightViewSmall;
    private int marginForResize;
    private View containerRoll;
    private Timer timer;
    private View levelRl;
    private ImageView changeCameraModePortrait;
    private ImageView changeCameraModeLandscape;
    private View barLeftBlink;
    private View barRightBlink;
    private ImageView openSettings;
    private ImageView openLocation;

    private ProgressBar takePhotoProgressBar;
    private ProgressBar albumProgressBar;
    ImageView openAlbumButton;
    private ImageButton takePhotoButton;
    DisplayMetrics dm;

    private AlertDialog gpsDialog;

    private boolean canTakePhoto = true;
    private DisplayOrientation mOrientation = DisplayOrientation.PORTRAIT_NORMAL;

    private float mDist = 0;
    private int viewPagerNum = 1;
    /**
     * Minimum distances for address updates, indexed by updating_distance_index: meters, and feet
     * for English units.
     */
    private int[] distance_metrics = new int[]{5, 10, 20, 50, 100};
    private int[] distance_english = new int[]{20, 50, 100, 200, 300};
    private long lastCaching = 0;


    private int progressValueCamera;
    private int maxExpCom;
    /**
     * −1 until the first setBrightness call sets it to maxExpCom.
     */
    private int progressSeekBarValue = -1;

    LocationManager lm;
    private Activity activity;
    private Context context;


    private Receiver mReceiver;

    private GPSLocker gpsLocker;

    /**
     * Keeps the GPS text line current: a new location redraws it, as do provider status AVAILABLE
     * and provider enabled.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            updateCoordinatesTextLine(gpsLocker.gpsIsLocked());
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (status == LocationProvider.AVAILABLE) {
                updateCoordinatesTextLine(false);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            updateCoordinatesTextLine(false);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };


    /**
     * Registered in updateAddressLocationUpdates; movement triggers an address lookup only in
     * street mode.
     */
    private LocationListener locationAddressListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (mCameraMode == CameraMode.STREET) {
                updateAddressView();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    public CameraFragmentBinding getBinding() {
        return binding;
    }

    /**
     * The pager adapter: the camera page reports mode changes, purchases and page switches to it.
     */
    public void setCaptureListener(CameraScreenActions listener) {
        this.captureListener = listener;
    }

    /**
     * mSensorManager is fetched here, before onResume registers the sensor.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Takes the views of fragment_vp_camera into the fields the overlay code works with.
     */
    public void inflateViewLabel(View pageView) {
        portraitLabels = binding.cameraLabelsPortrait;
        llLabelsPortrait = pageView.findViewById(R.id.ll_labels_portrait);
        lblDescriptionPort = binding.cameraDescriptionLabelPortrait;
        lblWatermarkPort = binding.cameraWatermarkLabelPortrait;
        lblProjectPort = binding.cameraProjectLabelPortrait;
        lblDatePort = binding.cameraDateLabelPortrait;

        landscapeLabels = binding.cameraLabelsLandscape;
        lblProjectLand = binding.cameraProjectLabelLandscape;
        lblDescriptionLand = binding.cameraDescriptionLabelLandscape;
        lblDateLand = binding.cameraDateLabelLandscape;
        lblWatermarkLand = binding.cameraWatermarkLabelLandscape;

        openAlbumButton = binding.albumThumb;
        takePhotoButton = binding.cameraShootButton;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (sharedPreferences == null) {
            sharedPreferences = getActivity().getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        }
        if (overlayPrefsStorage == null) {
            overlayPrefsStorage = OverlayPrefs.create(getActivity());
        }
        cameraSettings = new CameraSettings(sharedPreferences);
        gpsLocker = new GPSLocker(getContext());
        // Paired with unregisterReceiver in onDestroyView.
        registerReceiver();
        latLongString = "";
        altString = "";
        mHeightIcon = ImageUtil.convertPxInDp(getActivity(), getContext().getResources().getDimension(R.dimen.icon_size));
        mWidthIcon = ImageUtil.convertPxInDp(getActivity(), getContext().getResources().getDimension(R.dimen.icon_size));

        binding = CameraFragmentBinding.inflate(inflater, container, false);
        mRootView = binding.getRoot();
        inflateViewLabel(mRootView);
        initializeHeadBar(mRootView);
        initializeCameraPage(mRootView);

        // Ticks every second on the Timer thread; the label update is posted to the UI thread.
        // Cancelled in onDestroyView.
        timer = new Timer();
        timer.schedule(new DateLabelTask(DateFormatter.INSTANCE.createFormatter(getActivity()), overlayPrefsStorage, this), 0, 1000);
        setViewPagerTouchListener();
        showLastPhoto();
        updateAddressLocationUpdates();
        //checking if is first time app start
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The GPS check runs only once the started flag has been stored, so the very first launch
        // skips it.
        boolean previouslyStarted = prefs.getBoolean(getString(R.string.pref_previously_started), false);
        if (previouslyStarted) {
            startIsGpsEnabled();
        } else {
            prefs.edit().putBoolean(getString(R.string.pref_previously_started), true).apply();
        }

        return mRootView;
    }

    /**
     * Pencil states: 1 hides project and description but keeps the watermark, 2 and 3 show all
     * three from stored preferences, 4 offers the pack purchase.
     */
    @Override
    public void onStateChanged(int step) {

        if (step == 1) {

            lblProjectPort.setVisibility(View.INVISIBLE);
            lblDescriptionPort.setVisibility(View.INVISIBLE);
            lblWatermarkPort.setVisibility(View.VISIBLE);

            lblProjectLand.setVisibility(View.INVISIBLE);
            lblDescriptionLand.setVisibility(View.INVISIBLE);
            lblWatermarkLand.setVisibility(View.VISIBLE);
            lblWatermarkPort.setText(overlayPrefsStorage.getWatermark());
            lblWatermarkLand.setText(overlayPrefsStorage.getWatermark());

        }
        if (step == 2) {
            lblProjectPort.setText(sharedPreferences.getString("current_project", ""));
            lblDescriptionPort.setText(sharedPreferences.getString("current_project_description", ""));
            lblWatermarkPort.setText(overlayPrefsStorage.getWatermark());
            lblWatermarkLand.setText(overlayPrefsStorage.getWatermark());

            lblProjectLand.setText(sharedPreferences.getString("current_project", ""));
            lblDescriptionLand.setText(sharedPreferences.getString("current_project_description", ""));
            lblWatermarkLand.setText(overlayPrefsStorage.getWatermark());

            lblProjectPort.setVisibility(View.VISIBLE);
            lblDescriptionPort.setVisibility(View.VISIBLE);
            lblWatermarkPort.setVisibility(View.VISIBLE);

            lblProjectLand.setVisibility(View.VISIBLE);
            lblDescriptionLand.setVisibility(View.VISIBLE);
            lblWatermarkLand.setVisibility(View.VISIBLE);
        }
        if (step == 3) {
            lblProjectPort.setText(sharedPreferences.getString("current_project", ""));
            lblDescriptionPort.setText(sharedPreferences.getString("current_project_description", ""));
            lblWatermarkPort.setText(overlayPrefsStorage.getWatermark());
            lblWatermarkLand.setText(overlayPrefsStorage.getWatermark());

            lblProjectLand.setText(sharedPreferences.getString("current_project", ""));
            lblDescriptionLand.setText(sharedPreferences.getString("current_project_description", ""));
            lblWatermarkLand.setText(overlayPrefsStorage.getWatermark());

            lblProjectPort.setVisibility(View.VISIBLE);
            lblDescriptionPort.setVisibility(View.VISIBLE);
            lblWatermarkPort.setVisibility(View.VISIBLE);

            lblProjectLand.setVisibility(View.VISIBLE);
            lblDescriptionLand.setVisibility(View.VISIBLE);
            lblWatermarkLand.setVisibility(View.VISIBLE);
        }
        if (step == 4) {
            showPackDialog(getActivity().getString(R.string.dialog_pack_message));
        }
    }

    /**
     * The distance index must be 0–4 to match both arrays. English values are feet converted to
     * meters, so index 0 is 5 m or 20 ft. Updates come at most every 5 s. Both permissions are
     * required, or nothing is registered. This runs again on every return to page 1, re-requesting
     * with the same listener.
     */
    private void updateAddressLocationUpdates() {

        int index = sharedPreferences.getInt("updating_distance_index", 0);

        int updating_distance = sharedPreferences.getBoolean("btnUseMetricUnits", true) ?
                distance_metrics[index] :
                Utils.feetToMeters(distance_english[index]);

        locationManagerForAddress = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManagerForAddress.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, updating_distance, locationAddressListener);
            locationManagerForAddress.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, updating_distance, locationAddressListener);
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerReceiver() {
        mReceiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_ADDRESS);
        ContextCompat.registerReceiver(getActivity(), mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Called by the pager adapter when the camera page is selected.
     */
    public void onScreenShown() {
        viewPagerNum = 1;
        mBuildingModeLandscapeBar.setVisibility(View.VISIBLE);
        mBuildingModeLandscapeText.setVisibility(View.VISIBLE);
        mBuildingModePortraitText.setVisibility(View.VISIBLE);
        mBuildingModePortraitBar.setVisibility(View.VISIBLE);
        mCompassModeLandscapeBar.setVisibility(View.VISIBLE);
        updateModeVisibility();
        updateGpsVisibility();
        initializeRollView();
        if (!sharedPreferences.getBoolean("btnSwitchCameraMode", true)) {
            changeCameraModePortrait.setVisibility(View.GONE);
            changeCameraModeLandscape.setVisibility(View.GONE);
        }

        mCompassModePortraitBar.setVisibility(View.VISIBLE);
        lblDatePort.setVisibility(View.VISIBLE);
        lblDateLand.setVisibility(View.VISIBLE);
        lblWatermarkLand.setVisibility(View.VISIBLE);
        if (sharedPreferences.getBoolean("project_btn_turn", false)) {
            lblDescriptionLand.setVisibility(View.VISIBLE);
            lblProjectLand.setVisibility(View.VISIBLE);
            lblDescriptionPort.setVisibility(View.VISIBLE);
            lblProjectPort.setVisibility(View.VISIBLE);
            lblWatermarkPort.setVisibility(View.VISIBLE);
        }
        startPreview();
        restoreFlashMode();

        if (sharedPreferences.getInt("camera_mode", 0) == 0) {
            mCameraMode = CameraMode.COMPASS;
        } else
            mCameraMode = sharedPreferences.getInt("camera_mode", 0) == 1 ? CameraMode.BUILDING : CameraMode.STREET;


        switchCameraMode(mCameraMode);

        setLabelsColor();
        lblWatermarkPort.setText(overlayPrefsStorage.getWatermark());
        lblWatermarkLand.setText(overlayPrefsStorage.getWatermark());

        levelRl.setVisibility(View.VISIBLE);

        updateCoordinatesTextLine(gpsLocker.gpsIsLocked());
        updateAddressLocationUpdates();
        keyboardHide();

        // The flag is cleared only after both the resize and the new picture size succeed, so a
        // failure retries on the next visit.
        if (sharedPreferences.getBoolean("isCameraPicSizeNeedsUpdate", false)) {
            try {
                resizePreview();
                setPictureSize();
                sharedPreferences.edit().putBoolean("isCameraPicSizeNeedsUpdate", false).apply();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        updateVisibilityOfBlankViews();
        updateCameraDirectionButtonsVisibility();
    }

    /**
     * PORTRAIT_INVERTED leaves both buttons as they are.
     */
    private void updateCameraDirectionButtonsVisibility() {
        if (mOrientation == DisplayOrientation.PORTRAIT_NORMAL) {
            if (sharedPreferences.getBoolean("btnSwitchCameraMode", true)) {
                changeCameraModePortrait.setVisibility(View.VISIBLE);
                changeCameraModeLandscape.setVisibility(View.GONE);
            } else {
                changeCameraModePortrait.setVisibility(View.GONE);
                changeCameraModeLandscape.setVisibility(View.GONE);
            }
        } else if (mOrientation == DisplayOrientation.LANDSCAPE_NORMAL || mOrientation == DisplayOrientation.LANDSCAPE_INVERTED) {
            if (sharedPreferences.getBoolean("btnSwitchCameraMode", true)) {
                changeCameraModePortrait.setVisibility(View.GONE);
                changeCameraModeLandscape.setVisibility(View.VISIBLE);
            } else {
                changeCameraModePortrait.setVisibility(View.GONE);
                changeCameraModeLandscape.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The small bar carries the GPS line when capture modes are hidden.
     */
    private void updateVisibilityOfBlankViews() {
        if (mOrientation == DisplayOrientation.PORTRAIT_NORMAL) {
            blankRightViewSmall.setVisibility(View.GONE);
            if (!sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                if (sharedPreferences.getBoolean("btnShowGPS", true)) {
                    blankTopViewSmall.setVisibility(View.VISIBLE);
                } else {
                    blankTopViewSmall.setVisibility(View.GONE);
                }
            } else {
                blankTopViewSmall.setVisibility(View.GONE);
            }
        } else if (mOrientation == DisplayOrientation.LANDSCAPE_NORMAL || mOrientation == DisplayOrientation.LANDSCAPE_INVERTED) {
            blankTopViewSmall.setVisibility(View.GONE);
            if (!sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                if (sharedPreferences.getBoolean("btnShowGPS", true)) {
                    blankRightViewSmall.setVisibility(View.VISIBLE);
                } else {
                    blankRightViewSmall.setVisibility(View.GONE);
                }
            } else {
                blankRightViewSmall.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Computes the bottom margin that aligns the overlay with the camera preview. Picture
     * width/height (default 640/480 = 1.333) scales the screen width into the preview height. On a
     * 1080 × 1920 screen the preview is 1440 px, leaving marginForResize = 480. The layout's
     * resize-support view takes that height, and the overlay is constrained above it.
     */
    private void resizePreview() {
        // Sizes are stored as strings; non-numeric text throws NumberFormatException to the
        // caller.
        float aspectRatio = Integer.parseInt(sharedPreferences.getString("pictureSizeWidth", "640"))
                / (float) Integer.parseInt(sharedPreferences.getString("pictureSizeHeight", "480"));
        int previewHeight = (int) (dm.widthPixels * aspectRatio);
        marginForResize = dm.heightPixels - previewHeight;
        ViewGroup.LayoutParams resizeParams = binding.resizeSupportView.getLayoutParams();
        resizeParams.height = Math.max(marginForResize, 0);
        binding.resizeSupportView.setLayoutParams(resizeParams);

        mCompassGaugeLandscape.setMarginValue(marginForResize);

        SavePreferences("preview_height", previewHeight);
    }

    private void hideStampedPhoto() {

        stopPreview();

        mBuildingModeLandscapeBar.setVisibility(View.INVISIBLE);
        mBuildingModeLandscapeText.setVisibility(View.GONE);
        mBuildingModeLandscapeTextLine.setVisibility(View.GONE);
        mBuildingModePortraitText.setVisibility(View.GONE);
        mBuildingModePortraitBar.setVisibility(View.GONE);
        mBuildingModePortraitTextLine.setVisibility(View.GONE);
        mCompassModeLandscapeBar.setVisibility(View.GONE);
        mCompassGaugeLandscape.setVisibility(View.GONE);
        mCompassModeLandscapeBarTextLine.setVisibility(View.GONE);
        mCompassGaugePortrait.setVisibility(View.GONE);
        mCompassModePortraitBar.setVisibility(View.GONE);
        mCompassModePortraitBarTextLine.setVisibility(View.GONE);
        lblProjectLand.setVisibility(View.GONE);
        lblDateLand.setVisibility(View.GONE);
        lblDescriptionLand.setVisibility(View.GONE);
        lblWatermarkLand.setVisibility(View.GONE);
        lblDatePort.setVisibility(View.GONE);
        lblDescriptionPort.setVisibility(View.GONE);
        lblProjectPort.setVisibility(View.GONE);
        levelRl.setVisibility(View.GONE);

    }

    /**
     * Called by the settings page with the mode the user picked.
     */
    public void setCameraMode(CameraMode mode) {
        switchCameraMode(mode);
    }

    /**
     * Shows the bar for the mode in the current orientation and stores whether street mode is on
     * under cameraMode_STREET. In PORTRAIT_INVERTED only the hiding part runs.
     */
    private void switchCameraMode(CameraMode mode) {
        mCameraMode = mode;
        if (mode == CameraMode.BUILDING || mode == CameraMode.STREET) {
            mCompassModeLandscapeBar.setVisibility(View.GONE);
            mCompassModePortraitBar.setVisibility(View.GONE);
            if (mCameraMode == CameraMode.BUILDING) {
                mBuildingModeLandscapeText.setText(getDirectionFromDegrees(floatBearing, true, false));
                mBuildingModePortraitText.setText(getDirectionFromDegrees(floatBearing, true, false));
                if (sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                    // locationString is what fillPhoto stores as the photo address. It is emptied
                    // whenever capture modes are hidden.
                    locationString = "BLDG Facade: " + mBuildingModeLandscapeText.getText().toString();
                } else {
                    locationString = "";
                }
            }
            if (mOrientation == DisplayOrientation.PORTRAIT_NORMAL) {
                mBuildingModePortraitBar.setVisibility(View.VISIBLE);
                mBuildingModeLandscapeBar.setVisibility(View.GONE);
                mBuildingModePortraitText.setVisibility(View.VISIBLE);

            } else if (mOrientation == DisplayOrientation.LANDSCAPE_NORMAL || mOrientation == DisplayOrientation.LANDSCAPE_INVERTED) {
                mBuildingModeLandscapeBar.setVisibility(View.VISIBLE);
                mBuildingModePortraitBar.setVisibility(View.GONE);
                mBuildingModeLandscapeText.setVisibility(View.VISIBLE);

            }
            if (mCameraMode == CameraMode.STREET) {
                SavePreferences("cameraMode_STREET", true);
                updateAddressView();
            } else {
                SavePreferences("cameraMode_STREET", false);
            }
        } else if (mode == CameraMode.COMPASS) {
            SavePreferences("cameraMode_STREET", false);
            locationString = "";
            mBuildingModePortraitBar.setVisibility(View.GONE);
            mBuildingModeLandscapeBar.setVisibility(View.GONE);

            if (mOrientation == DisplayOrientation.PORTRAIT_NORMAL) {
                mCompassModePortraitBar.setVisibility(View.VISIBLE);
                mCompassModeLandscapeBar.setVisibility(View.GONE);
            } else if (mOrientation == DisplayOrientation.LANDSCAPE_NORMAL || mOrientation == DisplayOrientation.LANDSCAPE_INVERTED) {
                mCompassModeLandscapeBar.setVisibility(View.VISIBLE);
                mBuildingModeLandscapeText.setVisibility(View.VISIBLE);
                mCompassModePortraitBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All three overloads write MY_SHARED_PREF through context, so they need the fragment
     * attached.
     */
    private void SavePreferences(String key, Boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MY_SHARED_PREF",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void SavePreferences(String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MY_SHARED_PREF",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void SavePreferences(String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("MY_SHARED_PREF",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The overlay text colour (settings page) picks the label colour: white, green or black.
     */
    private void setLabelsColor() {
        setTextsColor(ContextCompat.getColor(getContext(), getTextColor()));
    }

    /**
     * Colour resource of the overlay labels, as chosen on the settings page.
     */
    public int getTextColor() {
        return overlayPrefsStorage.getTextColorRes();
    }

    private void initializeHeadBar(View pageView) {
        mBuildingModePortraitBar = binding.buildingModeBarPortrait;
        mBuildingModeLandscapeBar = binding.buildingModeBarLandscape;
        mBuildingModePortraitText = binding.buildingModeBarPortraitText;
        buildingModeLandscapeContainer = binding.buildingModeEmptyLandscape;
        mBuildingModeLandscapeText = binding.buildingModeBarLandscapeText;
        mBuildingModeLandscapeTextLine = binding.buildingModeBarLandscapeTextLine;
        mBuildingModePortraitTextLine = binding.buildingModeBarPortraitTextLine;
        mCompassModeLandscapeBarTextLine = binding.compassGaugeLandscapeText;
        mCompassModePortraitBarTextLine = binding.compassGaugePortraitTextLine;
        mCompassModePortraitBar = binding.compassModeBarPortrait;
        mCompassModeLandscapeBar = binding.compassModeBarLandscape;
        mCompassGaugeLandscape = binding.compassGaugeLandscape;
        mCompassGaugePortrait = binding.compassGaugePortrait;
    }

    /**
     * Sets up the overlay, the shutter and the buttons of the camera page.
     */
    private void initializeCameraPage(View pageView) {
        updateCoordinatesTextLine(gpsLocker.gpsIsLocked());
        setHeadBarClickListener();

        // dm is assigned here. resizePreview and hideBarButtons read it.
        dm = getResources().getDisplayMetrics();
        setLabelsColor();

        touchView = binding.touchView;
        touchView.showPortraitColor();

        levelRl = pageView.findViewById(R.id.level_view);

        blankTopViewSmall = binding.gpsBarPortrait;
        blankRightViewSmall = binding.gpsBarLandscape;

        lineView = binding.lineView;
        crossView = binding.crossView;
        containerRoll = binding.lineView;

        changeCameraModePortrait = binding.changeCameraModePortrait;
        changeCameraModePortrait.setOnClickListener(CameraFragment.this);
        changeCameraModeLandscape = binding.changeCameraModeLandscape;
        changeCameraModeLandscape.setOnClickListener(CameraFragment.this);

        barLeftBlink = binding.barLeftBlink;
        barRightBlink = binding.barRightBlink;

        openAlbumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AlbumActivity.class);
                getActivity().startActivity(intent);
            }
        });

        greenIconCamera = ContextCompat.getDrawable(getContext(), R.drawable.btn_circle_camera);
        takePhotoProgressBar = binding.progressBarButton;
        albumProgressBar = binding.progressBarAlbum;

        greenDarkIconCamera = ContextCompat.getDrawable(getContext(), R.drawable.btn_circle_camera_white);
        takePhotoButton.setImageDrawable(greenIconCamera);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShutterPressed();
            }
        });

        setProjectBtn = binding.setProjectButton;
        setProjectBtn.setOnPencilButtonClickListener(this);
        setProjectBtn.restoreState();

        Bitmap bitmap = ImageUtil.getThumbnail(getActivity(), R.drawable.ic_launcher, mWidthIcon, mHeightIcon);

        Bitmap roundedBitmap =
                ImageUtil.getRoundedCornerBitmap(bitmap, mWidthIcon, mHeightIcon, getActivity().getResources().getDimension(R.dimen.round));

        openAlbumButton.setImageBitmap(roundedBitmap);

        openSettings = binding.openSettings;
        openSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureListener.notifyScreenChanged(2);
            }
        });

        openLocation = binding.openLocation;
        openLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureListener.notifyScreenChanged(0);
            }
        });

        View.OnClickListener timerClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSelfTimer();
            }
        };
        binding.setTimerPortrait.setOnClickListener(timerClick);
        binding.setTimerLandscape.setOnClickListener(timerClick);

        surfaceHolder = binding.surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        initializeRollView();
        setBarTextLineBackground();
        resizePreview();
        updateVisibilityOfBlankViews();
        updateCameraDirectionButtonsVisibility();
        updateTimerVisibility();
        updateLayoutVisibility();
        updateCrosshairSize();
        updateRollTextSize();
        updateTextSizes();
        updateOverlayAlpha(overlayPrefsStorage.getBackgroundGradient());
    }

    /**
     * A tap at the top edge of the screen (portrait) or the right edge (landscape), where the
     * mode bar sits, cycles compass, building and street mode.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setViewPagerTouchListener() {
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (mCompassModePortraitBar.getVisibility() == View.VISIBLE
                            || mBuildingModePortraitBar.getVisibility() == View.VISIBLE) {
                        // A GONE bar reports height 0, so the visible bar supplies the height.
                        int portraitBarHeight = mCompassModePortraitBar.getHeight() == 0 ? mBuildingModePortraitBar.getHeight() : mCompassModePortraitBar.getHeight();
                        // getRawY is screen-relative, so a tap counts only if the bar sits at the
                        // top edge of the screen.
                        if (motionEvent.getRawY() < portraitBarHeight) {
                            if (mCameraMode == CameraMode.COMPASS) {
                                mCameraMode = CameraMode.BUILDING;
                                SavePreferences("camera_mode", 1);

                            } else if (mCameraMode == CameraMode.BUILDING) {
                                mCameraMode = CameraMode.STREET;
                                SavePreferences("camera_mode", 2);
                            } else {
                                mCameraMode = CameraMode.COMPASS;
                                SavePreferences("camera_mode", 0);
                            }
                            captureListener.showSettings();
                            switchCameraMode(mCameraMode);
                        }
                    }
                    if (mCompassModeLandscapeBar.getVisibility() == View.VISIBLE
                            || mBuildingModeLandscapeBar.getVisibility() == View.VISIBLE) {
                        int viewPagerWidth = mRootView.getWidth();
                        int landscapeBarWidth = mCompassModeLandscapeBar.getWidth() == 0 ? mBuildingModeLandscapeBar.getWidth() : mCompassModeLandscapeBar.getWidth();
                        // Likewise, getRawX assumes the landscape bar sits at the right edge of
                        // the screen.
                        if (motionEvent.getRawX() > (viewPagerWidth - landscapeBarWidth)) {
                            if (mCameraMode == CameraMode.COMPASS) {
                                mCameraMode = CameraMode.BUILDING;
                                SavePreferences("camera_mode", 1);
                            } else if (mCameraMode == CameraMode.BUILDING) {
                                mCameraMode = CameraMode.STREET;
                                SavePreferences("camera_mode", 2);
                            } else {
                                mCameraMode = CameraMode.COMPASS;
                                SavePreferences("camera_mode", 0);
                            }
                            captureListener.showSettings();
                            switchCameraMode(mCameraMode);
                        }
                    }

                }
                // Returning false lets the pager still handle swipes.
                return false;
            }
        });
    }

    private void setHeadBarClickListener() {

        mCompassModePortraitBar.setOnClickListener(this);
        mBuildingModePortraitBar.setOnClickListener(this);
        mCompassModeLandscapeBar.setOnClickListener(this);
        mBuildingModeLandscapeBar.setOnClickListener(this);
    }


    /**
     * The NPE guard covers sensor, location and timer calls that arrive before the view fields
     * are assigned.
     */
    private void updateCoordinatesTextLine(final boolean isLocked) {
        try {
            final String coordinates = getParams(isLocked);
            mBuildingModeLandscapeTextLine.setText(coordinates);
            mBuildingModePortraitTextLine.setText(coordinates);
            mCompassModeLandscapeBarTextLine.setText(coordinates);
            mCompassModePortraitBarTextLine.setText(coordinates);
        } catch (NullPointerException n) {
            Log.d(TAG, "updateCoordinatesTextLine: " + n.getMessage());
        }
    }

    /**
     * Shows the newest stored photo on the album button.
     */
    private void showLastPhoto() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Photo> results = com.veltazo.db.HelperFactory.getHelper().getPhotoDao()
                            .queryBuilder().orderBy("id", false).limit(1L).query();
                    if (results.size() == 1) {
                        showLastPhoto(results.get(0));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "showLastPhoto: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * LOCATION_MODE off means GPS is off. The dialog is not cancelable. Its result returns as
     * TURN_GPS_ID_START to onActivityResult, which checks again.
     */
    private boolean startIsGpsEnabled() {
        if (Utils.getLocationMode(getActivity()) == Settings.Secure.LOCATION_MODE_OFF) {
            AlertDialog.Builder gsBuilder = new AlertDialog.Builder(getActivity());
            gsBuilder.setTitle(getResources().getString(R.string.text_gps_status_off));
            gsBuilder.setMessage(getResources().getString(R.string.text_need_enable_gps));
            gsBuilder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            startActivityForResult(intent, TURN_GPS_ID_START);
                            dialog.dismiss();

                        }
                    }).create();
            gsBuilder.setCancelable(false);
            gpsDialog = gsBuilder.create();
            gpsDialog.show();
            return false;

        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();


        // camera_mode: 0 is compass, 1 building, and any other value street.
        if (sharedPreferences.getInt("camera_mode", 0) == 0) {
            mCameraMode = CameraMode.COMPASS;
        } else
            mCameraMode = sharedPreferences.getInt("camera_mode", 0) == 1 ? CameraMode.BUILDING : CameraMode.STREET;
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The rotation vector is preferred, and the deprecated TYPE_ORIENTATION sensor is the
        // fallback; onSensorChanged routes by type.
        compassSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (compassSensor == null) {
            compassSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
        // Sensor callbacks arrive on this background looper, which is why the bearing handlers
        // post view work with runOnUiThread. A new thread is started on each resume.
        HandlerThread sensorThread = new HandlerThread("sensor thread");
        sensorThread.start();
        mSensorHandler = new Handler(sensorThread.getLooper());
        if (compassSensor != null) {
            mSensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_UI,
                    mSensorHandler);
        }

        // The orientation listener is set up on the first resume only.
        if (mOrientationEventListener == null) {
            captureListener.applyCameraSettings(mOrientation);
            mOrientationEventListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(final int degrees) {
                    if (getActivity() == null || degrees == ORIENTATION_UNKNOWN) {
                        return;
                    }
                    if (checkAngle(degrees)) {
                        // With landscape locked, every accepted reading forces LANDSCAPE_NORMAL
                        // and re-runs changeRotation, even when the layout is already landscape.
                        if (sharedPreferences.getBoolean("btnLandscapeModeBlocked", false)) {
                            changeRotation(DisplayOrientation.LANDSCAPE_NORMAL, DisplayOrientation.LANDSCAPE_NORMAL);
                            mOrientation = DisplayOrientation.LANDSCAPE_NORMAL;
                            return;
                        }
                        DisplayOrientation lastOrientation = mOrientation;
                        // the degree ranges map to different orientations when the display is rotated by 90
                        if (getActivity().getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
                            // In a display rotated by 90 the bands shift a quarter turn: 315–44
                            // becomes landscape normal, and 46–134 becomes portrait normal.
                            if (degrees < 315 && degrees >= 45) {
                                if (degrees < 315 && degrees >= 225) {
                                    mOrientation = DisplayOrientation.PORTRAIT_INVERTED;
                                } else if (degrees < 225 && degrees >= 135) {
                                    mOrientation = DisplayOrientation.LANDSCAPE_INVERTED;
                                } else if (degrees < 135 && degrees > 45) {
                                    mOrientation = DisplayOrientation.PORTRAIT_NORMAL;
                                }
                            } else {
                                mOrientation = DisplayOrientation.LANDSCAPE_NORMAL;
                            }
                        } else if (degrees < 315 && degrees >= 45) {
                            if (degrees < 315 && degrees >= 225) {
                                mOrientation = DisplayOrientation.LANDSCAPE_NORMAL;
                            } else if (degrees < 225 && degrees >= 135) {
                                mOrientation = DisplayOrientation.PORTRAIT_INVERTED;
                            } else if (degrees < 135 && degrees > 45) {
                                mOrientation = DisplayOrientation.LANDSCAPE_INVERTED;
                            }
                        } else {
                            mOrientation = DisplayOrientation.PORTRAIT_NORMAL;
                        }

                        // changeRotation runs only on an actual change, so the layout is not
                        // rebuilt for every accepted reading.
                        if (lastOrientation != mOrientation) {
                            changeRotation(mOrientation, lastOrientation);
                        }
                    }
                }
            };

            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.enable();
            }
        }

        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 5, locationListener);
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 5, locationListener);

        }

        try {
            startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }

        context = getActivity();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
        this.context = context;
    }

    /**
     * Accepts an orientation reading only when it differs from the last accepted angle by more
     * than 1° and over 300 ms have passed since the last acceptance. The first qualifying call
     * only starts the clock, so the earliest acceptance is a later call. lastAngle moves only on
     * acceptance.
     */
    private boolean checkAngle(float angle) {
        if (Math.abs(lastAngle - angle) > 1) {
            long currentDate = System.currentTimeMillis();
            if (lastDate == 0) {
                lastDate = currentDate;
            }
            if (currentDate - lastDate > 300) {
                lastDate = currentDate;
                lastAngle = angle;
                return true;
            }
        }
        return false;

    }

    /**
     * Releases the timer, receiver and orientation listener created with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (gpsDialog != null) {
            gpsDialog.dismiss();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
            mOrientationEventListener = null;
        }
        timer.cancel();
        getActivity().unregisterReceiver(mReceiver);

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        lm.removeUpdates(locationListener);
        mSensorManager.unregisterListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManagerForAddress != null) {
            locationManagerForAddress.removeUpdates(locationAddressListener);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        showAlertDialog2();
    }

    // ---- Camera1 preview and capture on the page's SurfaceView ----

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (isResumed()) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }

    /**
     * Opens the camera chosen on the settings page (back or front) and starts its preview with
     * the stored picture size, flash and focus modes. Nothing happens when the device has no such
     * camera.
     */
    private void startPreview() {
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
            sharedPreferences.edit().putInt("camera_position_mode",
                    cameraSettings.isBackCamera() ? CAMERA_POSITION_BACK : CAMERA_POSITION_FRONT).apply();
            setPictureSize();
        }
        try {
            if (surfaceHolder != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "startPreview: " + e.getMessage());
        }
    }

    private void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Applies the stored picture size and the focus mode, and keeps the size for resizePreview.
     */
    private void setPictureSize() {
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
        sharedPreferences.edit()
                .putString("pictureSizeWidth", String.valueOf(size.width))
                .putString("pictureSizeHeight", String.valueOf(size.height))
                .apply();
    }

    /**
     * Re-applies the stored flash code (0 auto, 1 on, 2 off) to the open camera.
     */
    public void restoreFlashMode() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String flashMode = cameraSettings.chooseFlashMode(parameters, getActivity());
        if (!flashMode.isEmpty()) {
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Whether the open camera offers the flash code; the settings page asks before storing it.
     */
    public boolean isCameraSupported(int flashMode) {
        if (camera != null) {
            cameraSettings.chooseFlashMode(camera.getParameters(), getActivity());
        }
        return cameraSettings.isFlashModeSupported(flashMode);
    }

    /**
     * Reopens the camera after the picture size changed on the settings page, then tells the
     * listener.
     */
    public void openCamera(CameraEventListener listener) {
        stopPreview();
        startPreview();
        try {
            resizePreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onCameraEvent();
        }
    }

    /**
     * Switches between the back and the front camera.
     */
    private void switchCameraDirection() {
        cameraSettings.toggleCameraPosition();
        stopPreview();
        startPreview();
        restoreFlashMode();
    }

    private void stepZoom(int step) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            int zoom = Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + step));
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        }
    }

    /**
     * Reads the exposure compensation range; the seek position runs from 0 to twice its maximum.
     */
    private void getExposureCompensationCamera() {
        if (camera != null) {
            SavePreferences("max_exp_com", camera.getParameters().getMaxExposureCompensation());
        }
    }

    /**
     * index is a seek position from 0 to twice the maximum; its middle is compensation 0.
     */
    private void changeColorCamera(int index) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        int compensation = index - parameters.getMaxExposureCompensation();
        compensation = Math.max(parameters.getMinExposureCompensation(),
                Math.min(parameters.getMaxExposureCompensation(), compensation));
        parameters.setExposureCompensation(compensation);
        camera.setParameters(parameters);
    }

    /**
     * Captures the overlay of the visible mode bar as the stamp before the project dialog and the
     * async fill run. bearingText is read now, so fillPhoto uses the bearing shown at the shutter.
     */
    public void getPhotoInfo() {
        if (mCompassModePortraitBar.getVisibility() == View.VISIBLE
                || mBuildingModePortraitBar.getVisibility() == View.VISIBLE) {
            if (mCameraMode == CameraMode.COMPASS) {
                finalView = mCompassModePortraitBar;
            } else {
                finalView = mBuildingModePortraitBar;
            }
        } else {
            if (mCameraMode == CameraMode.COMPASS) {
                finalView = mCompassModeLandscapeBar;
            } else {
                finalView = mBuildingModeLandscapeBar;
            }

        }

        bearingText = mCompassModePortraitBarTextLine.getText().toString();
        viewBitmap = loadBitmapFromView(finalView);
        showProjectDialog();
        startPreview();
    }

    /**
     * A view that is not laid out yet gives a 1 × 1 bitmap.
     */
    private Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    public void showLastPhoto(final Photo photo) {
        if (activity instanceof CameraActivity && photo.getUrl() != null) {
            ((CameraActivity) activity).W(photo.getUrl().replaceAll("file://", ""), openAlbumButton);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void fillPhoto(final Photo photo) {
        // The stored bearing can be negative; a value of −10 becomes 350 here.
        topDegree = Math.round(GlobalData.getBearing());
        if (topDegree < 0) {
            topDegree += 360;
        }
        Utils.incrementTrialCounter(context);
        try {
            if (sharedPreferences.getBoolean("btnShowGPSWithIcon", true)) {
                // bearingText is the compass text line built by getParams, which starts with the
                // bearing. With icons the prefix is the glyph and a space (2 chars). Without icons
                // the prefix is "BRG: " (5 chars). Up to three characters after the prefix are
                // taken, then trailing non-digits are trimmed: "BRG: 7°N…" gives "7°N", then "7°",
                // then "7". A line that does not start with the bearing (btnBRG off) fails to
                // parse, and mBearing keeps its previous value.
                bearingText = bearingText.substring(2, 5);
            } else {
                bearingText = bearingText.substring(5, 8);
            }
            if (Character.isDigit(bearingText.charAt(2)) == false) {
                bearingText = bearingText.substring(0, 2);
            }
            if (Character.isDigit(bearingText.charAt(1)) == false) {
                bearingText = bearingText.substring(0, 1);
            }
            mBearing = Integer.parseInt(bearingText);

        } catch (Exception ex) {
            bearingText = "";
        }
        // finalView is set in getPhotoInfo. Without it no metadata is filled and the photo is not
        // saved.
        if (finalView != null) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... values) {
                    if ((shotOrientation == DisplayOrientation.LANDSCAPE_NORMAL) || (shotOrientation == DisplayOrientation.LANDSCAPE_INVERTED)) {
                        // The landscape bar is laid out vertically, so its bitmap is turned 270°.
                        viewBitmap = rotateBitmap(viewBitmap, 270);
                    }
                    return viewBitmap;
                }

                Bitmap rotateBitmap(Bitmap source, float angle) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(angle);
                    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                }

                @Override
                protected void onPostExecute(Bitmap viewBitmap) {
                    // With a lock, the text line is redrawn from the locked location. That also
                    // refreshes latToMetadata unless the 300 ms cache answers.
                    if (gpsLocker.gpsIsLocked()) {
                        updateCoordinatesTextLine(true);
                    }

                    if (!overlayPrefsStorage.getWatermark().isEmpty()) {
                        photo.setSign(overlayPrefsStorage.getWatermark());
                    }
                    // Orientation, coordinates (format 0), accuracy, altitude, bearing, address,
                    // exposure, flash, focal length and f-number.
                    cameraSettings.savePhotoMetadata(photo, pictureParameters,
                            mBearing, shotOrientation, latToMetadata, lonToMetadata, latLongString,
                            altString, locationString, cityString, 0, locationString);

                    savePhoto(photo, viewBitmap);
                }
            }.execute();

        } else {
            Log.d(TAG, "fillPhoto: no overlay view");
            disableProgressBar();
        }
        // Without trial or purchase, every photo resets the project labels, watermark, location
        // lock, coordinate format (index 0, "LAT/LON") and capture mode, so paid features last one
        // shot.
        if (!Utils.hasAccess(context)) {
            if (sharedPreferences.getBoolean("project_btn_turn", false)) {
                setProjectBtn.resetState();
                lblProjectPort.setVisibility(View.INVISIBLE);
                lblProjectPort.setText(getString(R.string.label__project_name));
                lblDescriptionPort.setVisibility(View.INVISIBLE);
                lblDescriptionPort.setText("description");
                lblWatermarkPort.setVisibility(View.VISIBLE);
                lblProjectLand.setVisibility(View.INVISIBLE);
                lblDescriptionLand.setVisibility(View.INVISIBLE);
                lblWatermarkLand.setVisibility(View.VISIBLE);
                sharedPreferences.edit().putBoolean("project_btn_turn", false).apply();
            }
            sharedPreferences.edit().putString("watermark", "").apply();
            overlayPrefsStorage.setWatermark("");
            lblWatermarkPort.setText(overlayPrefsStorage.getWatermark());
            lblWatermarkLand.setText(overlayPrefsStorage.getWatermark());
            captureListener.closeMenu();
            gpsLocker.setLockMode(false);
            setBarTextLineBackground();
            sharedPreferences.edit().putInt("coordinate_formates_index", 0).apply();
            sharedPreferences.edit().putString("coordinate_formates", "LAT/LON").apply();
            captureListener.hidePreviewScreen();
            captureListener.startRecording();
        }
    }

    /**
     * Writes the captured JPEG to the stamped and original paths (and the database), then draws
     * the overlay, project, date and watermark onto the stamped copy. Runs off the UI thread.
     */
    private void savePhoto(final Photo photo, final Bitmap overlay) {
        final byte[] data = pictureData;
        pictureData = null;
        final Context appContext = context.getApplicationContext();
        final boolean saveStamped = sharedPreferences.getBoolean("btnAutosaveStampedPhoto", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    photo.savePhotos(data, overlay, new Photo.PhotoTakenListener() {
                        @Override
                        public void onPhotoSaved(Bitmap bitmap, boolean isBitmapProcessed) {
                            if (isBitmapProcessed && saveStamped) {
                                stampPhoto(appContext, photo, bitmap);
                            }
                        }
                    });
                    showLastPhoto(photo);
                }
                disableProgressBar();
            }
        }).start();
    }

    private static void stampPhoto(Context context, Photo photo, Bitmap overlay) {
        Bitmap taken = BitmapFactory.decodeFile(photo.getUrl());
        if (taken == null) {
            return;
        }
        Bitmap stamped = taken.copy(Bitmap.Config.ARGB_8888, true);
        if (overlay != null) {
            stamped = photo.overlayView(stamped, overlay);
        }
        stamped = photo.overlayProjectNameAndDescription(stamped, context);
        stamped = photo.overlayDateAndWatermark(stamped, context);
        try (FileOutputStream out = new FileOutputStream(new File(photo.getUrl()))) {
            stamped.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.d(TAG, "stampPhoto: " + e.getMessage());
        }
    }

    /**
     * Green when the angle's magnitude is at most 1° past a multiple of 90: 0.4, 90.7 and −180.9
     * qualify, 89.5 does not.
     */
    public void redrawLineView(float angle) {
        if (lineView != null) {
            if (Math.abs(angle) % 90 < 1) {
                lineView.setBlue();
            } else {
                lineView.setRed();
            }
            lineView.animateToAngle(angle);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TURN_GPS_ID_START) {
            findLocation();
        }
    }

    /**
     * The level line follows the plumb-indicator setting.
     */
    private void initializeRollView() {
        if (sharedPreferences.getBoolean("plumbIndicator", true)) {
            if (containerRoll != null) {
                containerRoll.setVisibility(View.VISIBLE);

            }
        } else {
            if (containerRoll != null) {
                containerRoll.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Called when the plumb indicator is switched on the settings page.
     */
    public void setSensorsEnabled(boolean enabled) {
        containerRoll.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * With fewer than two pointers getX(1) throws. The previous spacing is returned, so handleZoom
     * sees no change.
     */
    private float getFingerSpacing(MotionEvent event) {
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            Log.d("error", "zoom");
        }
        return mDist;
    }

    private void handleZoom(MotionEvent event) {

        float newDist = getFingerSpacing(event);
        // Each spacing change steps zoom by one whatever its size; only the direction counts.
        if (newDist > mDist) {
            stepZoom(1);
        } else if (newDist < mDist) {
            stepZoom(-1);
        }
        mDist = newDist;
    }

    private void setBarTextLineBackground() {
        mBuildingModeLandscapeTextLine.setBackgroundColor(gpsLocker.gpsIsLocked() ? ContextCompat.getColor(getContext(), R.color.app_green_compass_text_line)
                : ContextCompat.getColor(getContext(), R.color.white_transparent));
        mBuildingModePortraitTextLine.setBackgroundColor(gpsLocker.gpsIsLocked() ? ContextCompat.getColor(getContext(), R.color.app_green_compass_text_line)
                : ContextCompat.getColor(getContext(), R.color.white_transparent));
        mCompassModeLandscapeBarTextLine.setBackgroundColor(gpsLocker.gpsIsLocked() ? ContextCompat.getColor(getContext(), R.color.app_green_compass_text_line)
                : ContextCompat.getColor(getContext(), R.color.white_transparent));
        mCompassModePortraitBarTextLine.setBackgroundColor(gpsLocker.gpsIsLocked() ? ContextCompat.getColor(getContext(), R.color.app_green_compass_text_line)
                : ContextCompat.getColor(getContext(), R.color.white_transparent));
    }

    private void setTextsColor(int color) {
        lblProjectPort.setTextColor(color);
        lblDescriptionPort.setTextColor(color);
        lblDatePort.setTextColor(color);
        lblWatermarkPort.setTextColor(color);
        lblProjectLand.setTextColor(color);
        lblDescriptionLand.setTextColor(color);
        lblDateLand.setTextColor(color);
        lblWatermarkLand.setTextColor(color);
    }

    /**
     * A single unmoved touch on the camera page focuses the camera.
     */
    public void focusOnTouch(MotionEvent event) {
        if (camera != null) {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                Log.d(TAG, "focusOnTouch: " + e.getMessage());
            }
        }
    }

    /**
     * A two-finger move zooms in or out.
     */
    public void handleTouch(MotionEvent event) {
        handleZoom(event);
    }

    public void updatePinchDistance(MotionEvent event) {
        mDist = getFingerSpacing(event);
    }

    /**
     * A tap that was neither a swipe nor a pinch shows the exposure bar. The seek position starts
     * at maxExpCom, the middle of a 0 to 2 × maxExpCom scale.
     */
    public void handleExposureTouch(MotionEvent event) {
        getExposureCompensationCamera();
        maxExpCom = sharedPreferences.getInt("max_exp_com", 0);

        if (progressValueCamera == -1) {
            changeColorCamera(maxExpCom / 2);
        } else {
            changeColorCamera(progressValueCamera);
        }
        if (progressSeekBarValue == -1) {
            progressSeekBarValue = maxExpCom;
            progressValueCamera = maxExpCom;
        }

        touchView.showAt(event, maxExpCom, progressSeekBarValue, mOrientation);
    }

    public void stepExposureUp(boolean isSwipe) {
        // Steps up until the position reaches 2 × maxExpCom; stepExposureDown stops at 0. Swipes
        // are ignored, and each step also moves camera compensation by one.
        if (progressSeekBarValue < maxExpCom * 2 && !isSwipe) {
            progressSeekBarValue++;

            if (progressSeekBarValue == -1) {
                touchView.setProgress(maxExpCom);
            } else {
                touchView.setProgress(progressSeekBarValue);
            }
            setProgressValueCameraMore();
            touchView.scheduleHide();
        }
    }

    public void stepExposureDown(boolean isSwipe) {
        if (progressSeekBarValue >= 1 && !isSwipe) {
            progressSeekBarValue--;
            if (progressSeekBarValue == -1) {
                touchView.setProgress(maxExpCom);
            } else {
                touchView.setProgress(progressSeekBarValue);
            }
            setProgressValueCameraLess();
            touchView.scheduleHide();
        }
    }

    public void setProgressValueCameraMore() {
        progressValueCamera++;
        changeColorCamera(progressValueCamera);
    }

    public void setProgressValueCameraLess() {
        progressValueCamera--;
        changeColorCamera(progressValueCamera);
    }

    /**
     * A focus gesture is pending (single touch) or released by a move. Focusing itself happens
     * on the tap.
     */
    public void onFocusChanged(boolean focus) {
    }

    /**
     * A pinch started (true) or ended (false). Zooming itself happens on the move.
     */
    public void onFlashChanged(boolean zoomMode) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.building_mode_bar_landscape || id == R.id.building_mode_bar_portrait) {
            // Taps switch modes only when capture modes are both switchable and shown.
            if (sharedPreferences.getBoolean("btnSwitchCaptureModes", true)
                    && sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                // On the building bar, stored mode 1 moves to street, or back to compass with
                // the pack dialog when unpaid. From street it returns to compass.
                if (sharedPreferences.getInt("camera_mode", 0) == 1) {
                    if (Utils.hasAccess(getActivity())) {
                        mCameraMode = CameraMode.STREET;
                        switchCameraMode(mCameraMode);
                        changeCameraMode(2);
                    } else {
                        mCameraMode = CameraMode.COMPASS;
                        switchCameraMode(mCameraMode);
                        changeCameraMode(0);
                        showPackDialog(getActivity().getString(R.string.dialog_pack_alert_for_street_mode));
                    }
                } else {
                    mCameraMode = CameraMode.COMPASS;
                    switchCameraMode(mCameraMode);
                    changeCameraMode(0);
                }
                captureListener.showSettings();
            }
        } else if (id == R.id.change_camera_mode_landscape || id == R.id.change_camera_mode_portrait) {
            switchCameraDirection();
            resizePreview();
        } else if (id == R.id.compass_mode_bar_landscape || id == R.id.compass_mode_bar_portrait) {
            if (sharedPreferences.getBoolean("btnSwitchCaptureModes", true)
                    && sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                mCameraMode = CameraMode.BUILDING;
                switchCameraMode(mCameraMode);
                changeCameraMode(1);
                captureListener.showSettings();
            }
        }
    }

    private void changeCameraMode(int mode) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("camera_mode", mode);
        editor.apply();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            getBearingFromVector(event.values);
        } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            getBearingFromOrientation(event);
        }
    }

    /**
     * values[0] is the azimuth in degrees and values[1] the pitch. Landscape orientations add or
     * subtract 90 for the quarter-turned device, and apply pitch on Google phones. The result is
     * wrapped into 0..360.
     */
    private void getBearingFromOrientation(SensorEvent event) {
        floatBearing = event.values[0];
        if (sharedPreferences.getInt("camera_position_mode", CAMERA_POSITION_BACK) == CAMERA_POSITION_FRONT) {
            floatBearing += 180;
        }
        float pitch = Math.round(event.values[1]);
        if (pitch < 0) {
            pitch = -pitch;
        }
        if (getActivity() == null) {
            return;
        }

        if (sharedPreferences.getBoolean("btnTrueNorth", true)) {
            floatBearing = Utils.magneticToTrueBearing(getActivity(), floatBearing);
        }
        boolean googlePhone = android.os.Build.MANUFACTURER.toLowerCase().contains("google");
        if (mOrientation == DisplayOrientation.LANDSCAPE_NORMAL) {
            floatBearing = floatBearing + 90;
            if (googlePhone) {
                floatBearing = floatBearing - pitch;
            }
            if (floatBearing > 360) {
                floatBearing = floatBearing - 360;
            }
        }
        if (mOrientation == DisplayOrientation.LANDSCAPE_INVERTED) {
            floatBearing = floatBearing - 90;
            if (googlePhone) {
                floatBearing = floatBearing + pitch;
            }
            if (floatBearing < 0) {
                floatBearing = floatBearing + 360;
            }
        }
        GlobalData.setBearing((int) floatBearing);
        long nowUpdateTime = SystemClock.elapsedRealtime();
        if (((nowUpdateTime - lastCompassUpdateTime) > 5) && (Math.abs(floatBearing - lastBearing) > BEARING_RESIDUAL)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCameraMode == CameraMode.BUILDING) {
                        mBuildingModeLandscapeText.setText(getDirectionFromDegrees(floatBearing, true, false));
                        mBuildingModePortraitText.setText(getDirectionFromDegrees(floatBearing, true, false));
                        if (sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                            locationString = "BLDG Facade: " + mBuildingModeLandscapeText.getText().toString();
                        } else {
                            locationString = "";
                        }
                    }
                    updateCoordinatesTextLine(false);
                    try {
                        mCompassGaugePortrait.postInvalidate();
                        mCompassGaugeLandscape.postInvalidate();
                    } catch (NullPointerException n) {
                        Log.d(TAG, "getBearingFromOrientation - run: " + n.getMessage());
                    }
                }
            });
            lastCompassUpdateTime = nowUpdateTime;
            lastBearing = floatBearing;
        }

    }

    private void getBearingFromVector(float[] vectors) {
        float[] R = new float[9];
        SensorManager.getRotationMatrixFromVector(R, vectors);

        int displayRotation = windowManager.getDefaultDisplay().getRotation();
        int x;
        int y;
        // The remap makes the azimuth follow the direction the back camera points with the device
        // held upright. ROTATION_0 uses X/Z, and the other rotations swap and negate axes to match
        // the display.
        switch (displayRotation) {
            case Surface.ROTATION_90:
                x = SensorManager.AXIS_Z;
                y = SensorManager.AXIS_MINUS_X;
                break;
            case Surface.ROTATION_180:
                x = SensorManager.AXIS_MINUS_X;
                y = SensorManager.AXIS_MINUS_Z;
                break;
            case Surface.ROTATION_270:
                x = SensorManager.AXIS_MINUS_Z;
                y = SensorManager.AXIS_X;
                break;
            default:
                x = SensorManager.AXIS_X;
                y = SensorManager.AXIS_Z;
                break;
        }

        float[] adjustedRotationMatrix = new float[9];
        SensorManager.remapCoordinateSystem(R, x, y, adjustedRotationMatrix);

        float[] orientation = new float[3];
        SensorManager.getOrientation(adjustedRotationMatrix, orientation);
        float bearing = (float) Math.toDegrees(orientation[0]);
        final float roll = (float) Math.toDegrees(orientation[2]);

        //front(selfie) camera
        if (sharedPreferences.getInt("camera_position_mode", CAMERA_POSITION_BACK)
                == CAMERA_POSITION_FRONT) {
            bearing = bearing + 180;
        }
        // The azimuth from getOrientation is in −180..180, plus 180 for the front camera. Adding
        // 360 and taking the remainder brings it into 0..360: −90 gives 270, and −170 + 180 gives
        // 10.
        floatBearing = (bearing + 360) % 360;

        if (getActivity() == null) {
            return;
        }
        //true north
        if (sharedPreferences.getBoolean("btnTrueNorth", true)) {
            floatBearing = Utils.magneticToTrueBearing(getActivity(), floatBearing);
        }

        // GlobalData gets every reading; only the UI refresh below is throttled.
        GlobalData.setBearing((int) floatBearing);

        long nowUpdateTime = SystemClock.elapsedRealtime();
        // The UI refreshes only after more than 5 ms and a move of over BEARING_RESIDUAL (2°).
        if (((nowUpdateTime - lastCompassUpdateTime) > 5) && (Math.abs(floatBearing - lastBearing) > BEARING_RESIDUAL)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCameraMode == CameraMode.BUILDING) {
                        if (mBuildingModeLandscapeText != null) {
                            mBuildingModeLandscapeText.setText(getDirectionFromDegrees(floatBearing, true, false));
                            mBuildingModePortraitText.setText(getDirectionFromDegrees(floatBearing, true, false));
                        }
                        if (sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                            locationString = "BLDG Facade: " + mBuildingModeLandscapeText.getText().toString();
                        } else {
                            locationString = "";
                        }
                    }
                    updateCoordinatesTextLine(false);
                    redrawLineView(roll);
                    mCompassGaugePortrait.postInvalidate();
                    mCompassGaugeLandscape.postInvalidate();

                }
            });
            lastCompassUpdateTime = nowUpdateTime;
            lastBearing = floatBearing;
        }
    }



    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    /**
     * The shutter is re-enabled only when GPS is now on; otherwise the dialog shows again.
     */
    private void findLocation() {
        if (startIsGpsEnabled()) {
            setLocate();
        }
    }

    private void setLocate() {
        takePhotoButton.setEnabled(true);
    }

    private String getParams(boolean isLock) {
        if (!isAdded()) {
            return "";
        }

        Location loc;
        String result = "";

        // Results are cached for 300 ms because every throttled bearing update redraws the text
        // lines. A cached answer also skips refreshing latToMetadata, lonToMetadata, latLongString
        // and altString, which fillPhoto parses later.
        long now = new Date().getTime();
        if (now < lastCaching + 300) {
            return paramsCache;
        }
        lastCaching = now;
        SharedPreferences prefs = getActivity().getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        if (prefs.getBoolean(SP_LOCK_KEY, false)) {
            loc = Utils.createPassiveLocation(getActivity());
        } else {
            loc = Utils.getLastKnownLocation(getActivity());
        }
        int formatesIndex = prefs.getInt("coordinate_formates_index", 0);
        // With no location the result stays empty, and the metadata strings keep the values from
        // the last successful call.
        if (loc != null) {
            Coordinate lonLat = GPSCoordinateConverter.convert(formatesIndex, loc.getLatitude(), loc.getLongitude());
            String lat = lonLat.latitude;
            String lon = lonLat.longitude;

            // Format index 0 is always used for metadata, so the metadata parse sees the same
            // format whatever display format the user picked.
            Coordinate latLonToMetadata = GPSCoordinateConverter.convert(0, loc.getLatitude(), loc.getLongitude());
            latToMetadata = latLonToMetadata.latitude;
            lonToMetadata = latLonToMetadata.longitude;

            String gpsBearing = (int) floatBearing + "\u00b0"
                    + GPSCoordinateConverter.getDirectionFromDegrees(getContext(), (int) floatBearing, false, true);
            gpsBearing = prefs.getBoolean("btnTrueNorth", true) ? gpsBearing + " (T) " : gpsBearing + " (M) ";

            String ewServerity;
            String accuracy;
            if (prefs.getBoolean("btnUseMetricUnits", true)) {
                ewServerity = ((int) loc.getAltitude()) + " m";
                accuracy = "\u00b1" + (int) loc.getAccuracy() + "m";
            } else {
                ewServerity = Utils.formatFeet((float) loc.getAltitude());
                accuracy = "\u00b1" + Utils.formatFeet(loc.getAccuracy());
            }
            // The trailing space separates accuracy from the altitude that may follow. The
            // accuracy parse's length-2 cut counts on it.
            accuracy = accuracy + " ";

            if (prefs.getBoolean("btnShowGPSWithIcon", true)) {
                gpsBearing = "\u2742 " + gpsBearing;
                lat = "\u25c9 " + lat;
                ewServerity = "\u25b2 " + ewServerity;
            } else {
                gpsBearing = "BRG: " + gpsBearing;
                lat = "POS: " + lat;
                ewServerity = "ALT: " + ewServerity;
            }
            if (!lon.equals("")) {
                lat = lat + ", " + lon + " ";
            }


            // Output order is bearing, then position with accuracy, then altitude, each behind its
            // own switch. latLongString and altString are filled even when hidden, so photo
            // metadata still gets them.
            if (prefs.getBoolean("btnBRG", true)) {
                result += gpsBearing;
            }
            if (prefs.getBoolean("btnLatLon", true)) {
                result = result + lat;
                result = result + accuracy;
            }
            latLongString = lat + accuracy;

            if (prefs.getBoolean("btnAltitude", true)) {
                result += ewServerity;
            }
            altString = ewServerity;
        }
        paramsCache = new String(result);

        return result;
    }

    /**
     * The transparent window background lets the layout's own shape show. The dialog is not
     * cancelable, so one of its buttons must be pressed. Buy opens the purchase on the settings
     * page.
     */
    public void showPackDialog(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_industry_pack, (ViewGroup) mRootView, false);
        builder.setView(dialogView);
        ((TextView) dialogView.findViewById(R.id.industry_pack_text)).setText(message);
        final androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureListener.stopRecording();
                alertDialog.dismiss();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Every path ends in onDescriptionLoaded(photo). Cancel still delivers the photo, only without
     * project and description.
     */
    public void showProjectDialog() {

        final Photo photo = new Photo(getActivity());
        photo.setDate(System.currentTimeMillis());
        // The orientation is frozen at shutter time, so rotating during the dialog or the async
        // fill does not change how the overlay is stamped.
        shotOrientation = mOrientation;
        if (!sharedPreferences.getBoolean("project_btn_turn", false)) {
            onDescriptionLoaded(photo);
        } else {
            // project_btn_red_turn reuses the labels on screen without asking.
            if (sharedPreferences.getBoolean("project_btn_red_turn", false)) {
                photo.setDescription(lblDescriptionPort.getText().toString());
                photo.setProjectName(lblProjectPort.getText().toString());
                photo.createUserComment();
                onDescriptionLoaded(photo);

            } else {
                final ProjectDialog projectDialog = new ProjectDialog(getActivity());
                projectDialog.setNegativeBtnName("Cancel");
                projectDialog.setPositiveBtnName("Ok");
                projectDialog.setPositiveListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        keyboardHide();
                        EditText projectText = (EditText) projectDialog.getProjectDialogView().findViewById(R.id.dialog_edit1);
                        EditText descriptionText = (EditText) projectDialog.getProjectDialogView().findViewById(R.id.dialog_edit2);
                        SavePreferences("current_project", projectText.getText().toString());
                        SavePreferences("current_project_description", descriptionText.getText().toString());
                        lblProjectPort.setText(projectText.getText().toString());
                        lblDescriptionPort.setText(descriptionText.getText().toString());
                        lblProjectLand.setText(projectText.getText().toString());
                        lblDescriptionLand.setText(descriptionText.getText().toString());
                        photo.setDescription(descriptionText.getText().toString());
                        // '/' becomes '_' only in the photo's project name; labels and preferences
                        // keep the typed text.
                        photo.setProjectName(projectText.getText().toString().replaceAll("/", "_"));
                        photo.createUserComment();
                        onDescriptionLoaded(photo);
                        dialogInterface.dismiss();
                    }
                });

                projectDialog.setNegativeListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        keyboardHide();
                        onDescriptionLoaded(photo);
                        dialogInterface.dismiss();
                    }
                });
                if (!overlayPrefsStorage.getWatermark().isEmpty()) {
                    photo.setSign(overlayPrefsStorage.getWatermark());
                }

                View view = LayoutInflater.from(getActivity()).inflate(R.layout.two_dialog_edit, null);
                EditText projectName = (EditText) view.findViewById(R.id.dialog_edit1);
                EditText projectDescription = (EditText) view.findViewById(R.id.dialog_edit2);
                projectName.setText(sharedPreferences.getString("current_project", ""));
                projectDescription.setText(sharedPreferences.getString("current_project_description", ""));
                projectDialog.setProjectDialogView(view);
                projectDialog.showDialog("Notes overlay", null);
            }
        }
    }

    private void onDescriptionLoaded(Photo photo) {
        fillPhoto(photo);
    }

    public void showAlertDialog() {
        float distance[] = new float[5];
        Location userLocation = Utils.getLastKnownLocation(getActivity());
        if (userLocation == null) {
            Toast.makeText(getActivity(), "Location not available", Toast.LENGTH_LONG).show();
        } else {
            Location lockedLocation = Utils.createPassiveLocation(getActivity());
            Location.distanceBetween(userLocation.getLatitude(),
                    userLocation.getLongitude(),
                    lockedLocation.getLatitude(),
                    lockedLocation.getLongitude(),
                    distance);
        }
        // A distance over 50 m cancels the shot and clears the spinner.
        if (distance[0] > 50) {
            Toast.makeText(getActivity(), "To far from fixed location.", Toast.LENGTH_LONG).show();
            disableProgressBar();
            return;
        }

        // With btnGPSAlert on, the user confirms shooting with a locked location. Cancel clears
        // the spinner started by takePhotoOnClick.
        if (sharedPreferences.getBoolean("btnGPSAlert", true)) {
            ProjectDialog projectDialog = new ProjectDialog(getActivity());
            projectDialog.setPositiveBtnName("Continue");
            projectDialog.setNegativeBtnName("Cancel");


            projectDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    updateCoordinatesTextLine(true);
                    takePhoto();
                }
            });
            projectDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    disableProgressBar();
                }
            });
            projectDialog.showDialog("GPS location alert", "Your GPS location is locked! Continue?");
        } else {
            updateCoordinatesTextLine(true);
            takePhoto();
        }

    }

    /**
     * Called from this fragment's onLocationChanged. It stays silent within 50 m of the locked
     * point.
     */
    public void showAlertDialog2() {
        //checking distance change from locked point
        float distance[] = new float[5];
        Location.distanceBetween(Utils.getLastKnownLocation(getActivity()).getLatitude(),
                Utils.getLastKnownLocation(getActivity()).getLongitude(),
                Utils.createPassiveLocation(getActivity()).getLatitude(),
                Utils.createPassiveLocation(getActivity()).getLongitude(),
                distance);
        if (distance[0] < 50) {
            return;
        }

        if (sharedPreferences.getBoolean("btnGPSAlert", true)) {
            ProjectDialog projectDialog = new ProjectDialog(getActivity());
            projectDialog.setPositiveBtnName("Ok");
            projectDialog.closeDialog();
            projectDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    updateCoordinatesTextLine(true);
                    takePhoto();
                }
            });

            projectDialog.showDialog("GPS location alert", "Your GPS location is locked! Continue?");
        } else {
            updateCoordinatesTextLine(true);
            takePhoto();
        }

    }

    /**
     * Views are updated on the UI thread. While locked, the first real address (not empty, not
     * "Address not found!") is locked and reused for later callbacks; until then each callback's
     * address is shown.
     */
    @Override
    public void onAddressResolved(final String address, final String city) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                    locationString = "Street Address: " + address;
                } else {
                    locationString = "";
                }
                if (mCameraMode == CameraMode.STREET) {
                    if (!gpsLocker.gpsIsLocked()) {
                        updateAddressAndCity(address, city);
                    } else {
                        if (gpsLocker.addressIsLocked()) {
                            updateAddressAndCity(gpsLocker.getLockedAddress(), gpsLocker.getLockedCity());
                        } else {
                            if (!address.equals("") && !address.equals("Address not found!")) {
                                gpsLocker.lockAddress(address, city);
                            }
                            updateAddressAndCity(address, city);
                        }
                    }
                }
            }
        });

    }

    private void updateAddressAndCity(String address, String cityString) {
        mBuildingModeLandscapeText.setText(address);
        mBuildingModePortraitText.setText(address);
        mBuildingModeLandscapeText.invalidate();
        mBuildingModePortraitText.invalidate();
        this.cityString = cityString;
    }

    /**
     * Requests less than UPDATE_ADDRESS_FREQUENCY (1 s) apart are delayed by 1.5 s instead of
     * dropped, and each request restamps lastAddressUpdating. The timestamp is static, so the
     * spacing holds across fragment instances.
     */
    public void updateAddressView() {
        if (!gpsLocker.gpsIsLocked() && mCameraMode == CameraMode.STREET) {
            mBuildingModeLandscapeText.setText("Checking street address ...");
            mBuildingModePortraitText.setText("Checking street address ...");
        }

        if (lastAddressUpdating != 0 &&
                (System.currentTimeMillis() - lastAddressUpdating) <= UPDATE_ADDRESS_FREQUENCY) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendRequestForUpdateAddress();
                    lastAddressUpdating = System.currentTimeMillis();
                }
            }, 1500);
        } else {
            sendRequestForUpdateAddress();
            lastAddressUpdating = System.currentTimeMillis();
        }

    }

    /**
     * Sends a request only in street mode and with a location, using the locked one when locked.
     */
    private void sendRequestForUpdateAddress() {
        if (activity == null) {
            return;
        }
        Location myLocation = null;
        if (!gpsLocker.gpsIsLocked()) {
            myLocation = Utils.getLastKnownLocation(activity);
        } else {
            myLocation = Utils.createPassiveLocation(activity);
        }
        if (myLocation != null && mCameraMode == CameraMode.STREET) {
            if (sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                locationString = "Checking street address ...";
            } else {
                locationString = "";
            }
            Utils.resolveAddressAsync(activity, myLocation.getLatitude(), myLocation.getLongitude(), this);
        }
    }

    /**
     * Takes the picture with the current flash preference. The JPEG comes back on the UI thread
     * and continues with the overlay capture and the project dialog. A closed camera ends the
     * shot.
     */
    public void takePhoto() {
        if (camera == null) {
            disableProgressBar();
            return;
        }
        restoreFlashMode();
        Camera.ShutterCallback shutter = sharedPreferences.getBoolean("play_shutter_sound_sp", true)
                ? new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        } : null;
        try {
            camera.takePicture(shutter, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    pictureData = data;
                    pictureParameters = camera.getParameters();
                    if (isAdded()) {
                        getPhotoInfo();
                    }
                }
            });
        } catch (RuntimeException e) {
            Log.d(TAG, "takePhoto: " + e.getMessage());
            disableProgressBar();
        }
    }

    /**
     * The shutter icon darkens for 100 ms as feedback. Taps within 1 s of an accepted one are
     * dropped. With a lock, the text line is redrawn from it and the user may have to confirm
     * first.
     */
    public void takePhotoOnClick() {
        enableProgressBar();
        takePhotoButton.setImageDrawable(greenDarkIconCamera);
        takePhotoButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                takePhotoButton.setImageDrawable(greenIconCamera);
            }
        }, 100);
        if (canTakePhoto) {
            canTakePhoto = false;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    canTakePhoto = true;
                }
            }, 1000);

            if (gpsLocker.gpsIsLocked()) {
                updateCoordinatesTextLine(true);
                showAlertDialog();
            } else {
                takePhoto();
            }
        }
    }

    /**
     * The shutter button and the volume key. A running self-timer is not interrupted.
     */
    public void onShutterPressed() {
        if (countdownTimer == null) {
            takePhotoOnClick();
        }
    }

    public boolean isProcessing() {
        return processing;
    }

    /**
     * The timer icon starts a countdown; when it ends, CountdownTimer takes the photo.
     */
    private void startSelfTimer() {
        if (countdownTimer != null || processing) {
            return;
        }
        countdownTimer = new CountdownTimer(SELF_TIMER_MILLIS, this);
        updateCountdown(SELF_TIMER_MILLIS / 1000);
        countdownTimer.start();
    }

    public void setCountdownTimer(CountdownTimer timer) {
        this.countdownTimer = timer;
    }

    /**
     * Shows the seconds left next to the timer icon of the current orientation.
     */
    public void updateCountdown(long seconds) {
        boolean portrait = mOrientation == DisplayOrientation.PORTRAIT_NORMAL
                || mOrientation == DisplayOrientation.PORTRAIT_INVERTED;
        binding.timerNumbersPortrait.setText(String.valueOf(seconds));
        binding.timerNumbersLandscape.setText(String.valueOf(seconds));
        binding.timerNumbersPortrait.setVisibility(portrait ? View.VISIBLE : View.GONE);
        binding.timerNumbersLandscape.setVisibility(portrait ? View.GONE : View.VISIBLE);
    }

    public void clearLabels() {
        binding.timerNumbersPortrait.setText("");
        binding.timerNumbersLandscape.setText("");
        binding.timerNumbersPortrait.setVisibility(View.GONE);
        binding.timerNumbersLandscape.setVisibility(View.GONE);
    }

    public void startPhotoCapture() {
        if (isAdded()) {
            takePhotoOnClick();
        }
    }

    /**
     * The self-timer setting shows or hides the timer icon of the current orientation.
     */
    public void updateTimerVisibility() {
        boolean enabled = sharedPreferences.getBoolean("SELF_TIMER_SP", true);
        boolean portrait = mOrientation == DisplayOrientation.PORTRAIT_NORMAL
                || mOrientation == DisplayOrientation.PORTRAIT_INVERTED;
        binding.setTimerPortrait.setVisibility(enabled && portrait ? View.VISIBLE : View.GONE);
        binding.setTimerLandscape.setVisibility(enabled && !portrait ? View.VISIBLE : View.GONE);
    }

    /**
     * Landscape lock switched on: the overlay turns to landscape at once.
     */
    public void setLandscapeOrientation() {
        DisplayOrientation lastOrientation = mOrientation;
        mOrientation = DisplayOrientation.LANDSCAPE_NORMAL;
        changeRotation(mOrientation, lastOrientation);
        updateTimerVisibility();
    }

    /**
     * Landscape lock switched off: the overlay returns to portrait until the sensor reports
     * otherwise.
     */
    public void setPortraitOrientation() {
        DisplayOrientation lastOrientation = mOrientation;
        mOrientation = DisplayOrientation.PORTRAIT_NORMAL;
        changeRotation(mOrientation, lastOrientation);
        updateTimerVisibility();
    }

    /**
     * Shows or hides the capture-mode gauges as the settings page chose.
     */
    public void updateModeVisibility() {
        if (sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
            buildingModeLandscapeContainer.setVisibility(View.VISIBLE);
            mCompassGaugeLandscape.setVisibility(View.VISIBLE);
            mCompassGaugePortrait.setVisibility(View.VISIBLE);
        } else {
            buildingModeLandscapeContainer.setVisibility(View.GONE);
            mCompassGaugeLandscape.setVisibility(View.GONE);
            mCompassGaugePortrait.setVisibility(View.GONE);
        }
        updateVisibilityOfBlankViews();
    }

    /**
     * Shows or hides the GPS text lines as the settings page chose.
     */
    public void updateGpsVisibility() {
        if (sharedPreferences.getBoolean("btnShowGPS", true)) {
            mBuildingModePortraitTextLine.setVisibility(View.VISIBLE);
            mCompassModePortraitBarTextLine.setVisibility(View.VISIBLE);
            mBuildingModeLandscapeTextLine.setVisibility(View.VISIBLE);
            mCompassModeLandscapeBarTextLine.setVisibility(View.VISIBLE);
        } else {
            mBuildingModePortraitTextLine.setVisibility(View.GONE);
            mCompassModePortraitBarTextLine.setVisibility(View.GONE);
            mBuildingModeLandscapeTextLine.setVisibility(View.GONE);
            mCompassModeLandscapeBarTextLine.setVisibility(View.GONE);
        }
        updateVisibilityOfBlankViews();
    }

    /**
     * Tilt and roll readouts follow the overlay's tilt/roll switch, in the current orientation.
     */
    public void updateLayoutVisibility() {
        boolean shown = overlayPrefsStorage.isTiltRollEnabled();
        boolean portrait = mOrientation == DisplayOrientation.PORTRAIT_NORMAL
                || mOrientation == DisplayOrientation.PORTRAIT_INVERTED;
        binding.motionPortraitGroup.setVisibility(shown && portrait ? View.VISIBLE : View.GONE);
        binding.motionLandscapeGroup.setVisibility(shown && !portrait ? View.VISIBLE : View.GONE);
    }

    /**
     * Crosshair size option (Small, Normal, Big) scales the crosshair.
     */
    public void updateCrosshairSize() {
        float scale = 0.75f + 0.25f * Math.max(overlayPrefsStorage.getCrosshairSizeIndex(), 0);
        crossView.setScaleX(scale);
        crossView.setScaleY(scale);
    }

    /**
     * Tilt/roll text size option (Small, Medium, Large).
     */
    public void updateRollTextSize() {
        float size = 12 + 2 * Math.max(overlayPrefsStorage.getTextRollSizeIndex(), 0);
        binding.rollPortraitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        binding.rollLandscapeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        binding.tiltPortraitText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        binding.tiltLandscapeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * The notes font size (points) applies to the project, description and watermark labels.
     */
    public void updateTextSizes() {
        float size = overlayPrefsStorage.getFontSize().getSize();
        TextView[] labels = {lblProjectPort, lblDescriptionPort, lblWatermarkPort,
                lblProjectLand, lblDescriptionLand, lblWatermarkLand};
        for (TextView label : labels) {
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Overlay background opacity in percent.
     */
    public void updateOverlayAlpha(int percent) {
        binding.gradientBackgroundPortrait.setAlpha(percent / 100f);
        binding.gradientBackgroundLandscape.setAlpha(percent / 100f);
    }

    public void updateLabelColors() {
        setLabelsColor();
    }

    public void updateLabelBackgrounds() {
        setBarTextLineBackground();
    }

    public void updateCameraSwitchVisibility() {
        updateCameraDirectionButtonsVisibility();
    }

    /**
     * GPS line settings changed: the cached text is dropped and rebuilt.
     */
    public void updateOverlayText() {
        lastCaching = 0;
        updateCoordinatesTextLine(gpsLocker.gpsIsLocked());
        lblWatermarkPort.setText(overlayPrefsStorage.getWatermark());
        lblWatermarkLand.setText(overlayPrefsStorage.getWatermark());
    }

    /**
     * The map page locked or released the position: the GPS line and the street address follow.
     */
    public void refreshStreetAddress() {
        lastCaching = 0;
        updateCoordinatesTextLine(gpsLocker.gpsIsLocked());
        if (mCameraMode == CameraMode.STREET) {
            updateAddressView();
        }
    }

    /**
     * COMPASS_SIZE is in dp. At density 3 the settings and location buttons give way to the blink
     * bars when the bottom margin is under 264 px. showBarButtons is what brings them back.
     */
    private void hideBarButtons() {
        float barButtonsWidth = COMPASS_SIZE * dm.density;
        if (marginForResize < barButtonsWidth) {
            barLeftBlink.setVisibility(View.VISIBLE);
            barRightBlink.setVisibility(View.VISIBLE);
            openLocation.setVisibility(View.GONE);
            openSettings.setVisibility(View.GONE);
        }
    }

    private void showBarButtons() {
        barLeftBlink.setVisibility(View.GONE);
        barRightBlink.setVisibility(View.GONE);
        openLocation.setVisibility(View.VISIBLE);
        openSettings.setVisibility(View.VISIBLE);
    }

    private void changeRotation(DisplayOrientation orientation, DisplayOrientation lastOrientation) {
        switch (orientation) {
            case PORTRAIT_NORMAL:
                captureListener.applyCameraSettings(mOrientation);
                touchView.showPortraitColor();
                if (sharedPreferences.getBoolean("btnSwitchCameraMode", true)) {
                    changeCameraModeLandscape.setVisibility(View.GONE);
                    changeCameraModePortrait.setVisibility(View.VISIBLE);
                } else {
                    changeCameraModeLandscape.setVisibility(View.GONE);
                    changeCameraModePortrait.setVisibility(View.GONE);
                }

                if (!sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                    if (sharedPreferences.getBoolean("btnShowGPS", true)) {
                        blankTopViewSmall.setVisibility(View.VISIBLE);
                    } else {
                        blankTopViewSmall.setVisibility(View.GONE);
                    }
                } else {
                    blankTopViewSmall.setVisibility(View.GONE);
                }
                blankRightViewSmall.setVisibility(View.GONE);

                portraitLabels.setVisibility(View.VISIBLE);
                landscapeLabels.setVisibility(View.GONE);

                // && binds tighter than ||. The else branch therefore runs only for building or
                // street mode on page 1; otherwise the compass layout is applied only when on page
                // 1.
                if (mCameraMode != CameraMode.BUILDING && mCameraMode != CameraMode.STREET || viewPagerNum != 1) {
                    if (viewPagerNum == 1) {
                        showBarButtons();
                        mCompassModeLandscapeBar.setVisibility(View.GONE);
                        mCompassModePortraitBar.setVisibility(View.VISIBLE);
                        mBuildingModeLandscapeBar.setVisibility(View.GONE);
                        mBuildingModePortraitBar.setVisibility(View.GONE);
                    }
                } else {
                    showBarButtons();
                    mBuildingModeLandscapeBar.setVisibility(View.GONE);
                    mBuildingModePortraitBar.setVisibility(View.VISIBLE);
                    mCompassModeLandscapeBar.setVisibility(View.GONE);
                    mCompassModePortraitBar.setVisibility(View.GONE);
                }
                updateLayoutVisibility();
                Log.d(TAG, "Orientation = 90");
                break;
            case LANDSCAPE_NORMAL:
                captureListener.applyCameraSettings(mOrientation);
                touchView.showLandscapeColor();


                blankTopViewSmall.setVisibility(View.GONE);

                if (!sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                    if (sharedPreferences.getBoolean("btnShowGPS", true)) {
                        blankRightViewSmall.setVisibility(View.VISIBLE);
                    } else {
                        blankRightViewSmall.setVisibility(View.GONE);
                    }
                } else {
                    blankRightViewSmall.setVisibility(View.GONE);
                }

                landscapeLabels.setVisibility(View.VISIBLE);
                portraitLabels.setVisibility(View.GONE);
                lblWatermarkLand.setText(overlayPrefsStorage.getWatermark());

                if (sharedPreferences.getBoolean("btnSwitchCameraMode", true)) {
                    changeCameraModeLandscape.setVisibility(View.VISIBLE);
                    changeCameraModePortrait.setVisibility(View.GONE);
                } else {
                    changeCameraModeLandscape.setVisibility(View.GONE);
                    changeCameraModePortrait.setVisibility(View.GONE);
                }

                if ((mCameraMode == CameraMode.BUILDING || mCameraMode == CameraMode.STREET) && viewPagerNum == 1) {
                    hideBarButtons();
                    mBuildingModeLandscapeBar.setVisibility(View.VISIBLE);
                    mBuildingModePortraitBar.setVisibility(View.GONE);
                    mCompassModeLandscapeBar.setVisibility(View.GONE);
                    mCompassModePortraitBar.setVisibility(View.GONE);
                } else {
                    if (viewPagerNum == 1) {
                        hideBarButtons();
                        mCompassModeLandscapeBar.setVisibility(View.VISIBLE);
                        mCompassModePortraitBar.setVisibility(View.GONE);
                        mBuildingModeLandscapeBar.setVisibility(View.GONE);
                        mBuildingModePortraitBar.setVisibility(View.GONE);
                    }
                }
                updateLayoutVisibility();
                Log.d(TAG, "Orientation = 0");
                break;
            // Portrait-inverted only toggles the switch-camera buttons. All other layout stays as
            // set for the previous orientation.
            case PORTRAIT_INVERTED:
                if (sharedPreferences.getBoolean("btnSwitchCameraMode", true)) {
                    changeCameraModeLandscape.setVisibility(View.VISIBLE);
                    changeCameraModePortrait.setVisibility(View.GONE);
                } else {
                    changeCameraModeLandscape.setVisibility(View.GONE);
                    changeCameraModePortrait.setVisibility(View.GONE);
                }
                Log.d(TAG, "Orientation = 270");
                break;
            case LANDSCAPE_INVERTED:

                blankTopViewSmall.setVisibility(View.GONE);

                touchView.showLandscapeColor();
                if (!sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                    if (sharedPreferences.getBoolean("btnShowGPS", true)) {
                        blankRightViewSmall.setVisibility(View.VISIBLE);
                    } else {
                        blankRightViewSmall.setVisibility(View.GONE);
                    }
                } else {
                    blankRightViewSmall.setVisibility(View.GONE);
                }
                landscapeLabels.setVisibility(View.VISIBLE);
                portraitLabels.setVisibility(View.GONE);
                lblWatermarkLand.setText(overlayPrefsStorage.getWatermark());

                if (sharedPreferences.getBoolean("btnSwitchCameraMode", true)) {
                    changeCameraModeLandscape.setVisibility(View.VISIBLE);
                    changeCameraModePortrait.setVisibility(View.GONE);
                } else {
                    changeCameraModeLandscape.setVisibility(View.GONE);
                    changeCameraModePortrait.setVisibility(View.GONE);
                }
                if ((mCameraMode == CameraMode.BUILDING || mCameraMode == CameraMode.STREET) && viewPagerNum == 1) {
                    hideBarButtons();
                    mBuildingModeLandscapeBar.setVisibility(View.VISIBLE);
                    mBuildingModePortraitBar.setVisibility(View.GONE);
                    mCompassModeLandscapeBar.setVisibility(View.GONE);
                    mCompassModePortraitBar.setVisibility(View.GONE);
                } else {
                    if (viewPagerNum == 1) {
                        hideBarButtons();
                        mCompassModeLandscapeBar.setVisibility(View.VISIBLE);
                        mCompassModePortraitBar.setVisibility(View.GONE);
                        mBuildingModeLandscapeBar.setVisibility(View.GONE);
                        mBuildingModePortraitBar.setVisibility(View.GONE);
                    }
                }
                updateLayoutVisibility();
                Log.d(TAG, "Orientation = 180");
                break;
            default:
                break;
        }
    }


    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_UPDATE_ADDRESS)) {
                updateAddressView();
            }
        }
    }

    /**
     * toggleSoftInput would open a closed keyboard, hence the visibility check first.
     */
    public void keyboardHide() {
        if (isKeyboardVisible(getActivity())) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }

    }

    /**
     * The keyboard counts as open when the visible frame ends more than 15% of the root height
     * above the bottom: root 1920 and frame bottom 1100 give 820 > 288. Any exception reads as
     * closed.
     */
    public static boolean isKeyboardVisible(Activity activity) {
        try {
            Rect r = new Rect();

            View contentView = activity.findViewById(android.R.id.content);
            contentView.getWindowVisibleDisplayFrame(r);

            int screenHeight = contentView.getRootView().getHeight();
            int heightDiff = screenHeight - r.bottom;

            return heightDiff > screenHeight * 0.15;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Picks one of eight 45° sectors and names the opposite direction: 10 gives "South", 40 "South
     * West", 200 "North". Sector edges start at 33.75 and step by 45, and [348.75, 33.75) wraps
     * through 0. Only that first test is open-ended, so negative values and values of 360 or more
     * all give the first sector. essence appends " Elevation".
     */
    public static String getDirectionFromDegrees(float degrees, boolean essence, boolean short_name) {
        StringBuilder result = new StringBuilder();
        if (short_name) {
            if (degrees >= 348.75 || degrees < 33.75) {
                result.append("S");
            }
            if (degrees >= 33.75 && degrees < 78.75) {
                result.append("SW");
            }
            if (degrees >= 78.75 && degrees < 123.75) {
                result.append("W");
            }
            if (degrees >= 123.75 && degrees < 168.75) {
                result.append("NW");
            }
            if (degrees >= 168.75 && degrees < 213.75) {
                result.append("N");
            }
            if (degrees >= 213.75 && degrees < 258.75) {
                result.append("NE");
            }
            if (degrees >= 258.75 && degrees < 303.75) {
                result.append("E");
            }
            if (degrees >= 303.75 && degrees < 348.75) {
                result.append("SE");
            }
        } else {
            if (degrees >= 348.75 || degrees < 33.75) {
                result.append("South");
            }
            if (degrees >= 33.75 && degrees < 78.75) {
                result.append("South West");
            }
            if (degrees >= 78.75 && degrees < 123.75) {
                result.append("West");
            }
            if (degrees >= 123.75 && degrees < 168.75) {
                result.append("North West");
            }
            if (degrees >= 168.75 && degrees < 213.75) {
                result.append("North");
            }
            if (degrees >= 213.75 && degrees < 258.75) {
                result.append("North East");
            }
            if (degrees >= 258.75 && degrees < 303.75) {
                result.append("East");
            }
            if (degrees >= 303.75 && degrees < 348.75) {
                result.append("South East");
            }

        }
        if (essence) {
            result.append(" Elevation");
        }
        return result.toString();
    }

    /**
     * Must run on the UI thread; disableProgressBar undoes it.
     */
    private void enableProgressBar() {
        processing = true;
        openAlbumButton.setClickable(false);
        takePhotoButton.setClickable(false);
        takePhotoProgressBar.setVisibility(View.VISIBLE);
        albumProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * May be called off the UI thread, so the views are changed there. Skipped once detached.
     */
    private void disableProgressBar() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processing = false;
                    openAlbumButton.setClickable(true);
                    takePhotoButton.setClickable(true);
                    takePhotoProgressBar.setVisibility(View.INVISIBLE);
                    albumProgressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }
}
