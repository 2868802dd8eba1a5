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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Rational;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialcamera.util.ManufacturerUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.veltazo.R;
import com.veltazo.activity.AlbumActivity;
import com.veltazo.architecture.PresenterInterface;
import com.veltazo.common.data.GlobalData;
import com.veltazo.coordinates.ModelCoordinates;
import com.veltazo.coordinates.PresenterCoordinates;
import com.veltazo.coordinates.ViewCoordinates;
import com.veltazo.model.Photo;
import com.veltazo.util.Coordinate;
import com.veltazo.util.GPSCoordinateConverter;
import com.veltazo.util.BearingFormatter;
import com.veltazo.util.GPSLocker;
import com.veltazo.util.DateFormatter;
import com.veltazo.util.ImageUtil;
import com.veltazo.util.PrefsHintTracker;
import com.veltazo.util.SettingsManager;
import com.veltazo.util.Utils;
import com.veltazo.widget.CrossView;
import com.veltazo.widget.ExposureControllerView;
import com.veltazo.widget.HorizontalCompassGauge;
import com.veltazo.widget.LineView;
import com.veltazo.widget.PencilButton;
import com.veltazo.widget.ProjectDialog;
import com.veltazo.widget.VerticalCompassGauge;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.databinding.CameraFragmentBinding;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import overlay.OverlayPrefs;

public class CameraFragment extends CameraFragmentBase implements SensorEventListener, OnMapReadyCallback, LocationListener,
        CameraView, ViewCoordinates, View.OnClickListener, InfiniteViewPager.CameraViewPagerListener, Utils.AddressCallback, Camera1Controller.OnPhotoSaved, PencilButton.OnPencilStateListener {

    /**
     * Broadcast action the inner Receiver listens for; each such broadcast leads to
     * updateAddressView, which starts or defers a street-address lookup.
     */
    public static final String ACTION_UPDATE_ADDRESS = "com.veltazo.ACTION_UPDATE_ADDRESS";
    /**
     * Debounce window in milliseconds for updateAddressView: a call within 1000 ms of the previous
     * request is not sent at once but deferred by 1500 ms.
     */
    public static final int UPDATE_ADDRESS_FREQUENCY = 1000;
    /**
     * Values stored under the "camera_position_mode" key. The front value turns the bearing by 180
     * degrees and makes fillPhoto pick photo orientation 2 or 4 instead of 1 or 3; the back value
     * is the default when the key is missing.
     */
    public static final int CAMERA_POSITION_FRONT = 1;
    public static final int CAMERA_POSITION_BACK = 2;
    /**
     * Request code for the system location-settings screen opened from the GPS-off dialog;
     * onActivityResult matches it and calls findLocation to check GPS again.
     */
    public static final int TURN_GPS_ID_START = 1;
    private static final String TAG = "CameraFragment";
    /**
     * Width in dp of the bar buttons; hideBarButtons multiplies it by the screen density, so at
     * density 3 the threshold is 264 px, and it compares that with the space left under the
     * preview.
     */
    public static final Integer COMPASS_SIZE = 88;
    /**
     * Key in MY_SHARED_PREF that getParams reads to choose the locked (passive) location over the
     * last known fix.
     */
    private static final String SP_LOCK_KEY = "IS_LOCKED_GPS";
    private static final float ALPHA = 0.25f;
    /**
     * Change in degrees the bearing must exceed before the bars are redrawn: a move from 100 to
     * 102 degrees is ignored, while 100 to 102.5 triggers a refresh.
     */
    private static final int BEARING_RESIDUAL = 2;

    /**
     * Last computed bearing in degrees, written on the sensor HandlerThread and read on the UI
     * thread by getParams, switchCameraMode and the bar updates. It is static, so a new instance
     * starts with the previous bearing.
     */
    private static float floatBearing = 0;
    /**
     * Time of the last back press that showed the "press once again" toast; onKeyBackPressed
     * finishes the activity when the next press comes within 2000 ms of it.
     */
    private static long backPressed;
    /**
     * Current capture mode, static and shared. It mirrors the "camera_mode" preference, where 0 is
     * COMPAS, 1 is BUILDING and any other value is STREET.
     */
    public static CameraMode mCameraMode = CameraMode.COMPAS;
    /**
     * Bearing at the moment fillPhoto runs, rounded and moved into the positive range.
     */
    static int topDegree;
    /**
     * Set by a touch on the map lock switch so its change listener reacts only to user taps. A
     * programmatic setChecked after a refused lock then finds it false and is ignored.
     */
    static Boolean switchIsTouched = false;
    /**
     * Time of the last street-address request sent by updateAddressView; 0 means none has been
     * sent yet, so the first call never waits.
     */
    static long lastAddressUpdating = 0;

    /**
     * Exposure slider overlay, assigned when the camera page is built in getView(1);
     * setBrightness, the thumb steps and changeRotation use it.
     */
    private ExposureControllerView touchView;
    private Camera1Controller presenterCamera;
    /**
     * The MY_SHARED_PREF file, opened in onCreateView and opened again in getView; the
     * SavePreferences helpers and getParams use the same file under the same name.
     */
    SharedPreferences sharedPreferences;

    private WindowManager windowManager;
    /**
     * Last result of getParams(boolean), returned unchanged for calls made within 300 ms of the
     * last rebuild.
     */
    private String paramsCache;

    /**
     * Orientation captured when showProjectDialog starts a shot; fillPhoto uses it, so a rotation
     * while the photo is processed does not change the photo's recorded orientation or the overlay
     * rotation.
     */
    private DisplayOrientation shotOrientation;

    /**
     * Time and angle of the last orientation reading that checkAngle accepted; both start at 0.
     */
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
    /**
     * Snapshot of the visible mode bar taken in getPhotoInfo. fillPhoto rotates it for landscape
     * shots and passes it to photoFilled as the overlay image.
     */
    private Bitmap viewBitmap;
    /**
     * Handler on a HandlerThread created on every resume. Sensor callbacks run on it, off the UI
     * thread, and onPause quits its looper.
     */
    private Handler mSensorHandler;
    private int mHeightIcon;
    private int mWidthIcon;
    private OrientationEventListener mOrientationEventListener;
    private Sensor compassSensor;
    /**
     * Text of the portrait compass text line, copied in getPhotoInfo; fillPhoto cuts it down to
     * the bearing digits.
     */
    private String bearingText;
    private Drawable whiteIconMyLocation;
    private Drawable greenIconMyLocation;
    private Drawable greenIconCamera;
    private Drawable greenDarkIconCamera;

    private SettingsManager sm;
    private LineView lineView;
    /**
     * City from the last resolved or locked address; fillPhoto stores it on the photo.
     */
    private String cityString;
    /**
     * Elapsed time and bearing of the last bar refresh, used by both bearing paths to throttle UI
     * updates.
     */
    private long lastCompassUpdateTime;
    private float lastBearing;

    private com.veltazo.cameraUtils.InfiniteViewPager mViewPager;
    /**
     * Coordinate line of the map page. Its tag holds the LatLng of the map centre, set each time
     * the map camera stops, and the lock switch locks that tag's position.
     */
    private TextView mapCoordinatesTextLine;
    LocationManager locationManagerForAddress;
    /**
     * Bearing parsed from bearingText in fillPhoto. When a parse fails it keeps the value from the
     * previous shot.
     */
    private int mBearing;
    View mRootView;
    private View pageView;
    private TextView standardBtn;
    private TextView hybridBtn;
    private TextView satelliteBtn;
    private ImageButton myLocationBtn;
    private GoogleMap googleMap;
    private SwitchCompat mapSwitch;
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
    private View blankTopView;
    private View blankTopViewSmall;
    /**
     * Latitude and longitude text plus accuracy, built by getParams (for example "POS: <lat>,
     * <lon> ±5m "); fillPhoto parses the accuracy out of it.
     */
    private String latLongString;
    /**
     * Altitude text built by getParams, such as "ALT: 12 m"; fillPhoto parses the number out of
     * it.
     */
    private String altString;
    /**
     * Facade or street-address text for the current mode, or empty; fillPhoto captures it as the
     * photo's address at the moment of the shot.
     */
    private String locationString;
    /**
     * Decimal coordinate strings from GPSCoordinateConverter format 0; fillPhoto parses them with
     * Double.parseDouble and falls back to 0.0 when they are missing or malformed.
     */
    private String latToMetadata;
    private String lonToMetadata;
    private View blankRightView;
    private View blankRightViewSmall;
    /**
     * Screen height minus preview height in pixels, computed in resizePreview. It is negative when
     * the preview is taller than the screen, and several layouts use it as a bottom margin.
     */
    private int marginForResize;
    /**
     * Roll container created in code in getView(1); the layout-param helpers realign it to the
     * right-hand spacer views.
     */
    private FrameLayout containerRoll;
    /**
     * Runs the date label task every second; onDestroyView cancels it.
     */
    private Timer timer;
    private View levelRl;
    private ImageView changeCameraModePortrait;
    private ImageView changeCameraModeLandscape;
    private View lblLandRight;
    private View lblLandLeft;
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

    private boolean isMyLocationEnabled = false;
    /**
     * Shutter debounce flag: takePhotoOnClick clears it for 1000 ms after each accepted press, and
     * presses in that window are dropped.
     */
    private boolean canTakePhoto = true;
    /**
     * Current overlay orientation, changed by the orientation listener and by the landscape lock
     * setters; it decides which bars, labels and icons show.
     */
    private DisplayOrientation mOrientation = DisplayOrientation.PORTRAIT_NORMAL;

    /**
     * Finger spacing in pixels from the previous pinch event; handleZoom compares each new spacing
     * with it.
     */
    private float mDist = 0;
    /**
     * Pager page last selected: 0 map, 1 camera, 2 settings. changeRotation lays out bars only
     * when it is 1.
     */
    private int viewPagerNum = 1;
    /**
     * Address-update distances, indexed by "updating_distance_index". Metric values are metres;
     * imperial values are feet converted to metres, so index 2 gives 20 m or 100 ft.
     */
    private int[] distance_metrics = new int[]{5, 10, 20, 50, 100};
    private int[] distance_english = new int[]{20, 50, 100, 200, 300};
    /**
     * Time of the last getParams rebuild; setting it to 0 forces the next call to rebuild instead
     * of returning paramsCache.
     */
    private long lastCaching = 0;


    /**
     * Exposure compensation step currently sent to the camera; the thumb steps move it by one
     * each.
     */
    private int progressValueCamera;
    private int maxExpCom;
    /**
     * Slider position in the range 0 to 2 × maxExpCom. -1 means unset, and setBrightness then
     * seeds it with maxExpCom, the middle of that range.
     */
    private int progressSeekBarValue = -1;

    LocationManager lm;
    private Activity activity;
    private Context context;


    /**
     * Address broadcast receiver, registered in onCreateView and unregistered in onDestroyView.
     */
    private Receiver mReceiver;

    /**
     * Location lock state. It is recreated in updateLabelBackgrounds and refreshStreetAddress so
     * that a lock stored from the map page is read again.
     */
    private GPSLocker gpsLocker;
    /**
     * Accelerometer and magnetic model created on each resume; onPause unregisters its listeners.
     */
    private ModelCoordinates coordinatesModel;

    // Set by the injector (CameraViewModelBinder); binding is read by DateLabelTask.
    OverlayPrefs overlayPrefsStorage;
    /**
     * Injected tracker that decides when onPhotoSaved offers the contact-support dialog.
     */
    PrefsHintTracker contactSupportManager;
    /**
     * View binding of the camera layout, inflated in onCreateView; its root is mRootView and the
     * camera page.
     */
    CameraFragmentBinding binding;
    /**
     * The pager adapter: the camera page reports mode changes, purchases and page switches to it.
     */
    private CameraScreenActions captureListener;
    /**
     * Running self-timer, or null. startSelfTimer and onShutterPressed test it, and
     * setCountdownTimer replaces it.
     */
    private CountdownTimer countdownTimer;
    /**
     * The page-selected handling of the camera page, run by onScreenShown.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Delay of the self-timer shutter started from the timer icon.
     */
    private static final long SELF_TIMER_MILLIS = 10000;

    /**
     * Keeps the GPS text line current, registered in onResume with a 10 s and 5 m minimum between
     * updates. A new fix uses the stored lock state; a provider becoming available or enabled
     * redraws the line as unlocked.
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
     * Triggers street-address lookups when the position moves, registered by
     * updateAddressLocationUpdates. Fixes received in other modes are ignored.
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

    /**
     * Click handler for the map page. Each map-type button first resets all three buttons, then
     * highlights itself with the left, middle or right shape of the segmented bar and sets the map
     * type; the location button toggles my-location.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.map_standard_btn:
                    resetSelectedButton();
                    v.setBackgroundResource(R.drawable.green_shape_left_rounded_coners);
                    ((TextView) v).setTextColor(getResources().getColor(R.color.black));
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case R.id.map_hybrid_btn:
                    resetSelectedButton();
                    v.setBackgroundResource(R.drawable.green_shape_not_rounded_coners);
                    ((TextView) v).setTextColor(getResources().getColor(R.color.black));
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                case R.id.map_satellite_btn:
                    resetSelectedButton();
                    v.setBackgroundResource(R.drawable.green_shape_right_rounded_coners);
                    ((TextView) v).setTextColor(getResources().getColor(R.color.black));
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case R.id.map_myLocation_btn:
                    buttonClick();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only a Camera1Controller is taken; any other presenter is ignored and presenterCamera keeps
     * its previous value.
     */
    @Override
    public void applyPresenter(PresenterInterface presenter) {
        if (presenter instanceof Camera1Controller) {
            this.presenterCamera = (Camera1Controller) presenter;
        }
    }


    /**
     * The sensor manager is obtained here, and onResume and onPause use it, so they rely on this
     * step having run first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Looks up the portrait and landscape label views of the given page. The landscape right-hand
     * label block is a detached view that is not in the layout.
     */
    public void inflateViewLabel(View pageView) {
        portraitLabels = pageView.findViewById(R.id.camera_labels_portrait);
        llLabelsPortrait = pageView.findViewById(R.id.ll_labels_portrait);
        lblDescriptionPort = (TextView) pageView.findViewById(R.id.camera_description_label_portrait);
        lblWatermarkPort = (TextView) pageView.findViewById(R.id.camera_watermark_label_portrait);
        lblProjectPort = (TextView) pageView.findViewById(R.id.camera_project_label_portrait);
        lblDatePort = (TextView) pageView.findViewById(R.id.camera_date_label_portrait);

        landscapeLabels = pageView.findViewById(R.id.camera_labels_landscape);
        lblLandRight = detachedView();
        lblProjectLand = (TextView) pageView.findViewById(R.id.camera_project_label_landscape);
        lblDescriptionLand = (TextView) pageView.findViewById(R.id.camera_description_label_landscape);
        lblDateLand = (TextView) pageView.findViewById(R.id.camera_date_label_landscape);
        lblWatermarkLand = (TextView) pageView.findViewById(R.id.camera_watermark_label_landscape);

        openAlbumButton = (ImageView) pageView.findViewById(R.id.album_thumb);
        takePhotoButton = (ImageButton) pageView.findViewById(R.id.camera_shoot_btn);
    }

    /**
     * Builds the camera page and wires the controller. The order matters: preferences, overlay
     * settings and gpsLocker must exist before getView(1) and the label updates read them, and
     * presenterCamera must be set before applyView and setSurfaceHolder are called on it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sharedPreferences = getActivity().getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        // The injector may already have set the overlay settings; otherwise they are created here
        // from the activity.
        if (overlayPrefsStorage == null) {
            overlayPrefsStorage = OverlayPrefs.create(getActivity());
        }
        gpsLocker = new GPSLocker(getContext());
        // Paired with the unregisterReceiver call in onDestroyView, so each created view registers
        // exactly one receiver.
        registerReceiver();
        // These start empty, so a photo filled before the first getParams run fails its number
        // parsing inside fillPhoto's catch instead of dereferencing null.
        latLongString = "";
        altString = "";
        // Icon size converted once; getView(1) uses it for the album placeholder thumbnail.
        mHeightIcon = ImageUtil.convertPxInDp(getActivity(), getContext().getResources().getDimension(R.dimen.icon_size));
        mWidthIcon = ImageUtil.convertPxInDp(getActivity(), getContext().getResources().getDimension(R.dimen.icon_size));

        binding = CameraFragmentBinding.inflate(inflater, container, false);
        mRootView = binding.getRoot();
        pageView = mRootView;
        inflateViewLabel(pageView);
        initializeHeadBar(pageView);

        // The pager belongs to the activity and may be null; onKeyBackPressed handles that case by
        // finishing.
        mViewPager = getActivity().findViewById(R.id.camera_view_pager);
        // Builds the camera page on mRootView: finds its views, sizes labels and sets listeners.
        // The adapter created here is not installed as the pager's adapter.
        new NumbersAdapter(getActivity()).getView(1);
        // Only builds the page-selected handler; onScreenShown runs its camera-page branch later.
        setViewPagerPageChangeListener();
        timer = new Timer();
        TimerTask oldDateTask = new TimerTask() {

            @Override
            public void run() {
                String timeDataText;
                SimpleDateFormat df24 = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", Locale.ENGLISH);
                SimpleDateFormat df12 = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH);

                if (sharedPreferences.getBoolean("btnTimeFormat", true)) {
                    timeDataText = df24.format(System.currentTimeMillis()).replaceAll("\\.", "");
                } else {
                    timeDataText = df12.format(System.currentTimeMillis()).replaceAll("\\.", "");
                }
                final String finalTimeDataText = timeDataText;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (sharedPreferences.getBoolean("btnDate", true)) {
                                lblDateLand.setText(finalTimeDataText);
                                lblDatePort.setText(finalTimeDataText);
                            } else {
                                lblDateLand.setText("");
                                lblDatePort.setText("");
                            }
                        } catch (NullPointerException n) {
                            Log.d(TAG, "TimerTask - run: " + n.getMessage());
                        }


                    }
                });
            }
        };
        // The date label refreshes every 1000 ms, starting at once, until onDestroyView cancels
        // the timer.
        timer.schedule(new DateLabelTask(DateFormatter.INSTANCE.createFormatter(getActivity()), overlayPrefsStorage, this), 0, 1000);
        // Registers this fragment as the controller's saved-photo listener, so onPhotoSaved can
        // clear the spinner.
        Camera1Controller.setListener(this);
        applyPresenter(new Camera1Controller(getActivity(), sharedPreferences));
        presenterCamera.applyView(this);
        presenterCamera.setSurfaceHolder(binding.surfaceView.getHolder());
        // Both timer icons start the same countdown; updateTimerVisibility then shows the one that
        // matches the orientation.
        binding.setTimerPortrait.setOnClickListener(view -> startSelfTimer());
        binding.setTimerLandscape.setOnClickListener(view -> startSelfTimer());
        // Applies the stored overlay settings (timer, tilt and roll, crosshair, text sizes,
        // background opacity) to the new view.
        updateTimerVisibility();
        updateLayoutVisibility();
        updateCrosshairSize();
        updateRollTextSize();
        updateTextSizes();
        updateOverlayAlpha(overlayPrefsStorage.getBackgroundGradient());
        setViewPagerTouchListener();
        // Schedules the delayed swap of the platform camera fragment, 2 s from now.
        removeCameraFragment();
        // Uses the context cached in onAttach for the permission check.
        updateAddressLocationUpdates();
        //checking if is first time app start
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean previouslyStarted = prefs.getBoolean(getString(R.string.pref_previously_started), false);
        // From the second start on, the GPS-off dialog may appear; the first start only records
        // that it has happened.
        if (previouslyStarted) {
            startIsGpsEnabled();
        } else {
            prefs.edit().putBoolean("PreviouslyStarted", true).apply();
        }

        return mRootView;
    }

    /**
     * May arrive off the UI thread, so both the spinner reset and the support dialog are posted to
     * the UI thread; when the fragment is detached the dialog is skipped.
     */
    @Override
    public void onPhotoSaved() {
        disableProgressBar();
        // The injected tracker offers the contact-support dialog on every fifth saved photo.
        final Activity host = getActivity();
        if (host != null) {
            host.runOnUiThread(() -> contactSupportManager.trackAndMaybeShow("support_dialog_photo_count", "support_dialog_dont_show", host));
        }
    }

    /**
     * Follows the pencil button's step. Step 1 hides project and description and shows the
     * watermark; steps 2 and 3 reload project, description and watermark from storage and show
     * them all; step 4 offers the pack dialog.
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
     * Registers address-driven location updates on both providers, at most every 5 s, once the
     * device moved the chosen distance. With metric units and index 1 the distance is 10 m; with
     * imperial units index 1 is 50 ft converted to metres. Nothing is registered unless both
     * location permissions are granted.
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

    /**
     * Listens for the address-update broadcast on the activity for as long as this view exists.
     */
    private void registerReceiver() {
        mReceiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_ADDRESS);
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Builds the pager's page handler: page 0 is the map, 1 the camera, 2 settings. Selecting the
     * camera page reapplies every overlay switch, restarts the preview and reloads the capture
     * mode.
     */
    private void setViewPagerPageChangeListener() {
        pageChangeListener = new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageSelected(int position) {

                // The map page shows the locked point or the last known fix. A missing location
                // throws inside the try and is only logged, and the map fragment is created once
                // at most.
                if (position == 0) {
                    viewPagerNum = 0;
                    try {
                        Location loc;
                        if (gpsLocker.gpsIsLocked()) {
                            loc = Utils.createPassiveLocation(getActivity());
                        } else {
                            loc = Utils.getLastKnownLocation(getActivity());
                        }
                        mapCoordinatesTextLine.setText(getParams(loc.getLatitude(), loc.getLongitude()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    initializeMap();

                }
                if (position == 1) {
                    viewPagerNum = 1;
                    mBuildingModeLandscapeBar.setVisibility(View.VISIBLE);
                    mBuildingModeLandscapeText.setVisibility(View.VISIBLE);
                    mBuildingModePortraitText.setVisibility(View.VISIBLE);
                    mBuildingModePortraitBar.setVisibility(View.VISIBLE);
                    mCompassModeLandscapeBar.setVisibility(View.VISIBLE);
                    // Hides the mode gauges and the landscape mode container when capture modes
                    // are switched off.
                    if (sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                        buildingModeLandscapeContainer.setVisibility(View.VISIBLE);
                        mCompassGaugeLandscape.setVisibility(View.VISIBLE);
                        mCompassGaugePortrait.setVisibility(View.VISIBLE);
                    } else {
                        buildingModeLandscapeContainer.setVisibility(View.GONE);
                        mCompassGaugeLandscape.setVisibility(View.GONE);
                        mCompassGaugePortrait.setVisibility(View.GONE);
                    }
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
                    // Roll container visibility follows the "btnRoll" switch.
                    if (sharedPreferences.getBoolean("btnRoll", true)) {
                        containerRoll.setVisibility(View.VISIBLE);
                    } else {
                        containerRoll.setVisibility(View.GONE);
                    }
                    // Only hides the switch-camera icons here;
                    // updateCameraDirectionButtonsVisibility at the end of this branch decides
                    // which one shows.
                    if (!sharedPreferences.getBoolean("btnSwitchCameraMode", true)) {
                        changeCameraModePortrait.setVisibility(View.GONE);
                        changeCameraModeLandscape.setVisibility(View.GONE);
                    }

                    mCompassModePortraitBar.setVisibility(View.VISIBLE);
                    lblDatePort.setVisibility(View.VISIBLE);
                    lblDateLand.setVisibility(View.VISIBLE);
                    lblWatermarkLand.setVisibility(View.VISIBLE);
                    // Project and description labels come back only while notes are switched on.
                    if (sharedPreferences.getBoolean("project_btn_turn", false)) {
                        lblDescriptionLand.setVisibility(View.VISIBLE);
                        lblProjectLand.setVisibility(View.VISIBLE);
                        lblDescriptionPort.setVisibility(View.VISIBLE);
                        lblProjectPort.setVisibility(View.VISIBLE);
                        lblWatermarkPort.setVisibility(View.VISIBLE);
                    }
                    // The preview is restarted and the stored flash code applied each time the
                    // camera page is shown.
                    presenterCamera.startPreview();
                    presenterCamera.setFlashMode(sharedPreferences.getInt("Flash", 0));

                    // Stored "camera_mode" 0 gives COMPAS, 1 BUILDING and any other value STREET.
                    if (sharedPreferences.getInt("camera_mode", 0) == 0) {
                        mCameraMode = CameraMode.COMPAS;
                    } else
                        mCameraMode = sharedPreferences.getInt("camera_mode", 0) == 1 ? CameraMode.BUILDING : CameraMode.STREET;


                    // Lays the mode bars out for the mode just loaded.
                    if (pageView != null) {
                        switchCameraMode(mCameraMode);
                    }

                    setLabelsColor();
                    lblWatermarkPort.setText(overlayPrefsStorage.getWatermark());
                    lblWatermarkLand.setText(overlayPrefsStorage.getWatermark());

                    levelRl.setVisibility(View.VISIBLE);

                    // Redraws the GPS line and re-registers address updates, since units or
                    // distance may have changed on the settings page.
                    updateCoordinatesTextLine(gpsLocker.gpsIsLocked());
                    updateAddressLocationUpdates();
                    keyboardHide();

                    // Set after a picture-size change; the preview is resized and the size
                    // applied, and the flag is cleared only when both succeed, so a failure is
                    // retried on the next visit.
                    if (sharedPreferences.getBoolean("isCameraPicSizeNeedsUpdate", false)) {
                        try {
                            resizePreview();
                            presenterCamera.setPictureSize();
                            sharedPreferences.edit().putBoolean("isCameraPicSizeNeedsUpdate", false).apply();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // The settings manager exists only after page 2 was built; otherwise it is
                    // skipped.
                    if (sm != null) {
                        sm.checkIfAlertDialogIsOpen();
                    }
                    updateVisibilityOfBlankViews();
                    updateCameraDirectionButtonsVisibility();
                }
                // The settings page only refreshes its picture-size text.
                if (position == 2) {
                    viewPagerNum = 2;
                    if (sm != null) {
                        sm.updatePictureSizeText();
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float v, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        };
    }

    /**
     * Shows the switch-camera icon for the current orientation, or neither when the switch is off.
     * A PORTRAIT_INVERTED orientation leaves both icons as they were.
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
     * The small spacer appears only when capture modes are hidden but the GPS line is shown. In
     * landscape the roll container is realigned left of whichever right-hand spacer is in use.
     */
    private void updateVisibilityOfBlankViews() {
        if (mOrientation == DisplayOrientation.PORTRAIT_NORMAL) {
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
            if (!sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                if (sharedPreferences.getBoolean("btnShowGPS", true)) {
                    blankRightViewSmall.setVisibility(View.VISIBLE);
                    alignRollContainerToSmallBlankRightView();
                } else {
                    blankRightViewSmall.setVisibility(View.GONE);
                    alignRollContainerToBlankRightView();
                }
            } else {
                blankRightViewSmall.setVisibility(View.GONE);
                alignRollContainerToBlankRightView();
            }
        }
    }

    /**
     * Fits the layout to the chosen picture aspect. With the default 640 × 480, aspect is 1.333;
     * on a 1080 × 2340 screen the preview is 1440 px tall and marginForResize is 900, which
     * becomes the bottom margin of the roll container and the height of the resize support view.
     */
    private void resizePreview() {
        float aspectRatio = Integer.parseInt(sharedPreferences.getString("pictureSizeWidth", "640"))
                / (float) Integer.parseInt(sharedPreferences.getString("pictureSizeHeight", "480"));
        int previewHeight = (int) (dm.widthPixels * aspectRatio);
        marginForResize = dm.heightPixels - previewHeight;
        RelativeLayout.LayoutParams parameters =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        parameters.setMargins(0, 0, 0, marginForResize);
        parameters.addRule(RelativeLayout.LEFT_OF, R.id.blank_right_view);
        containerRoll.setLayoutParams(parameters);

        ViewGroup.LayoutParams resizeParams = binding.resizeSupportView.getLayoutParams();
        // A negative margin (preview taller than the screen) is clamped to 0 for the support
        // view's height.
        resizeParams.height = Math.max(marginForResize, 0);
        binding.resizeSupportView.setLayoutParams(resizeParams);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (69 * dm.density), ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, marginForResize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // The landscape gauge is told the margin so it can place itself within the preview.
        mCompassGaugeLandscape.setMarginValue(marginForResize);

        // The preview height is stored for other screens to read.
        SavePreferences("preview_height", previewHeight);

        // With a negative margin the right label is lifted by its size plus 20 px: -160 gives a
        // bottom margin of 180.
        if (marginForResize < 0) {
            RelativeLayout.LayoutParams rightLabelParams = (RelativeLayout.LayoutParams) lblLandRight.getLayoutParams();
            rightLabelParams.setMargins(20, 0, 0, marginForResize * (-1) + 20);
            lblLandRight.setLayoutParams(rightLabelParams);
        } else {
            RelativeLayout.LayoutParams rightLabelParams = (RelativeLayout.LayoutParams) lblLandRight.getLayoutParams();
            rightLabelParams.setMargins(20, 0, 0, 20);
            lblLandRight.setLayoutParams(rightLabelParams);
        }

        // Portrait labels sit just above the area below the preview when that area is taller than
        // 98 dp; otherwise they keep a fixed 108 dp bottom margin.
        if (marginForResize > 98 * dm.density) {
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int left = (int) (5 * dm.density);
            int top = 0;
            int right = (int) (5 * dm.density);
            int bottom = (int) (marginForResize + 5 * dm.density);
            layoutParams1.setMargins(left, top, right, bottom);
            llLabelsPortrait.setLayoutParams(layoutParams1);
        } else {
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            int left = (int) (5 * dm.density);
            int top = 0;
            int right = (int) (5 * dm.density);
            int bottom = (int) (98 * dm.density + 10 * dm.density);
            layoutParams1.setMargins(left, top, right, bottom);
            llLabelsPortrait.setLayoutParams(layoutParams1);
        }
    }

    /**
     * Fills the area left of the regular right-hand spacer, above the area below the preview.
     */
    private void alignRollContainerToBlankRightView() {
        RelativeLayout.LayoutParams parameters =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        parameters.addRule(RelativeLayout.LEFT_OF, R.id.blank_right_view);
        parameters.setMargins(0, 0, 0, marginForResize);
        containerRoll.setLayoutParams(parameters);
    }

    /**
     * Same as alignRollContainerToBlankRightView, but left of blank_right_view_small.
     */
    private void alignRollContainerToSmallBlankRightView() {
        RelativeLayout.LayoutParams parameters =
                new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        parameters.addRule(RelativeLayout.LEFT_OF, R.id.blank_right_view_small);
        parameters.setMargins(0, 0, 0, marginForResize);
        containerRoll.setLayoutParams(parameters);
    }

    /**
     * Stops the preview and hides every mode bar, text line and label, along with the level view.
     */
    private void hideStampedPhoto() {

        presenterCamera.stopPreview();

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
     * The "Map" tag keeps the map fragment single: a later call finds it and does nothing.
     * getMapAsync leads to onMapReady.
     */
    private void initializeMap() {
        if (getChildFragmentManager().findFragmentByTag("Map") == null) {
            SupportMapFragment fragMap = new SupportMapFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.map, fragMap, "Map").commit();
            fragMap.getMapAsync(this);
        }

    }

    /**
     * Sets the static mode and shows the bar for it in the current orientation. BUILDING refreshes
     * the facade direction text; STREET stores a flag and starts an address lookup; COMPAS clears
     * the location text and hides the building bars.
     */
    private void switchCameraMode(CameraMode mode) {
        mCameraMode = mode;
        if (mode == CameraMode.BUILDING || mode == CameraMode.STREET) {
            mCompassModeLandscapeBar.setVisibility(View.GONE);
            mCompassModePortraitBar.setVisibility(View.GONE);
            if (mCameraMode == CameraMode.BUILDING) {
                // The facade text is the direction name for the current bearing, prefixed "BLDG
                // Facade: " in locationString only when capture modes are shown.
                mBuildingModeLandscapeText.setText(getDirectionFromDegrees(floatBearing, true, false));
                mBuildingModePortraitText.setText(getDirectionFromDegrees(floatBearing, true, false));
                if (sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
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
        } else if (mode == CameraMode.COMPAS) {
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
     * Writes to MY_SHARED_PREF, the same file as the sharedPreferences field, through the context
     * cached in onAttach; apply writes asynchronously, but later reads in this process see the new
     * value at once.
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
     * Colour index 0 is white, 1 the app green and 2 black; any other index leaves the label
     * colours unchanged.
     */
    private void setLabelsColor() {
        switch (overlayPrefsStorage.getTextColorIndex()) {
            case 0:
                setTextsColor(ContextCompat.getColor(getContext(), com.veltazo.R.color.white));
                break;
            case 1:
                setTextsColor(ContextCompat.getColor(getContext(), com.veltazo.R.color.app_green));
                break;
            case 2:
                setTextsColor(ContextCompat.getColor(getContext(), com.veltazo.R.color.black));
                break;
        }
    }

    /**
     * Looks up the compass and building bars, their text views and the gauges for both
     * orientations.
     */
    private void initializeHeadBar(View pageView) {
        mBuildingModePortraitBar = pageView.findViewById(com.veltazo.R.id.building_mode_bar_portrait);
        mBuildingModeLandscapeBar = pageView.findViewById(com.veltazo.R.id.building_mode_bar_landscape);
        mBuildingModePortraitText = (TextView) pageView.findViewById(com.veltazo.R.id.building_mode_bar_portrait_text);
        buildingModeLandscapeContainer = binding.buildingModeEmptyLandscape;
        mBuildingModeLandscapeText = (VerticalCompasTextView) pageView.findViewById(com.veltazo.R.id.building_mode_bar_landscape_text);
        mBuildingModeLandscapeTextLine = (VerticalTextView) pageView.findViewById(com.veltazo.R.id.building_mode_bar_landscape_text_line);
        mBuildingModePortraitTextLine = (TextView) pageView.findViewById(com.veltazo.R.id.building_mode_bar_portrait_text_line);
        mCompassModeLandscapeBarTextLine = (TextView) pageView.findViewById(com.veltazo.R.id.compass_gauge_landscape_text);
        mCompassModePortraitBarTextLine = (TextView) pageView.findViewById(com.veltazo.R.id.compass_gauge_portrait_text_line);
        mCompassModePortraitBar = pageView.findViewById(com.veltazo.R.id.compass_mode_bar_portrait);
        mCompassModeLandscapeBar = pageView.findViewById(com.veltazo.R.id.compass_mode_bar_landscape);
        mCompassGaugeLandscape = (VerticalCompassGauge) pageView.findViewById(com.veltazo.R.id.compass_gauge_landscape);
        mCompassGaugePortrait = (HorizontalCompassGauge) pageView.findViewById(com.veltazo.R.id.compass_gauge_portrait);
    }

    /**
     * A tap released on the camera page inside the top bar strip (portrait) or the right bar strip
     * (landscape) cycles the mode COMPAS, BUILDING, STREET and back, storing 0, 1 or 2. Returning
     * false lets the pager still handle swipes.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setViewPagerTouchListener() {
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mViewPager.getCurrentItem() == 1 && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (mCompassModePortraitBar.getVisibility() == View.VISIBLE
                            || mBuildingModePortraitBar.getVisibility() == View.VISIBLE) {
                        // The compass bar measures 0 while gone, so the building bar's height is
                        // used then: with a 150 px bar, a release at raw y 100 counts.
                        int portraitBarHeight = mCompassModePortraitBar.getHeight() == 0 ? mBuildingModePortraitBar.getHeight() : mCompassModePortraitBar.getHeight();
                        if (motionEvent.getRawY() < portraitBarHeight) {
                            if (mCameraMode == CameraMode.COMPAS) {
                                mCameraMode = CameraMode.BUILDING;
                                SavePreferences("camera_mode", 1);

                            } else if (mCameraMode == CameraMode.BUILDING) {
                                mCameraMode = CameraMode.STREET;
                                SavePreferences("camera_mode", 2);
                            } else {
                                mCameraMode = CameraMode.COMPAS;
                                SavePreferences("camera_mode", 0);
                            }
                            captureListener.showSettings();
                            switchCameraMode(mCameraMode);
                        }
                    }
                    if (mCompassModeLandscapeBar.getVisibility() == View.VISIBLE
                            || mBuildingModeLandscapeBar.getVisibility() == View.VISIBLE) {
                        int viewPagerWidth = mViewPager.getWidth();
                        // With a 2340 px pager and a 200 px bar, a release at raw x above 2140
                        // counts.
                        int landscapeBarWidth = mCompassModeLandscapeBar.getWidth() == 0 ? mBuildingModeLandscapeBar.getWidth() : mCompassModeLandscapeBar.getWidth();
                        if (motionEvent.getRawX() > (viewPagerWidth - landscapeBarWidth)) {
                            if (mCameraMode == CameraMode.COMPAS) {
                                mCameraMode = CameraMode.BUILDING;
                                SavePreferences("camera_mode", 1);
                            } else if (mCameraMode == CameraMode.BUILDING) {
                                mCameraMode = CameraMode.STREET;
                                SavePreferences("camera_mode", 2);
                            } else {
                                mCameraMode = CameraMode.COMPAS;
                                SavePreferences("camera_mode", 0);
                            }
                            captureListener.showSettings();
                            switchCameraMode(mCameraMode);
                        }
                    }

                }
                return false;
            }
        });
    }

    /**
     * Taps on the bars go to this fragment's onClick, which switches mode only when both
     * capture-mode switches allow it.
     */
    private void setHeadBarClickListener() {

        mCompassModePortraitBar.setOnClickListener(this);
        mBuildingModePortraitBar.setOnClickListener(this);
        mCompassModeLandscapeBar.setOnClickListener(this);
        mBuildingModeLandscapeBar.setOnClickListener(this);
    }


    /**
     * Writes the same text to all four GPS text lines. getParams decides locked or unlocked from
     * the stored lock key; a NullPointerException while the views are missing is only logged.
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
     * 2 s after creation, tells the controller the UI exists and replaces the platform camera
     * fragment tagged "fragment" with a fresh copy that carries its saved state. The controller
     * then gets the new fragment, the flash code is reapplied and the spinner cleared. Any
     * failure, including the activity being gone, is logged.
     */
    private void removeCameraFragment() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    presenterCamera.onUiCreated();
                    android.app.Fragment cameraFragment = getActivity().getFragmentManager().findFragmentByTag("fragment");
                    if (cameraFragment != null) {
                        getActivity().getFragmentManager().beginTransaction()
                                .remove(cameraFragment)
                                .commit();
                        android.app.Fragment newCameraFragment = recreateFragment(cameraFragment);
                        getActivity().getFragmentManager().beginTransaction()
                                .add(R.id.camera_fragment_container, newCameraFragment, "fragment")
                                .commit();
                        presenterCamera.setCameraFragment(newCameraFragment);
                        presenterCamera.setFlashMode(sharedPreferences.getInt("Flash", 0));
                        disableProgressBar();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "removeCameraFragment - run: " + e.getMessage());
                }

            }
        }, 2000);
    }

    /**
     * Needs the fragment class to have a public no-argument constructor; otherwise the
     * RuntimeException thrown here ends in the delayed task's catch.
     */
    private android.app.Fragment recreateFragment(android.app.Fragment f) {
        try {
            android.app.Fragment.SavedState savedState = getActivity().getFragmentManager().saveFragmentInstanceState(f);

            android.app.Fragment newInstance = (android.app.Fragment) f.getClass().newInstance();
            newInstance.setInitialSavedState(savedState);
            newInstance.setArguments(f.getArguments());
            return newInstance;
        } catch (Exception e) {
            throw new RuntimeException("Cannot reinstantiate fragment " + f.getClass().getName(), e);
        }
    }

    /**
     * Returns true when the allowed-providers setting contains "gps". Otherwise it shows a
     * non-cancelable dialog whose OK button opens location settings with TURN_GPS_ID_START, and
     * returns false.
     */
    private boolean startIsGpsEnabled() {
        String locationProviders = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if (locationProviders.indexOf("gps", 0) < 0) {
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


        // The mode is reloaded from storage, since the settings page or a capture may have changed
        // it while paused.
        if (sharedPreferences.getInt("camera_mode", 0) == 0) {
            mCameraMode = CameraMode.COMPAS;
        } else
            mCameraMode = sharedPreferences.getInt("camera_mode", 0) == 1 ? CameraMode.BUILDING : CameraMode.STREET;
        // The page is built in onCreateView, before this: its bars follow the stored mode here.
        switchCameraMode(mCameraMode);
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The rotation-vector sensor is preferred; the older orientation sensor is the fallback,
        // and onSensorChanged dispatches on whichever type is registered.
        compassSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (compassSensor == null) {
            compassSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        }
        // A new sensor thread is started on every resume because onPause quits the previous one's
        // looper.
        HandlerThread sensorThread = new HandlerThread("sensor thread");
        sensorThread.start();
        mSensorHandler = new Handler(sensorThread.getLooper());
        mSensorManager.registerListener(this, compassSensor, SensorManager.SENSOR_DELAY_UI,
                mSensorHandler);
        // The roll line (redrawLineView) follows the accelerometer and magnetic sensors.
        coordinatesModel = new ModelCoordinates(mSensorManager, windowManager.getDefaultDisplay().getRotation());
        new PresenterCoordinates(getActivity()).initMVP(coordinatesModel, this);

        // The orientation listener and the location updates are created only on the first resume;
        // later resumes only re-enable the listener.
        if (mOrientationEventListener == null) {
            captureListener.applyCameraSettings(com.veltazo.cameraUtils.DisplayOrientation.valueOf(mOrientation.name()));
            mOrientationEventListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(final int degrees) {
                    if (getActivity() == null) {
                        return;
                    }
                    // Readings are thinned by checkAngle to one per 300 ms at most, and only when
                    // the angle moved by more than 1 degree.
                    if (checkAngle(degrees)) {
                        // With the landscape lock on, every accepted reading forces
                        // LANDSCAPE_NORMAL and skips the mapping below.
                        if (sharedPreferences.getBoolean("btnLandscapeModeBlocked", false)) {
                            changeRotation(DisplayOrientation.LANDSCAPE_NORMAL, DisplayOrientation.LANDSCAPE_NORMAL);
                            mOrientation = DisplayOrientation.LANDSCAPE_NORMAL;
                            return;
                        }
                        DisplayOrientation lastOrientation = mOrientation;
                        // the degree ranges map to different orientations when the display is rotated by 90
                        if (getActivity().getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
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

                        // Layout changes only when the orientation actually changed.
                        if (lastOrientation != mOrientation) {
                            changeRotation(mOrientation, lastOrientation);
                        }
                    }
                }
            };

            if (mOrientationEventListener.canDetectOrientation()) {
                mOrientationEventListener.enable();
            }

            lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);


            // Both providers report at most every 10 s and after 5 m of movement, and only when
            // both location permissions are granted.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 5, locationListener);
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 5, locationListener);

            }
        }

        // Re-enabled on every resume because onPause disables it.
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }

        setProjectBtn.setOnPencilButtonClickListener(this);

        // Starting the preview may throw while the camera is not ready; the error is printed and
        // resume goes on.
        if (presenterCamera != null) {
            try {
                presenterCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Refreshes the cached context with the current activity.
        context = getActivity();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
        this.context = context;
    }

    /**
     * Accepts an angle only when it differs from the last accepted one by more than 1 degree and
     * at least 300 ms have passed. The first call sets lastDate to now, so with lastAngle 0 a
     * reading of 10 is refused at once but accepted 350 ms later.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the GPS dialog, stops the date timer and unregisters the address receiver that
        // onCreateView registered.
        if (gpsDialog != null) {
            gpsDialog.dismiss();
        }
        timer.cancel();
        getActivity().unregisterReceiver(mReceiver);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the preview, the compass listener and its thread, the orientation listener and the
        // roll model, all of which onResume starts again.
        try {
            if (presenterCamera != null) {
                presenterCamera.stopPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fragment itself was never registered, so the location requests made on the first
        // resume run on across pauses, as onResume expects.
        lm.removeUpdates(this);
        if (sm != null) {
            sm.checkIfAlertDialogIsOpen();
        }
        mSensorManager.unregisterListener(this);
        mSensorHandler.getLooper().quit();
        mOrientationEventListener.disable();
        coordinatesModel.unregisterModelListeners();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The address listener is removed here; lm is null when onResume never reached its
        // first-run block.
        locationManagerForAddress.removeUpdates(locationAddressListener);
        if (lm != null) {
            lm.removeUpdates(locationListener);
        }
    }

    /**
     * While the position is locked, map gestures are disabled so the centre cannot drift from the
     * locked point. Hybrid is the starting map type, highlighted as the middle button, and the
     * camera then moves to the start position.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
        resetSelectedButton();
        googleMap.getUiSettings().setAllGesturesEnabled(!gpsLocker.gpsIsLocked());
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        hybridBtn.setTextColor(ContextCompat.getColor(getContext(), com.veltazo.R.color.black));
        hybridBtn.setBackgroundResource(com.veltazo.R.drawable.green_shape_not_rounded_coners);
        setPositionOnMap();
    }

    /**
     * Returns all three map-type buttons to their unselected shapes with green text.
     */
    public void resetSelectedButton() {
        standardBtn.setBackgroundResource(com.veltazo.R.drawable.transparent_shape_left_rounded_corners);
        standardBtn.setTextColor(ContextCompat.getColor(getContext(), com.veltazo.R.color.app_green));

        hybridBtn.setBackgroundResource(com.veltazo.R.drawable.transparent_shape_not_rounded_corners);
        hybridBtn.setTextColor(ContextCompat.getColor(getContext(), com.veltazo.R.color.app_green));

        satelliteBtn.setBackgroundResource(com.veltazo.R.drawable.transparent_shape_right_rounded_corners);
        satelliteBtn.setTextColor(ContextCompat.getColor(getContext(), com.veltazo.R.color.app_green));
    }

    /**
     * Each time the map camera stops, the centre's coordinates are written to the text line and
     * its LatLng kept in the tag that the lock switch reads. The start position is the last GPS
     * fix, else the last network fix, else fixed fallback coordinates, and a lock overrides all
     * three; zoom is 17.
     */
    private void setPositionOnMap() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);//off standart my location button
        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                CameraPosition cameraPosition = googleMap.getCameraPosition();
                mapCoordinatesTextLine.setText(getParams(cameraPosition.target.latitude, cameraPosition.target.longitude));
                mapCoordinatesTextLine.setTag(cameraPosition.target);
            }
        });

        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        Location lastNetworkLocation = null;
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            lastNetworkLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }


        if (location == null) {
            location = lastNetworkLocation;
        }
        if (location == null) {
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(-33.8734636);
            location.setLongitude(151.2108128);
        }
        if (gpsLocker.gpsIsLocked()) {
            location.setLatitude(gpsLocker.getLatitude());
            location.setLongitude(gpsLocker.getLongitude());
        }

        CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(location.getLatitude(),
                location.getLongitude()), 17);
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    @Override
    public void onLocationChanged(Location location) {
        // Runs the check that alerts when the position has moved more than 50 m from the locked
        // point.
        showAlertDialog2();
    }

    /**
     * Picks the visible bar to stamp: the portrait one when either portrait bar is visible,
     * otherwise the landscape one, in each case the compass bar in COMPAS mode and the building
     * bar in BUILDING and STREET. The bar is captured before the notes dialog, which may wait for
     * the user.
     */
    @Override
    public void getPhotoInfo() {
        if (mCompassModePortraitBar.getVisibility() == View.VISIBLE
                || mBuildingModePortraitBar.getVisibility() == View.VISIBLE) {
            if (mCameraMode == CameraMode.COMPAS) {
                finalView = mCompassModePortraitBar;
            } else {
                finalView = mBuildingModePortraitBar;
            }
        } else {
            if (mCameraMode == CameraMode.COMPAS) {
                finalView = mCompassModeLandscapeBar;
            } else {
                finalView = mBuildingModeLandscapeBar;
            }

        }

        bearingText = mCompassModePortraitBarTextLine.getText().toString();
        viewBitmap = loadBitmapFromView(finalView);
        showProjectDialog();
        presenterCamera.startPreview();
    }

    /**
     * Draws the view into a new ARGB bitmap of its current size; a view not yet laid out has size
     * 0, and Bitmap.createBitmap throws for that.
     */
    private Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    @Override
    public void showLastPhoto(final Photo photo) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(context)
                            .load(photo.getUrl().replaceAll("file://", ""))
                            .transform(new CenterCrop(), new RoundedCornersTransformation(10, 0))
                            .thumbnail(Glide.with(context).load(R.drawable.ic_launcher))
                            .into(openAlbumButton);
                }
            });
        }
    }

    /**
     * Completes a captured photo: it parses the bearing from the text line, fills coordinates,
     * accuracy, altitude, address, camera parameters and orientation, then hands photo and overlay
     * bitmap to photoFilled. Without trial or purchase it then resets the paid settings.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void fillPhoto(final Photo photo) {
        // The stored bearing is already wrapped into 0..360; a negative value would become
        // 360 more here, so −10 gives 350.
        topDegree = Math.round(GlobalData.getBearing());
        if (topDegree < 0) {
            topDegree += 360;
        }
        Utils.incrementTrialCounter(context);
        try {
            // With icons the line starts with a two-character icon prefix, so the three characters
            // after it are taken; with "BRG: " the three after that prefix. A bearing like 123
            // fits; shorter ones are cut at the first non-digit, so "45°" becomes "45".
            if (sharedPreferences.getBoolean("btnShowGPSWithIcon", true)) {
                bearingText = bearingText.startsWith("\u2742 ") ? bearingText.substring(2, 5) : "";
            } else {
                bearingText = bearingText.startsWith("BRG: ") ? bearingText.substring(5, 8) : "";
            }
            if (Character.isDigit(bearingText.charAt(2)) == false) {
                bearingText = bearingText.substring(0, 2);
            }
            if (Character.isDigit(bearingText.charAt(1)) == false) {
                bearingText = bearingText.substring(0, 1);
            }
            // Any failure, such as a line without the expected prefix, clears bearingText and
            // leaves mBearing at its previous value.
            mBearing = Integer.parseInt(bearingText);

        } catch (Exception ex) {
            bearingText = "";
        }
        Log.e("bearing", String.valueOf(mBearing));
        System.out.println("viewToOverlay");
        // The address shown at the shutter: the unpaid reset below may leave street mode first.
        final String shotAddress = locationString;
        // finalView is null when no bar was captured; then no metadata is filled and photoFilled
        // is not called.
        if (finalView != null) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... values) {
                    System.out.println("AsyncTask doInBackground");
                    // Orientation codes: portrait shots record 1 for the back camera and 2 for the
                    // front; landscape shots record 3 and 4. Inverted portrait counts as portrait.
                    if ((shotOrientation == DisplayOrientation.PORTRAIT_NORMAL) || (shotOrientation == DisplayOrientation.PORTRAIT_INVERTED)) {
                        if (sharedPreferences.getInt("camera_position_mode", CAMERA_POSITION_BACK) == CAMERA_POSITION_FRONT) {
                            photo.setOrientation(2);
                        } else {
                            photo.setOrientation(1);
                        }
                    }

                    if ((shotOrientation == DisplayOrientation.LANDSCAPE_NORMAL) || (shotOrientation == DisplayOrientation.LANDSCAPE_INVERTED)) {
                        // The landscape bar snapshot is turned 270 degrees; rotateBitmap returns a
                        // new bitmap and viewBitmap is replaced with it.
                        viewBitmap = rotateBitmap(viewBitmap, 270);
                        if (sharedPreferences.getInt("camera_position_mode", CAMERA_POSITION_BACK) == CAMERA_POSITION_FRONT) {
                            photo.setOrientation(4);
                        } else {
                            photo.setOrientation(3);
                        }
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
                    System.out.println("onPostExecute mCameraLayout.getCameraPreview()");

                    // When locked, the text lines are redrawn from the lock after the shot.
                    if (gpsLocker.gpsIsLocked()) {
                        updateCoordinatesTextLine(true);
                    }

                    // Missing or malformed coordinate strings give latitude and longitude 0.0.
                    try {
                        photo.setLatitude(Double.parseDouble(latToMetadata));

                        photo.setLongitude(Double.parseDouble(lonToMetadata));
                    } catch (Exception e) {
                        photo.setLatitude(0.0);
                        photo.setLongitude(0.0);
                    }

                    try {
                        if (sharedPreferences.getBoolean("btnUseMetricUnits", true)) {
                            // latLongString ends with the accuracy built in getParams: "±" + value
                            // + "m" + " ". Cutting from after the last '±' to length-2 drops "m ",
                            // so "… ±5m " yields "5". The imperial branch drops three characters,
                            // so it expects the text from Utils.formatFeet to end in a
                            // two-character unit.
                            photo.setAccuracy(Integer.parseInt(latLongString.substring(latLongString.lastIndexOf('\u00b1') + 1, latLongString.length() - 2)));
                            // The number starts after the last space before the unit and ends one
                            // before the unit letter, so "▲ 12 m" and "ALT: 12 m" both give "12".
                            photo.setAltitude(Integer.parseInt(altString.substring(altString.lastIndexOf(' ', altString.lastIndexOf('m') - 2) + 1, altString.lastIndexOf('m') - 1)));
                            photo.setUnitOfMesure("m");
                        } else {
                            photo.setAccuracy(Integer.parseInt(latLongString.substring(latLongString.lastIndexOf('\u00b1') + 1, latLongString.length() - 3)));
                            // The imperial altitude is cut between the last space before 'f' and
                            // the 'f' itself, so it expects no space before the unit: "ALT: 40ft"
                            // gives "40".
                            photo.setAltitude(Integer.parseInt(altString.substring(altString.lastIndexOf(' ', altString.lastIndexOf('f') - 1) + 1, altString.lastIndexOf('f'))));
                            photo.setUnitOfMesure("ft");
                        }
                        // Inside the try, so a failed accuracy or altitude parse also leaves the
                        // bearing unset on the photo.
                        photo.setBearing(mBearing);
                    } catch (Exception ex) {
                        Log.d(TAG, "onPostExecute: " + ex.getMessage());
                    }
                    // Records whether the bearing was converted to true north.
                    photo.setTrueNorth(sharedPreferences.getBoolean("btnTrueNorth", true));

                    try {
                        // The address captured at the shutter; the city is the last one resolved
                        // or locked.
                        photo.setAddress(shotAddress);
                        photo.setCity(cityString);
                    } catch (Exception e) {
                        photo.setCity("");
                    }


                    // The watermark is stored only when one is set.
                    if (!overlayPrefsStorage.getWatermark().isEmpty()) {
                        photo.setSign(overlayPrefsStorage.getWatermark());
                    }

                    // Exposure compensation and focal length come from the open camera's
                    // parameters; the flash is recorded as on only for stored flash code 1.
                    photo.setExposureMode(presenterCamera.getCameraParameters().getExposureCompensation());
                    if (sharedPreferences.getInt("Flash", 0) == 1) {
                        photo.setFlash(1);
                    } else {
                        photo.setFlash(0);
                    }
                    photo.setFocalLength(presenterCamera.getCameraParameters().getFocalLength());

                    // A camera-specific parameter; when it is absent an empty string is stored.
                    String cameraFocalWidth = presenterCamera.getCameraParameters().get("focallength-35mm-value");
                    if (cameraFocalWidth != null) {
                        photo.setFocalLengthIn35mm(cameraFocalWidth);
                    } else {
                        photo.setFocalLengthIn35mm("");
                    }

                    setPhotoFNumber();
                    photo.setMeteringMode(1);
                    photo.setWhiteBalance(0);

                    // The two autosave switches choose whether the stamped and the original photo
                    // are kept. Afterwards the text strings, bearing and address are stored for
                    // later reads.
                    presenterCamera.photoFilled(context, photo, viewBitmap,
                            sharedPreferences.getBoolean("btnAutosaveStampedPhoto", true),
                            sharedPreferences.getBoolean("btnAutosaveOriginalPhoto", true));
                    SavePreferences("latlongstring", latLongString);
                    SavePreferences("altstring", altString);
                    SavePreferences("bearstring", mBearing);
                    SavePreferences("locationstring", shotAddress);

                }

                // The f-number comes from two camera-specific parameters, for example 18 and 10,
                // giving 1.8. When either is missing or the API level is below 21 (Rational), an
                // empty string is stored.
                private void setPhotoFNumber() {
                    String fNumberNumerator = presenterCamera.getCameraParameters().get("fnumber-value-numerator");
                    String fNumberDenomenator = presenterCamera.getCameraParameters().get("fnumber-value-denominator");
                    if (fNumberNumerator != null && fNumberDenomenator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int fNumberInt1 = Integer.parseInt(fNumberNumerator);
                        int fNumberInt2 = Integer.parseInt(fNumberDenomenator);
                        double fNumberDouble = new Rational(fNumberInt1, fNumberInt2).doubleValue();
                        photo.setfNumber(String.valueOf(fNumberDouble));
                    } else {
                        photo.setfNumber("");
                    }
                }
            }.execute();

        } else {
            System.out.println("viewToOverlay == null");
        }
        // Without trial or purchase, every photo resets the project labels, watermark, location
        // lock, coordinate format (index 0, "LAT/LON", redrawn at once) and the paid street capture
        // mode (back to compass), so paid features last one shot.
        if (!Utils.hasAccess(context)) {
            // Notes turned off: the pencil returns to its first state and the labels fall back to
            // placeholder text.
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
            // The watermark is cleared in both stores, and the labels are refreshed from the
            // overlay settings.
            sharedPreferences.edit().putString("watermark", "").apply();
            lblWatermarkPort.setText(overlayPrefsStorage.getWatermark());
            lblWatermarkLand.setText(overlayPrefsStorage.getWatermark());
            overlayPrefsStorage.setWatermark("");
            // Clears the switch-touch flag so the lock switch's next programmatic change is not
            // taken as a tap.
            switchIsTouched = false;
            captureListener.closeMenu();
            gpsLocker.setLockMode(false);
            setBarTextLineBackground();
            sharedPreferences.edit().putInt("coordinate_formates_index", 0).apply();
            sharedPreferences.edit().putString("coordinate_formates", "LAT/LON").apply();
            if (mCameraMode == CameraMode.STREET) {
                changeCameraMode(0);
                switchCameraMode(CameraMode.COMPAS);
                captureListener.showSettings();
            }
            lastCaching = 0;
            updateCoordinatesTextLine(false);
            captureListener.hidePreviewScreen();
            captureListener.startRecording();

        }
    }

    /**
     * The level line turns blue within 1 degree above a multiple of 90 and red otherwise: 90.4
     * gives 0.4 and blue, while 89.5 gives 89.5 and red.
     */
    @Override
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

    /**
     * Coming back from location settings, GPS is checked again and the shutter enabled if it is
     * on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TURN_GPS_ID_START) {
            findLocation();
        }
    }

    /**
     * Follows the "btnRoll" switch; it does nothing before the container exists.
     */
    private void initializeRollView() {
        if (sharedPreferences.getBoolean("btnRoll", true)) {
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
     * Distance between the first two pointers. With one pointer getX(1) throws, and the previous
     * spacing is returned, so handleZoom sees no change.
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

    /**
     * One zoom step per move event in the direction of the change: a spacing of 300 then 320 px
     * zooms in one step; equal spacings do nothing.
     */
    private void handleZoom(MotionEvent event) {

        float newDist = getFingerSpacing(event);
        Log.d("zoom", "zoom event " + String.valueOf(newDist) + " " + String.valueOf(mDist));
        if (newDist > mDist) {
            presenterCamera.moreZoom();
        } else if (newDist < mDist) {
            presenterCamera.lesserZoom();
        }
        mDist = newDist;
    }

    /**
     * Green backgrounds mark the text lines while the position is locked; otherwise they are
     * semi-transparent white.
     */
    private void setBarTextLineBackground() {
        mBuildingModeLandscapeTextLine.setBackgroundColor(gpsLocker.gpsIsLocked() ? ContextCompat.getColor(getContext(), com.veltazo.R.color.app_green_compass_textline)
                : ContextCompat.getColor(getContext(), com.veltazo.R.color.white_transparent));
        mBuildingModePortraitTextLine.setBackgroundColor(gpsLocker.gpsIsLocked() ? ContextCompat.getColor(getContext(), com.veltazo.R.color.app_green_compass_textline)
                : ContextCompat.getColor(getContext(), com.veltazo.R.color.white_transparent));
        mCompassModeLandscapeBarTextLine.setBackgroundColor(gpsLocker.gpsIsLocked() ? ContextCompat.getColor(getContext(), com.veltazo.R.color.app_green_compass_textline)
                : ContextCompat.getColor(getContext(), com.veltazo.R.color.white_transparent));
        mCompassModePortraitBarTextLine.setBackgroundColor(gpsLocker.gpsIsLocked() ? ContextCompat.getColor(getContext(), com.veltazo.R.color.app_green_compass_textline)
                : ContextCompat.getColor(getContext(), com.veltazo.R.color.white_transparent));
    }

    /**
     * Colours all eight note and date labels, portrait and landscape.
     */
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

    @Override
    public void focusEvent(MotionEvent event) {
        presenterCamera.focus(event);

    }

    @Override
    public void zoomEvent(MotionEvent event) {
        handleZoom(event);
    }

    @Override
    public void fingerSpacing(MotionEvent event) {
        mDist = getFingerSpacing(event);
    }

    /**
     * Shows the exposure slider at the touch. The maximum is read from "max_exp_com", the camera
     * gets the current step, or maxExpCom / 2 when the step is -1, and an unset slider starts at
     * its middle.
     */
    @Override
    public void setBrightness(MotionEvent event) {
        presenterCamera.getExposureCompensationCamera();
        maxExpCom = sharedPreferences.getInt("max_exp_com", 0);

        if (progressValueCamera == -1) {
            presenterCamera.changeColorCamera(maxExpCom / 2);
        } else {
            presenterCamera.changeColorCamera(progressValueCamera);
        }
        if (progressSeekBarValue == -1) {
            progressSeekBarValue = maxExpCom;
        }

        touchView.showAt(event, maxExpCom, progressSeekBarValue, com.veltazo.cameraUtils.DisplayOrientation.valueOf(mOrientation.name()));
    }

    @Override
    public void moveThumbMore(boolean isSwipe) {
        // Steps up to 2 × maxExpCom at most; moveThumbLess stops at 0. Swipes are
        // ignored, and each step also moves camera compensation by one.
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

    @Override
    public void moveThumbLess(boolean isSwipe) {
        // Stops at 0: from 1 it moves to 0; at 0 it is ignored. Swipes are ignored as well.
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

    /**
     * Not bounded itself; only the thumb limits keep it in range.
     */
    public void setProgressValueCameraMore() {
        progressValueCamera++;
        presenterCamera.changeColorCamera(progressValueCamera);
    }

    public void setProgressValueCameraLess() {
        progressValueCamera--;
        presenterCamera.changeColorCamera(progressValueCamera);
    }

    /**
     * Building-bar taps with stored mode 1 go to STREET when the user has access, else back to
     * COMPAS with the pack dialog; other stored modes go to COMPAS. Compass-bar taps go to
     * BUILDING. Both need the switch and show-capture-mode settings on. The switch-camera icons
     * change the camera and refit the preview.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.building_mode_bar_landscape:
            case R.id.building_mode_bar_portrait:
                if (sharedPreferences.getBoolean("btnSwitchCaptureModes", true)
                        && sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                    if (sharedPreferences.getInt("camera_mode", 0) == 1) {
                        if (Utils.hasAccess(getActivity())) {
                            mCameraMode = CameraMode.STREET;
                            switchCameraMode(mCameraMode);
                            changeCameraMode(2);
                        } else {
                            mCameraMode = CameraMode.COMPAS;
                            switchCameraMode(mCameraMode);
                            changeCameraMode(0);
                            showPackDialog(getActivity().getString(R.string.dialog_pack_alert_for_street_mode));
                        }
                    } else {
                        mCameraMode = CameraMode.COMPAS;
                        switchCameraMode(mCameraMode);
                        changeCameraMode(0);
                    }
                    captureListener.showSettings();
                }
                break;
            case R.id.change_camera_mode_landscape:
            case R.id.change_camera_mode_portrait:
                presenterCamera.changeCameraMode();
                resizePreview();
                break;
            case R.id.compass_mode_bar_landscape:
            case R.id.compass_mode_bar_portrait:
                if (sharedPreferences.getBoolean("btnSwitchCaptureModes", true)
                        && sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                    mCameraMode = CameraMode.BUILDING;
                    switchCameraMode(mCameraMode);
                    changeCameraMode(1);
                    captureListener.showSettings();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the mode code 0, 1 or 2 under "camera_mode", which onResume and the camera-page
     * branch read back.
     */
    private void changeCameraMode(int mode) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("camera_mode", mode);
        editor.apply();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Runs on the sensor HandlerThread, not the UI thread.
     */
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
     * subtract 90 for the quarter-turned device, and apply pitch when
     * ManufacturerUtil.isGooglePhones() is true. Each turn wraps back into 0..360: landscape
     * normal above 360, landscape inverted below 0.
     */
    private void getBearingFromOrientation(SensorEvent event) {
        floatBearing = event.values[0];
        if (sharedPreferences.getInt("camera_position_mode", CAMERA_POSITION_BACK) == CAMERA_POSITION_FRONT) {
            // The front camera faces the other way, so 180 is added: 300 becomes 120.
            floatBearing = (floatBearing + 180) % 360;
        }
        // The pitch is rounded and made positive before the landscape correction uses it.
        float pitch = Math.round(event.values[1]);
        if (pitch < 0) {
            pitch = -pitch;
        }
        // A detached fragment stops here before the activity is touched.
        if (getActivity() == null) {
            return;
        }

        if (sharedPreferences.getBoolean("btnTrueNorth", true)) {
            floatBearing = Utils.magneticToTrueBearing(getActivity(), floatBearing);
        }
        if (mOrientation == DisplayOrientation.LANDSCAPE_NORMAL) {
            floatBearing = floatBearing + 90;
            if (ManufacturerUtil.isGooglePhones()) {
                floatBearing = floatBearing - pitch;
            }
            if (floatBearing > 360) {
                floatBearing = floatBearing - 360;
            }
        }
        if (mOrientation == DisplayOrientation.LANDSCAPE_INVERTED) {
            floatBearing = floatBearing - 90;
            if (ManufacturerUtil.isGooglePhones()) {
                floatBearing = floatBearing + pitch;
            }
            if (floatBearing < 0) {
                floatBearing = floatBearing + 360;
            }
        }
        // Shared as an int, so 359.7 becomes 359.
        GlobalData.setBearing((int) floatBearing);
        long nowUpdateTime = SystemClock.elapsedRealtime();
        // Redraws only when more than 5 ms have passed and the bearing moved more than
        // BEARING_RESIDUAL; a wrap from 359 to 1 counts as a change of 358.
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

    /**
     * Builds a rotation matrix from the rotation vector and remaps its axes for the display
     * rotation, taking the device's Z axis as the new Y in the natural rotation, so the azimuth
     * follows the axis through the back of the device rather than its top edge.
     */
    private void getBearingFromVector(float[] vectors) {
        float[] R = new float[9];
        SensorManager.getRotationMatrixFromVector(R, vectors);

        int displayRotation = windowManager.getDefaultDisplay().getRotation();
        int x;
        int y;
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
        // The azimuth from getOrientation is in radians from -π to π, so it becomes -180 to 180
        // degrees; adding 360 and taking the remainder maps -30 to 330, and with the front camera
        // -30 becomes 150.
        float bearing = (float) Math.toDegrees(orientation[0]);

        //front(selfie) camera
        if (sharedPreferences.getInt("camera_position_mode", CAMERA_POSITION_BACK)
                == CAMERA_POSITION_FRONT) {
            bearing = bearing + 180;
        }
        floatBearing = (bearing + 360) % 360;

        if (getActivity() == null) {
            return;
        }
        //true north
        if (sharedPreferences.getBoolean("btnTrueNorth", true)) {
            floatBearing = Utils.magneticToTrueBearing(getActivity(), floatBearing);
        }

        GlobalData.setBearing((int) floatBearing);

        long nowUpdateTime = SystemClock.elapsedRealtime();
        if (((nowUpdateTime - lastCompassUpdateTime) > 5) && (Math.abs(floatBearing - lastBearing) > BEARING_RESIDUAL)) {
            // Uses the activity cached in onAttach, because this runs on the sensor thread.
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
     * Enables the shutter only when GPS is on; otherwise the GPS-off dialog appears again.
     */
    private void findLocation() {
        if (startIsGpsEnabled()) {
            setLocate();
        }
    }

    private void setLocate() {
        takePhotoButton.setEnabled(true);
    }

    /**
     * Builds the GPS text line and caches the pieces fillPhoto parses. Calls within 300 ms return
     * paramsCache. The location is the locked point when the stored lock is set, else the last
     * known fix; with no location the result is empty and the stored pieces keep their previous
     * values.
     */
    private String getParams(boolean isLock) {
        if (!isAdded()) {
            return "";
        }

        Location loc;
        String result = "";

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
        if (loc != null) {
            // Coordinates for display use the chosen format index; the metadata copy always uses
            // format 0.
            com.veltazo.model.Coordinate lonLat = BearingFormatter.formatCoordinate(formatesIndex, loc.getLatitude(), loc.getLongitude());
            String lat = lonLat.latitude;
            String lon = lonLat.longitude;

            Coordinate latLonToMetadata = GPSCoordinateConverter.convert(0, loc.getLatitude(), loc.getLongitude());
            latToMetadata = latLonToMetadata.latitude;
            lonToMetadata = latLonToMetadata.longitude;

            // The bearing reads as degrees plus a direction name, then " (T) " for true north or "
            // (M) " for magnetic.
            String gpsBearing = (int) floatBearing + "\u00b0"
                    + GPSCoordinateConverter.getDirectionFromDegrees(getContext(), (int) floatBearing, false, true);
            gpsBearing = prefs.getBoolean("btnTrueNorth", true) ? gpsBearing + " (T) " : gpsBearing + " (M) ";

            String ewServerity;
            String accuracy;
            // Metric gives "12 m" and "±5m"; imperial uses Utils.formatFeet for both values. A
            // space is then appended to the accuracy.
            if (prefs.getBoolean("btnUseMetricUnits", true)) {
                ewServerity = ((int) loc.getAltitude()) + " m";
                accuracy = "\u00b1" + (int) loc.getAccuracy() + "m";
            } else {
                ewServerity = Utils.formatFeet((float) loc.getAltitude());
                accuracy = "\u00b1" + Utils.formatFeet(loc.getAccuracy());
            }
            accuracy = accuracy + " ";

            // Either icon prefixes or the "BRG: ", "POS: " and "ALT: " words; fillPhoto's parsing
            // depends on these exact prefixes.
            if (prefs.getBoolean("btnShowGPSWithIcon", true)) {
                gpsBearing = "\u2742 " + gpsBearing;
                lat = "\u25c9 " + lat;
                ewServerity = "\u25b2 " + ewServerity;
            } else {
                gpsBearing = "BRG: " + gpsBearing;
                lat = "POS: " + lat;
                ewServerity = "ALT: " + ewServerity;
            }
            // Formats with an empty longitude keep the latitude text alone.
            if (!lon.equals("")) {
                lat = lat + ", " + lon + " ";
            }


            // Each part is added only when its switch is on, while latLongString and altString are
            // kept whatever the switches say. With all on and metric, the line reads "BRG:
            // <bearing> (T) POS: <lat>, <lon> ±5m ALT: 12 m".
            if (prefs.getBoolean("btnBRG", true)) {
                result += gpsBearing;
            }
            if (prefs.getBoolean("btnLatLon", true)) {
                result = result + lat;
                // The settings page's accuracy switch (btnAccuracy).
                if (prefs.getBoolean("btnAccuracy", true)) {
                    result = result + accuracy;
                }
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
     * Map-page variant for a given point: only position text with its prefix, no bearing, accuracy
     * or altitude, and no caching.
     */
    private String getParams(double lat2, double lon2) {
        com.veltazo.model.Coordinate lonLat = BearingFormatter.formatCoordinate(sharedPreferences.getInt("coordinate_formates_index", 0), lat2, lon2);
        String lat = lonLat.latitude;
        String lon = lonLat.longitude;
        if (sharedPreferences.getBoolean("btnShowGPSWithIcon", false)) {
            lat = "\u25c9 " + lat;
        } else {
            lat = "POS: " + lat;
        }
        if (!lon.equals("")) {
            lat = lat + ", " + lon;
        }
        return lat;
    }

    /**
     * Toggles the map's my-location layer and, when GPS is on, moves the camera to the last known
     * fix; a missing fix throws inside the try and is logged. It returns early only when neither
     * location permission is granted.
     */
    public void buttonClick() {
        isMyLocationEnabled = !isMyLocationEnabled;
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(isMyLocationEnabled);
        Location location = Utils.getLastKnownLocation(getActivity());
        if (startIsGpsEnabled()) {
            try {
                LatLng coordinate = new LatLng(location.getLatitude(), location.getLongitude());
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(coordinate));
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "buttonClick: " + e.getMessage());
            }
        }
        myLocationBtn.setImageDrawable(isMyLocationEnabled ? greenIconMyLocation : whiteIconMyLocation);
    }

    /**
     * Shows the non-cancelable pack dialog with the given message. Cancel only dismisses; buy
     * calls the listener's stopRecording and dismisses.
     */
    public void showPackDialog(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(R.id.camera_fragment);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_industry_pack, viewGroup, false);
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
     * Starts the notes step of a shot and records its time and orientation. With notes off, or
     * with the pencil in its red state, the photo goes straight to onDescriptionLoaded (the red
     * state takes the label texts). Otherwise a dialog prefilled from storage asks, and both of
     * its buttons go on to onDescriptionLoaded, so the capture continues either way.
     */
    public void showProjectDialog() {

        final Photo photo = new Photo(getActivity());
        photo.setDate(System.currentTimeMillis());
        shotOrientation = mOrientation;
        if (!sharedPreferences.getBoolean("project_btn_turn", false)) {
            presenterCamera.onDescriptionLoaded(photo);
        } else {
            if (sharedPreferences.getBoolean("project_btn_red_turn", false)) {
                photo.setDescription(lblDescriptionPort.getText().toString());
                photo.setProjectName(lblProjectPort.getText().toString());
                photo.createUserComment();
                presenterCamera.onDescriptionLoaded(photo);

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
                        // Slashes in the project name become underscores on the photo; the stored
                        // and displayed name keep them.
                        photo.setProjectName(projectText.getText().toString().replaceAll("/", "_"));
                        photo.createUserComment();
                        presenterCamera.onDescriptionLoaded(photo);
                        dialogInterface.dismiss();
                    }
                });

                projectDialog.setNegativeListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        keyboardHide();
                        presenterCamera.onDescriptionLoaded(photo);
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

    /**
     * Checks the distance from the last known fix to the locked point. More than 50 m aborts the
     * shot with a toast and clears the spinner; with no fix the distance stays 0 and the shot goes
     * on. Then either a confirmation dialog, whose cancel clears the spinner, or the photo at
     * once.
     */
    public void showAlertDialog() {
        float distance[] = new float[5];
        Location userLocation = Utils.getLastKnownLocation(getActivity());
        if (userLocation == null) {
            Toast.makeText(getActivity(), "Location not available", Toast.LENGTH_LONG).show();
        } else {
            Location.distanceBetween(userLocation.getLatitude(),
                    userLocation.getLongitude(),
                    Utils.createPassiveLocation(getActivity()).getLatitude(),
                    Utils.createPassiveLocation(getActivity()).getLongitude(),
                    distance);
        }
        if (distance[0] > 50) {
            Toast.makeText(getActivity(), "To far from fixed location.", Toast.LENGTH_LONG).show();
            disableProgressBar();
            return;
        }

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
     * Mirror of showAlertDialog for a new fix: it returns when the fix is within 50 m of the
     * locked point, otherwise it alerts or shoots depending on "btnGPSAlert".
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
     * Arrives from the asynchronous address lookup, so the work is posted to the UI thread.
     * Without a lock the new address shows. With a lock, a stored address is reused, or the first
     * real address, meaning neither empty nor "Address not found!", is locked and shown.
     */
    @Override
    public void onAddressResolved(final String address, final String city) {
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

    /**
     * Shows the address on both building bars and keeps the city for fillPhoto.
     */
    private void updateAddressAndCity(String address, String cityString) {
        mBuildingModeLandscapeText.setText(address);
        mBuildingModePortraitText.setText(address);
        mBuildingModeLandscapeText.invalidate();
        mBuildingModePortraitText.invalidate();
        this.cityString = cityString;
    }

    /**
     * Shows a checking message when unlocked in street mode, then sends the request. A call within
     * 1000 ms of the previous request is deferred 1500 ms: a request sent at t and a call at t +
     * 400 lead to the next request at t + 1900.
     */
    public void updateAddressView() {
        if (!gpsLocker.gpsIsLocked() && mCameraMode == CameraMode.STREET) {
            mBuildingModeLandscapeText.setText("Checking street address ...");
            mBuildingModePortraitText.setText("Checking street address ...");
        }

        if (lastAddressUpdating != 0 &&
                (System.currentTimeMillis() - lastAddressUpdating) <= UPDATE_ADDRESS_FREQUENCY) {
            new Handler().postDelayed(new Runnable() {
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
     * Uses the locked point when locked, else the last known fix; it sends nothing outside street
     * mode or without a location, and the result comes back through onAddressResolved.
     */
    private void sendRequestForUpdateAddress() {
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
     * Flash setup and capture run on a new thread, off the UI thread.
     */
    public void takePhoto() {
        new Thread() {
            @Override
            public void run() {
                presenterCamera.setFlashMode(sharedPreferences.getInt("Flash", 0));
                presenterCamera.takePhoto();
            }
        }.start();
    }

    /**
     * The shutter icon darkens for 100 ms as feedback. Taps within 1 s of an accepted one are
     * dropped, with no spinner. With a lock, the text line is redrawn from it and the user may
     * have to confirm first.
     */
    public void takePhotoOnClick() {
        takePhotoButton.setImageDrawable(greenDarkIconCamera);
        takePhotoButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                takePhotoButton.setImageDrawable(greenIconCamera);
            }
        }, 100);
        if (canTakePhoto) {
            // The spinner is cleared later by onPhotoSaved, or by the distance check and dialog
            // cancel paths.
            enableProgressBar();
            canTakePhoto = false;
            new Handler().postDelayed(new Runnable() {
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
     * Swaps the bar buttons for their blink placeholders when the space under the preview is
     * smaller than the bar width: at density 3 the limit is 264 px, so a 200 px margin swaps them.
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

    /**
     * Lays the overlay out for the new orientation. PORTRAIT_NORMAL, LANDSCAPE_NORMAL and
     * LANDSCAPE_INVERTED move spacers, labels and bars; PORTRAIT_INVERTED only switches the
     * switch-camera icon and leaves the rest as it was. Bars change only while the camera page is
     * selected.
     */
    private void changeRotation(DisplayOrientation orientation, DisplayOrientation lastOrientation) {
        switch (orientation) {
            case PORTRAIT_NORMAL:
                captureListener.applyCameraSettings(com.veltazo.cameraUtils.DisplayOrientation.valueOf(mOrientation.name()));
                touchView.showPortraitColor();
                if (sharedPreferences.getBoolean("btnSwitchCameraMode", true)) {
                    changeCameraModeLandscape.setVisibility(View.GONE);
                    changeCameraModePortrait.setVisibility(View.VISIBLE);
                } else {
                    changeCameraModeLandscape.setVisibility(View.GONE);
                    changeCameraModePortrait.setVisibility(View.GONE);
                }

                blankTopView.setVisibility(View.VISIBLE);
                if (!sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                    if (sharedPreferences.getBoolean("btnShowGPS", true)) {
                        blankTopViewSmall.setVisibility(View.VISIBLE);
                    } else {
                        blankTopViewSmall.setVisibility(View.GONE);
                    }
                } else {
                    blankTopViewSmall.setVisibility(View.GONE);
                }
                blankRightView.setVisibility(View.GONE);
                blankRightViewSmall.setVisibility(View.GONE);

                portraitLabels.setVisibility(View.VISIBLE);
                landscapeLabels.setVisibility(View.GONE);

                // Reads as: not building or street mode, or not on the camera page. Inside, bars
                // change only on the camera page, so this path lays out the compass bar.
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
                Log.d(TAG, "Orientation = 90");
                break;
            case LANDSCAPE_NORMAL:
                captureListener.applyCameraSettings(com.veltazo.cameraUtils.DisplayOrientation.valueOf(mOrientation.name()));
                touchView.showLandscapeColor();


                blankTopView.setVisibility(View.GONE);
                blankTopViewSmall.setVisibility(View.GONE);

                blankRightView.setVisibility(View.VISIBLE);
                if (!sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                    if (sharedPreferences.getBoolean("btnShowGPS", true)) {
                        blankRightViewSmall.setVisibility(View.VISIBLE);
                        alignRollContainerToSmallBlankRightView();
                    } else {
                        blankRightViewSmall.setVisibility(View.GONE);
                        alignRollContainerToBlankRightView();
                    }
                } else {
                    blankRightViewSmall.setVisibility(View.GONE);
                    alignRollContainerToBlankRightView();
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
                Log.d(TAG, "Orientation = 0");
                break;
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

                blankTopView.setVisibility(View.GONE);
                blankTopViewSmall.setVisibility(View.GONE);

                touchView.showLandscapeColor();
                blankRightView.setVisibility(View.VISIBLE);
                if (!sharedPreferences.getBoolean("btnShowCaptureModes", true)) {
                    if (sharedPreferences.getBoolean("btnShowGPS", true)) {
                        blankRightViewSmall.setVisibility(View.VISIBLE);
                        alignRollContainerToSmallBlankRightView();
                    } else {
                        blankRightViewSmall.setVisibility(View.GONE);
                        alignRollContainerToBlankRightView();
                    }
                } else {
                    blankRightViewSmall.setVisibility(View.GONE);
                    alignRollContainerToBlankRightView();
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
                Log.d(TAG, "Orientation = 180");
                break;
            default:
                break;
        }
    }


    /**
     * Three pages, map, camera and settings, built by getView; the adapter only builds the views
     * and none of its page callbacks are used here.
     */
    private class NumbersAdapter extends PagerAdapter {
        private LayoutInflater mInflater;

        NumbersAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = getView(position);
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private View getView(final int position) {

            // Each call installs a key listener on the root view that shoots on volume-down and
            // consumes every key, since it returns true.
            mRootView.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        takePhotoOnClick();
                    }
                    return true;
                }
            });
            // Reopens the same preference file that onCreateView opened.
            sharedPreferences = getActivity().getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
            pageView = mRootView;

            switch (position) {
                case 0:
                    // The map page is inflated on its own. Standard is highlighted here until
                    // onMapReady resets the buttons to hybrid.
                    pageView = mInflater.inflate(com.veltazo.R.layout.activity_choose_coordinates, null);
                    ImageButton mapCameraIcon = (ImageButton) pageView.findViewById(com.veltazo.R.id.map_camera_icon);
                    mapCameraIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), com.veltazo.R.drawable.ic_camera_alt_green));
                    mapCameraIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            mViewPager.setCurrentItem(1, true);

                        }
                    });

                    standardBtn = (TextView) pageView.findViewById(com.veltazo.R.id.map_standard_btn);
                    standardBtn.setBackgroundResource(com.veltazo.R.drawable.green_shape_left_rounded_coners);
                    standardBtn.setTextColor(getResources().getColor(com.veltazo.R.color.black));
                    hybridBtn = (TextView) pageView.findViewById(com.veltazo.R.id.map_hybrid_btn);
                    satelliteBtn = (TextView) pageView.findViewById(com.veltazo.R.id.map_satellite_btn);
                    myLocationBtn = (ImageButton) pageView.findViewById(com.veltazo.R.id.map_myLocation_btn);

                    whiteIconMyLocation = ContextCompat.getDrawable(getContext(), com.veltazo.R.drawable.ic_my_location_white_36dp);
                    greenIconMyLocation = ContextCompat.getDrawable(getContext(), com.veltazo.R.drawable.ic_my_location_green);
                    myLocationBtn.setImageDrawable(whiteIconMyLocation);

                    standardBtn.setOnClickListener(mOnClickListener);
                    hybridBtn.setOnClickListener(mOnClickListener);
                    satelliteBtn.setOnClickListener(mOnClickListener);
                    myLocationBtn.setOnClickListener(mOnClickListener);

                    mapCoordinatesTextLine = (TextView) pageView.findViewById(com.veltazo.R.id.map_coordinates_text_line);
                    mapSwitch = (SwitchCompat) pageView.findViewById(com.veltazo.R.id.map_switch);
                    // The switch starts in the stored lock state without setting the touch flag,
                    // so its listener ignores this change.
                    mapSwitch.setChecked(gpsLocker.gpsIsLocked());
                    mapCoordinatesTextLine.setBackgroundColor(gpsLocker.gpsIsLocked() ? ContextCompat.getColor(getContext(), com.veltazo.R.color.app_green_transparent)
                            : ContextCompat.getColor(getContext(), com.veltazo.R.color.white_transparent));
                    mapSwitch.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switchIsTouched = true;
                            return false;
                        }
                    });
                    // A tapped change without access shows the pack dialog and unchecks the
                    // switch. With access it colours the lines, stores the lock mode and, when
                    // locking, freezes map gestures and locks the centre stored in the tag. Before
                    // the map has settled the tag is null and no new coordinates are locked.
                    mapSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if (switchIsTouched) {
                                switchIsTouched = false;

                                if (Utils.hasAccess(getActivity()) == false) {
                                    showPackDialog(getActivity().getString(R.string.dialog_pack_alert_lock_location));
                                    mapSwitch.setChecked(false);
                                } else {
                                    mapCoordinatesTextLine.setBackgroundColor(isChecked ? getResources().getColor(com.veltazo.R.color.app_green_compass_textline)
                                            : getResources().getColor(com.veltazo.R.color.white_transparent));
                                    mBuildingModeLandscapeTextLine.setBackgroundColor(isChecked ? getResources().getColor(com.veltazo.R.color.app_green_compass_textline)
                                            : getResources().getColor(com.veltazo.R.color.white_transparent));
                                    mBuildingModePortraitTextLine.setBackgroundColor(isChecked ? getResources().getColor(com.veltazo.R.color.app_green_compass_textline)
                                            : getResources().getColor(com.veltazo.R.color.white_transparent));
                                    mCompassModeLandscapeBarTextLine.setBackgroundColor(isChecked ? getResources().getColor(com.veltazo.R.color.app_green_compass_textline)
                                            : getResources().getColor(com.veltazo.R.color.white_transparent));
                                    mCompassModePortraitBarTextLine.setBackgroundColor(isChecked ? getResources().getColor(com.veltazo.R.color.app_green_compass_textline)
                                            : getResources().getColor(com.veltazo.R.color.white_transparent));

                                    gpsLocker.setLockMode(isChecked);

                                    if (isChecked) {

                                        googleMap.getUiSettings().setAllGesturesEnabled(false);
                                        LatLng latlngInTag = (LatLng) mapCoordinatesTextLine.getTag();
                                        if (latlngInTag != null) {
                                            gpsLocker.resetSavedAddress();
                                            gpsLocker.lockCoordinates(latlngInTag.latitude, latlngInTag.longitude);
                                        }
                                    } else {
                                        googleMap.getUiSettings().setAllGesturesEnabled(true);
                                    }
                                }
                            }
                        }
                    });
                    // Pins the map bar to the bottom of the page.
                    View mapBar = pageView.findViewById(com.veltazo.R.id.map_bar);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.BOTTOM;
                    mapBar.setLayoutParams(params);

                    break;

                case 1:

                    // The camera page reuses the root view; its views are looked up again and its
                    // mode bars laid out.
                    pageView = mRootView;
                    initializeHeadBar(pageView);
                    inflateViewLabel(pageView);
                    updateCoordinatesTextLine(gpsLocker.gpsIsLocked());
                    switchCameraMode(mCameraMode);
                    setHeadBarClickListener();

                    // Display metrics are read once here; resizePreview and hideBarButtons use
                    // them.
                    dm = getResources().getDisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // The right and left label blocks are sized to 30% and 40% of the screen
                    // height: 702 and 936 px on a 2340 px screen. Both are detached views.
                    RelativeLayout.LayoutParams smallLblLandRight = (RelativeLayout.LayoutParams) lblLandRight.getLayoutParams();
                    smallLblLandRight.width = (int) (dm.heightPixels * 0.3);
                    smallLblLandRight.height = (int) (dm.heightPixels * 0.3);
                    smallLblLandRight.setMargins(20, 0, 0, 20);
                    lblLandRight.setLayoutParams(smallLblLandRight);

                    lblLandLeft = detachedView();
                    RelativeLayout.LayoutParams smallLblLandLeft = (RelativeLayout.LayoutParams) lblLandLeft.getLayoutParams();
                    smallLblLandLeft.width = (int) (dm.heightPixels * 0.4);
                    smallLblLandLeft.height = (int) (dm.heightPixels * 0.4);
                    smallLblLandLeft.setMargins(20, 20, 0, 0);
                    lblLandLeft.setLayoutParams(smallLblLandLeft);
                    setLabelsColor();

                    touchView = (ExposureControllerView) pageView.findViewById(R.id.touch_view);
                    touchView.showPortraitColor();

                    levelRl = pageView.findViewById(R.id.level_view);

                    blankTopView = binding.gpsBarPortrait;
                    // Detached spacer views with RelativeLayout params, so the spacer code has
                    // views to show and hide.
                    blankTopViewSmall = detachedView();

                    blankRightView = binding.gpsBarLandscape;
                    blankRightViewSmall = detachedView();

                    lineView = (LineView) pageView.findViewById(R.id.lineView);
                    // The settings page's plumb indicator switch, kept across starts.
                    setSensorsEnabled(sharedPreferences.getBoolean("plumbIndicator", true));
                    crossView = (CrossView) pageView.findViewById(R.id.cross_view);
                    // Created here and never added to the layout; the layout-param helpers still
                    // size it.
                    containerRoll = new FrameLayout(getActivity());

                    changeCameraModePortrait = (ImageView) pageView.findViewById(R.id.change_camera_mode_portrait);
                    changeCameraModePortrait.setOnClickListener(CameraFragment.this);
                    changeCameraModeLandscape = (ImageView) pageView.findViewById(R.id.change_camera_mode_landscape);
                    changeCameraModeLandscape.setOnClickListener(CameraFragment.this);

                    barLeftBlink = pageView.findViewById(R.id.bar_left_blink);
                    barRightBlink = pageView.findViewById(R.id.bar_right_blink);

                    openAlbumButton = (ImageView) pageView.findViewById(R.id.album_thumb);
                    openAlbumButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), AlbumActivity.class);
                            getActivity().startActivity(intent);
                        }
                    });

                    takePhotoButton = (ImageButton) pageView.findViewById(R.id.camera_shoot_btn);
                    greenIconCamera = ContextCompat.getDrawable(getContext(), com.veltazo.R.drawable.btn_circle_camera);
                    takePhotoProgressBar = (ProgressBar) pageView.findViewById(R.id.progress_bar_button);
                    albumProgressBar = (ProgressBar) pageView.findViewById(R.id.progress_bar_album);

                    greenDarkIconCamera = ContextCompat.getDrawable(getContext(), com.veltazo.R.drawable.btn_circle_camera_white);
                    takePhotoButton.setImageDrawable(greenIconCamera);
                    takePhotoButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            takePhotoOnClick();
                        }
                    });

                    setProjectBtn = (PencilButton) pageView.findViewById(com.veltazo.R.id.set_project_btn);
                    // The pencil button reloads its saved state.
                    setProjectBtn.restoreState();

                    // The launcher icon with rounded corners is the album placeholder until
                    // showLastPhoto loads a photo.
                    Bitmap bitmap = ImageUtil.getThumbnail(getActivity(), R.drawable.ic_launcher, mWidthIcon, mHeightIcon);

                    Bitmap roundedBitmap =
                            ImageUtil.getRoundedCornerBitmap(bitmap, mWidthIcon, mHeightIcon, getActivity().getResources().getDimension(R.dimen.round));

                    openAlbumButton.setImageBitmap(roundedBitmap);

                    openSettings = (ImageView) pageView.findViewById(R.id.open_settings);
                    openSettings.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Asks the listener to show the settings page (2); the location icon
                            // asks for the map (0).
                            captureListener.notifyScreenChanged(2);
                        }
                    });

                    openLocation = (ImageView) pageView.findViewById(R.id.open_location);
                    openLocation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            captureListener.notifyScreenChanged(0);
                        }
                    });
                    // Layout order matters: resizePreview needs dm and the label views set above,
                    // and the spacers and icons are then shown for the current orientation.
                    initializeRollView();
                    setBarTextLineBackground();
                    resizePreview();
                    updateVisibilityOfBlankViews();
                    updateCameraDirectionButtonsVisibility();


                    break;
                case 2:
                    // Settings page on a white background; SettingsManager gets both this page and
                    // the root view.
                    pageView = mInflater.inflate(com.veltazo.R.layout.menu, null);
                    ImageView cameraView = (ImageView) pageView.findViewById(com.veltazo.R.id.settings_camera_icon);
                    cameraView.setImageDrawable(ContextCompat.getDrawable(getContext(), com.veltazo.R.drawable.ic_camera_alt_green));
                    cameraView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mViewPager.setCurrentItem(1, true);
                        }
                    });

                    pageView.setBackgroundColor(Color.WHITE);
                    sm = new SettingsManager(getActivity(), pageView, mRootView);
                    break;
            }

            return pageView;
        }
    }

    @Override
    public void showAngle(float angle) {
    }

    @Override
    public void setFocus(boolean focus) {
    }

    @Override
    public void setZoomMode(boolean zoomMode) {
    }

    @Override
    public void redrawCompas(float mAzimuth) {

    }

    /**
     * Broadcast receiver that starts an address refresh on each ACTION_UPDATE_ADDRESS broadcast.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_UPDATE_ADDRESS)) {
                updateAddressView();
            }
        }
    }

    /**
     * On the map or settings page, back returns to the camera page. On the camera page a first
     * press shows a toast and a second within 2000 ms finishes the activity; without a pager the
     * activity finishes at once.
     */
    public void onKeyBackPressed() {
        if (mViewPager == null) {
            activity.finish();
            return;
        }
        if (mViewPager.getCurrentItem() == 0 || mViewPager.getCurrentItem() == 2) {
            mViewPager.setCurrentItem(1, true);
        } else if (mViewPager.getCurrentItem() == 1) {
            if (backPressed + 2000 > System.currentTimeMillis()) {
                activity.finish();
            } else {
                Toast.makeText(getContext(), getString(R.string.press_once_again), Toast.LENGTH_SHORT).show();
                backPressed = System.currentTimeMillis();
            }
        }
    }

    /**
     * toggleSoftInput toggles, so it is called only when the height test says the keyboard is
     * showing.
     */
    public void keyboardHide() {
        if (isKeyboardVisible(getActivity())) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }

    }

    /**
     * Treats the keyboard as visible when more than 15% of the root height lies below the visible
     * frame: root 2340 with frame bottom 1500 gives 840, above 351. Any failure counts as not
     * visible.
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
     * Names the compass point opposite the bearing, in eight 45-degree sectors: 0 gives South, 90
     * West, 180 North and 270 East. The sector from 348.75 to 33.75 also takes values of 360 and
     * above and negative ones. With essence the text ends in " Elevation", as in "West Elevation".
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
     * Blocks the album and shutter buttons while the spinners show; isProcessing reports busy from
     * the spinner's visibility.
     */
    private void enableProgressBar() {
        openAlbumButton.setClickable(false);
        takePhotoButton.setClickable(false);
        takePhotoProgressBar.setVisibility(View.VISIBLE);
        albumProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Posted to the UI thread, since it is called from background callbacks; it is skipped when
     * the fragment is detached.
     */
    private void disableProgressBar() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openAlbumButton.setClickable(true);
                    takePhotoButton.setClickable(true);
                    takePhotoProgressBar.setVisibility(View.INVISIBLE);
                    albumProgressBar.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    // ---- Members the pager adapter, CountdownTimer and DateLabelTask call ----

    public CameraFragmentBinding getBinding() {
        return binding;
    }

    /**
     * Must be set before the first onResume, which calls applyCameraSettings on it; the bar touch
     * handler and mode taps also call it.
     */
    public void setCaptureListener(CameraScreenActions listener) {
        this.captureListener = listener;
    }

    /**
     * A view outside the layout, for old layout parts that the ConstraintLayout page lays out by
     * constraints (spacers and label blocks); the old sizing code then has nothing to move.
     */
    private View detachedView() {
        View view = new View(getActivity());
        // Zero-size RelativeLayout params let the later casts to RelativeLayout.LayoutParams, in
        // resizePreview and getView(1), succeed.
        view.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        return view;
    }

    /**
     * The camera page was selected in the activity's pager.
     */
    public void onScreenShown() {
        // Runs the camera-page branch of the page handler built in onCreateView, so it must be
        // called after onCreateView.
        pageChangeListener.onPageSelected(1);
    }

    public void updatePinchDistance(MotionEvent event) {
        fingerSpacing(event);
    }

    public void focusOnTouch(MotionEvent event) {
        focusEvent(event);
    }

    public void handleTouch(MotionEvent event) {
        zoomEvent(event);
    }

    public void handleExposureTouch(MotionEvent event) {
        setBrightness(event);
    }

    public void stepExposureUp(boolean isSwipe) {
        moveThumbMore(isSwipe);
    }

    public void stepExposureDown(boolean isSwipe) {
        moveThumbLess(isSwipe);
    }

    public void onFocusChanged(boolean focus) {
        setFocus(focus);
    }

    public void onFlashChanged(boolean zoomMode) {
        setZoomMode(zoomMode);
    }

    public boolean isProcessing() {
        // True while a shot is in progress, between enableProgressBar and disableProgressBar.
        return takePhotoProgressBar.getVisibility() == View.VISIBLE;
    }

    /**
     * The shutter button path for the volume key; a running self-timer is not interrupted.
     */
    public void onShutterPressed() {
        if (countdownTimer == null) {
            takePhotoOnClick();
        }
    }

    /**
     * Whether the open camera offers the flash code; the settings page asks before storing it.
     */
    public boolean isCameraSupported(int flashMode) {
        // Asks the controller whether the open camera supports the flash code.
        return presenterCamera.isFlashModeSupported(flashMode);
    }

    public void restoreFlashMode() {
        // Reapplies the stored flash code to the camera.
        presenterCamera.setFlashMode(sharedPreferences.getInt("Flash", 0));
    }

    /**
     * Reopens the camera after the picture size changed on the settings page, then tells the
     * listener.
     */
    public void openCamera(CameraEventListener listener) {
        // Restarts the preview and refits the layout; a failed resize is printed, and the listener
        // is still notified.
        presenterCamera.stopPreview();
        presenterCamera.startPreview();
        try {
            resizePreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onCameraEvent();
        }
    }

    public void setCameraMode(com.veltazo.cameraUtils.CameraMode mode) {
        // Maps by ordinal, so both CameraMode enums must declare their constants in the same
        // order.
        switchCameraMode(CameraMode.values()[mode.ordinal()]);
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
     * The plumb indicator (level line) is switched on the settings page.
     */
    public void setSensorsEnabled(boolean enabled) {
        // lineView must already exist; getView(1) calls this only after looking it up.
        lineView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the capture-mode gauges as the settings page chose.
     */
    public void updateModeVisibility() {
        // Gauges and the landscape mode container follow "btnShowCaptureModes", then the spacers
        // are updated to match.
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
        // All four GPS text lines follow "btnShowGPS", and the spacers are updated to match.
        int visibility = sharedPreferences.getBoolean("btnShowGPS", true) ? View.VISIBLE : View.GONE;
        mBuildingModePortraitTextLine.setVisibility(visibility);
        mCompassModePortraitBarTextLine.setVisibility(visibility);
        mBuildingModeLandscapeTextLine.setVisibility(visibility);
        mCompassModeLandscapeBarTextLine.setVisibility(visibility);
        updateVisibilityOfBlankViews();
    }

    /**
     * Tilt and roll readouts follow the overlay's tilt/roll switch, in the current orientation.
     */
    public void updateLayoutVisibility() {
        boolean shown = overlayPrefsStorage.isTiltRollEnabled();
        // Inverted portrait counts as portrait here.
        boolean portrait = mOrientation == DisplayOrientation.PORTRAIT_NORMAL
                || mOrientation == DisplayOrientation.PORTRAIT_INVERTED;
        binding.motionPortraitGroup.setVisibility(shown && portrait ? View.VISIBLE : View.GONE);
        binding.motionLandscapeGroup.setVisibility(shown && !portrait ? View.VISIBLE : View.GONE);
    }

    /**
     * Crosshair size option (Small, Normal, Big) scales the crosshair.
     */
    public void updateCrosshairSize() {
        // Index 0 gives 0.75, 1 gives 1.0 and 2 gives 1.25; a negative index counts as 0.
        float scale = 0.75f + 0.25f * Math.max(overlayPrefsStorage.getCrosshairSizeIndex(), 0);
        binding.crossView.setScaleX(scale);
        binding.crossView.setScaleY(scale);
    }

    /**
     * Tilt/roll text size option (Small, Medium, Large).
     */
    public void updateRollTextSize() {
        // Index 0 gives 12 sp, 1 gives 14 sp and 2 gives 16 sp; a negative index counts as 0.
        float size = 12 + 2 * Math.max(overlayPrefsStorage.getTextRollSizeIndex(), 0);
        binding.rollPortraitText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, size);
        binding.rollLandscapeText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, size);
        binding.tiltPortraitText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, size);
        binding.tiltLandscapeText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * The notes font size (points) applies to the project, description and watermark labels.
     */
    public void updateTextSizes() {
        // One size, in sp, for all six note labels; the date labels keep theirs.
        float size = overlayPrefsStorage.getFontSize().getSize();
        TextView[] labels = {lblProjectPort, lblDescriptionPort, lblWatermarkPort,
                lblProjectLand, lblDescriptionLand, lblWatermarkLand};
        for (TextView label : labels) {
            label.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Overlay background opacity in percent.
     */
    public void updateOverlayAlpha(int percent) {
        // A percentage of 60 gives alpha 0.6 on both gradient backgrounds.
        binding.gradientBackgroundPortrait.setAlpha(percent / 100f);
        binding.gradientBackgroundLandscape.setAlpha(percent / 100f);
    }

    public void updateLabelColors() {
        setLabelsColor();
    }

    /**
     * Colour resource of the overlay labels, as chosen on the settings page.
     */
    public int getTextColor() {
        // Resource ID of the colour, not a colour value.
        return overlayPrefsStorage.getTextColorRes();
    }

    public void updateLabelBackgrounds() {
        // The map page stores the lock through LockedLocationStore: read it again.
        gpsLocker = new GPSLocker(getContext());
        setBarTextLineBackground();
    }

    public void updateCameraSwitchVisibility() {
        updateCameraDirectionButtonsVisibility();
    }

    /**
     * GPS line or notes settings changed: the cached text is dropped and rebuilt, and the
     * watermark labels show the overlay's watermark.
     */
    public void updateOverlayText() {
        // Resetting lastCaching makes getParams rebuild instead of returning the cached line.
        lastCaching = 0;
        updateCoordinatesTextLine(gpsLocker.gpsIsLocked());
        lblWatermarkPort.setText(overlayPrefsStorage.getWatermark());
        lblWatermarkLand.setText(overlayPrefsStorage.getWatermark());
    }

    /**
     * The map page locked or released the position: the GPS line and the street address follow.
     */
    public void refreshStreetAddress() {
        // Rereads the stored lock, drops the cached line and redraws it; in street mode the
        // address is looked up again.
        gpsLocker = new GPSLocker(getContext());
        lastCaching = 0;
        updateCoordinatesTextLine(gpsLocker.gpsIsLocked());
        if (mCameraMode == CameraMode.STREET) {
            updateAddressView();
        }
    }

    /**
     * The self-timer setting shows or hides the timer icon of the current orientation.
     */
    public void updateTimerVisibility() {
        // Shows the timer icon for the current orientation when "SELF_TIMER_SP" is on (the
        // default); inverted portrait counts as portrait.
        boolean enabled = sharedPreferences.getBoolean("SELF_TIMER_SP", true);
        boolean portrait = mOrientation == DisplayOrientation.PORTRAIT_NORMAL
                || mOrientation == DisplayOrientation.PORTRAIT_INVERTED;
        binding.setTimerPortrait.setVisibility(enabled && portrait ? View.VISIBLE : View.GONE);
        binding.setTimerLandscape.setVisibility(enabled && !portrait ? View.VISIBLE : View.GONE);
    }

    /**
     * The timer icon starts a countdown; when it ends, CountdownTimer takes the photo.
     */
    private void startSelfTimer() {
        // Ignored while a countdown runs or a shot is processing. The full count, 10, is shown
        // before the timer starts.
        if (countdownTimer != null || isProcessing()) {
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
        // Writes the seconds to both labels but shows only the one for the current orientation.
        boolean portrait = mOrientation == DisplayOrientation.PORTRAIT_NORMAL
                || mOrientation == DisplayOrientation.PORTRAIT_INVERTED;
        binding.timerNumbersPortrait.setText(String.valueOf(seconds));
        binding.timerNumbersLandscape.setText(String.valueOf(seconds));
        binding.timerNumbersPortrait.setVisibility(portrait ? View.VISIBLE : View.GONE);
        binding.timerNumbersLandscape.setVisibility(portrait ? View.GONE : View.VISIBLE);
    }

    public void clearLabels() {
        // Empties and hides both countdown labels.
        binding.timerNumbersPortrait.setText("");
        binding.timerNumbersLandscape.setText("");
        binding.timerNumbersPortrait.setVisibility(View.GONE);
        binding.timerNumbersLandscape.setVisibility(View.GONE);
    }

    public void startPhotoCapture() {
        // The timer may end after the fragment is detached; the shot is taken only while it is
        // added.
        if (isAdded()) {
            takePhotoOnClick();
        }
    }
}
