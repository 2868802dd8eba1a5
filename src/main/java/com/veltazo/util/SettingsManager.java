/*
 * Binds the settings screen's switches, three-way toggles, choosers and watermark field to
 * SharedPreferences and to overlay views on the camera screen. The constructor finds the camera
 * overlay views first, then restores every settings control from stored values before attaching
 * listeners, then connects billing. Switch, toggle and click callbacks write preferences and at
 * once resize, hide or show the compass and building bars. Choices gated by Utils.hasAccess
 * (street mode, grid coordinate formats, hiding capture modes, watermark) are reverted and
 * replaced by the pack dialog, which offers buyApplication. BillingManager callbacks later enable
 * or disable the Buy and Try buttons from the stored purchase state.
 */
package com.veltazo.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.veltazo.R;
import com.veltazo.viewPager.ViewPagerActivity;
import com.veltazo.widget.HorizontalCompassGauge;
import com.veltazo.widget.TrippleToggleButton;
import com.veltazo.widget.VerticalCompassGauge;

import billing.BillingManager;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsManager implements CompoundButton.OnCheckedChangeListener, TrippleToggleButton.OnTrippleButtonClickListener, View.OnClickListener
{
    /**
     * Needed for preferences, resources, dialogs and starting activities; when it is null the
     * constructor skips every view lookup.
     */
    private Activity activity;
    private static final String TAG = "SettingsManager";
    /**
     * Compared against the "camera_position_mode" preference, which is read as
     * CAMERA_POSITION_BACK when unset. The result picks which camera's picture-size list and size
     * keys the size chooser uses.
     */
    public static final int CAMERA_POSITION_FRONT = 1;
    public static final int CAMERA_POSITION_BACK = 2;
    private SwitchCompat btnShowGPS, btnBRG, btnLatLon, btnAltitude, btnDate, btnShowCaptureModes, btnSwitchCaptureModes,
            btnTrueNorth, btnUseMetricUnits, btnShowGPSWithIcon, btnGPSAlert, btnRoll, btnLandscapeMode, btnSwitchCameraMode, btnAutosaveOriginalPhoto, btnAutosaveStampedPhoto,
            btnTimeFormat;
    private TextView tvAppVersion;
    private Button btnBuy, btnTry;
    private TextView txtCoordinateFormat;
    private RelativeLayout btnUpdatingDistance;
    private TextView txtUpdatingDistance;
    /**
     * Three-segment buttons whose selected index 0, 1 or 2 is stored as an int preference; this
     * class receives their taps through OnClick(View, int).
     */
    private TrippleToggleButton btnCameraMode, btnFlash, btnQuality, btnChangeColor;
    private HorizontalCompassGauge mCompassGaugePortrait;
    private VerticalCompassGauge mCompassGaugeLandscape;
    private View mBuildingModeLandscapeBar, mBuildingModePortraitBar,
            mBuildingModePortraitText, mCompassModePortraitBar, mBuildingModeLandscapeText,
            topView, rightView;
    /**
     * Layout params taken from the two portrait bars. showGPS edits their height in place, so
     * initCamerasViews must have set them before showGPS first runs.
     */
    private RelativeLayout.LayoutParams paramsmCompassModePortraitBar, paramsmmBuildingModePortraitBar;
    private TextView mBuildingModeLandscapeTextLine, mCompassModeLandscapeBarTextLine,
            mBuildingModePortraitTextLine, mCompassModePortraitBarTextLine;
    private boolean isBtnShowGPSTouched;
    private EditText edtWatermark;
    private SharedPreferences sharedPreferences;
    private boolean onceOpen = false;
    /**
     * Static, so every instance shares it. A touch on btnShowCaptureModes sets it and the next
     * checked change consumes it. User taps therefore act, while programmatic setChecked calls
     * pass through with no effect, unless a touch has left it set.
     */
    static Boolean captureModeIsTouched = false;
    private BillingManager billingManager;
    /**
     * True until the first camera-mode restore finishes. On that first restore a stored street
     * mode (2) is selected without playing the expand animation; later resyncs through
     * cameraModeUpdated animate.
     */
    private boolean justStart =true;
    private LinearLayout updateAddressTime;
    private LinearLayout llSwitchCameraMode;
    private LinearLayout showCaptureMode;

    private TextView textPictureSize;

    /**
     * Holds the most recent chooser or disclaimer dialog so checkIfAlertDialogIsOpen can close it.
     * Each new chooser overwrites it; the pack and guide dialogs use their own locals instead.
     */
    AlertDialog alertDialog;


    /**
     * Runs once BillingManager has fetched the purchases and stored ownership under "bought".
     * Buy is disabled when owned. Try is only ever disabled here, never re-enabled.
     */
    Function0<Unit> mGotInventoryListener = new Function0<Unit>()
    {
        public Unit invoke()

        {
            {
                // does the user have the premium upgrade? BillingManager stored it under "bought"
                boolean bought = sharedPreferences.getBoolean("bought", false);
                SavePreferences("bought", bought);
                // Buy stays clickable only while the stored flag is false; the background drawable
                // switches with the enabled state so the button's look matches.
                btnBuy.setEnabled(!bought);
                btnBuy.setBackgroundResource(bought ? R.drawable.btn_disabled : R.drawable.bg_shoot_button);
                if (bought)
                {
                    btnTry.setEnabled(false);
                    btnTry.setBackgroundResource(R.drawable.btn_disabled);
                }
                // Makes the watermark field focusable whatever the stored flag says.
                edtWatermark.setFocusable(true);
            }
            return Unit.INSTANCE;
        }
    };

    private static final String BILLING_INDUSTRY_PACK = "com.veltazo.industry.pack";

    // BillingManager calls this only for a successful purchase of the pack
    Function1<Object, Unit> mPurchaseFinishedListener = new Function1<Object, Unit>()
    {
        public Unit invoke(Object result)
        {
            {
                // Disables Buy right away instead of waiting for the next purchase fetch.
                btnBuy.setEnabled(false);
                btnBuy.setBackgroundResource(R.drawable.btn_disabled);

                // With "is_btnTry_used" stored as true, initSettingsViews also disables Try the
                // next time the screen is built, because it reads this key to set Try's enabled
                // state.
                sharedPreferences.edit().putBoolean("is_btnTry_used", true).apply();
                sharedPreferences.edit().putBoolean("project_btn_turn", true).apply();
                btnTry.setEnabled(false);
                btnTry.setBackgroundResource(R.drawable.btn_disabled);
                edtWatermark.setFocusable(true);

            }
            return Unit.INSTANCE;
        }
    };


    /**
     * Order matters. initCamerasViews must run before initSettingsViews, because restoring the
     * switches calls showCaptureModes, showBRG_LatLon and showGPS, which touch the camera overlay
     * views and their layout params. initPurchase runs last so billing callbacks find btnBuy,
     * btnTry and edtWatermark already bound. An exception during setup is only logged.
     */
    public SettingsManager(Activity activity, View settingsView, View cameraView)
    {
        this.activity = activity;

        if (this.activity != null && settingsView != null && cameraView != null)
        {
            try
            {
                initCamerasViews(cameraView);
                initSettingsViews(settingsView);
                initPurchase();
            } catch (Exception e)
            {
                Log.e(TAG, "SettingsManager ERR " + e.getMessage());
            }
        }

        // Marks the next checked change as coming from the user. Returning false leaves the touch
        // to the switch, so it still toggles normally.
        btnShowCaptureModes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                captureModeIsTouched = true;
                return false;
            }
        });

        // This listener is attached after initSettingsViews restored the switch, so the restore's
        // setChecked neither saves nor animates anything.
        btnShowCaptureModes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                // Without a prior touch the change came from code (the restore, offCaptureMode or
                // the forced recheck below) and is ignored. The flag is cleared first, so the
                // nested setChecked(true) below does nothing when it re-enters this listener.
                if(captureModeIsTouched) {
                    captureModeIsTouched = false;

                    // Without access the user cannot turn capture modes off. The switch, the
                    // stored value and the overlays are all forced back to shown, and the pack
                    // dialog explains why.
                    if (!Utils.hasAccess(activity)) {
                        showPackDialog(activity.getString(R.string.dialog_pack_alert_for_capture_modes));
                        SavePreferences("btnShowCaptureModes", true);
                        btnShowCaptureModes.setChecked(true);
                        showCaptureModes(true);
                        return;
                    }
                    // Showing expands the camera-mode switch row from zero height and hiding
                    // collapses it to zero, so that row is visible only while capture modes are
                    // shown.
                    if (btnShowCaptureModes.isChecked()) {
                        SavePreferences("btnShowCaptureModes", true);
                        showCaptureModes(true);
                        showSwitchCameraModeAnimated();
                    } else {
                        SavePreferences("btnShowCaptureModes", false);
                        showCaptureModes(false);
                        hideSwitchCameraMode();
                    }
                }
            }
        });
        // Saves every change, from the user or from code, with no access check.
        btnSwitchCaptureModes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SavePreferences("btnSwitchCaptureModes", isChecked);
            }
        });
    }

    /**
     * Only finds views. The layout params are captured here so later height edits in showGPS act
     * on the bars' own params objects.
     */
    private void initCamerasViews(View cameraView)
    {

        mBuildingModeLandscapeBar = cameraView.findViewById(R.id.building_mode_bar_landscape);
        mBuildingModePortraitBar = cameraView.findViewById(R.id.building_mode_bar_portrait);
        mBuildingModeLandscapeText = cameraView.findViewById(R.id.building_mode_bar_landscape_text);
        mBuildingModePortraitText = cameraView.findViewById(R.id.rl_building_mode_portrait);
        mBuildingModeLandscapeTextLine = (TextView) cameraView.findViewById(R.id.building_mode_bar_landscape_text_line);
        mBuildingModePortraitTextLine = (TextView) cameraView.findViewById(R.id.building_mode_bar_portrait_text_line);
        mCompassModeLandscapeBarTextLine = (TextView) cameraView.findViewById(R.id.compass_gauge_landscape_text);
        mCompassModePortraitBarTextLine = (TextView) cameraView.findViewById(R.id.compass_gauge_portrait_text_line);
        mCompassModePortraitBar = cameraView.findViewById(R.id.compass_mode_bar_portrait);
        mCompassGaugeLandscape = (VerticalCompassGauge) cameraView.findViewById(R.id.compass_gauge_landscape);
        mCompassGaugePortrait = (HorizontalCompassGauge) cameraView.findViewById(R.id.compass_gauge_portrait);
        // The casts assume both portrait bars sit in a RelativeLayout. Any other parent would
        // throw ClassCastException here, which the constructor catches and logs.
        paramsmCompassModePortraitBar = (RelativeLayout.LayoutParams) mCompassModePortraitBar.getLayoutParams();
        paramsmmBuildingModePortraitBar = (RelativeLayout.LayoutParams) mBuildingModePortraitBar.getLayoutParams();
        topView = cameraView.findViewById(R.id.blank_top_view);
        rightView = cameraView.findViewById(R.id.blank_right_view);


    }

    private void initSettingsViews(final View settingsView)
    {
        // Private preference file used by every read and write in this class; getPhotoQuality
        // reads through Utils.getPreferences instead.
        sharedPreferences = activity.getSharedPreferences("MY_SHARED_PREF", activity.MODE_PRIVATE);

        btnShowGPS = (SwitchCompat) settingsView.findViewById(R.id.btnShowGPS);
        btnBRG = (SwitchCompat) settingsView.findViewById(R.id.btnBRG);
        btnLatLon = (SwitchCompat) settingsView.findViewById(R.id.btnLatLon);
        btnDate = (SwitchCompat) settingsView.findViewById(R.id.btnDate);
        btnShowCaptureModes = (SwitchCompat) settingsView.findViewById(R.id.btnShowCaptureModes);
        btnSwitchCaptureModes = (SwitchCompat) settingsView.findViewById(R.id.btnSwitchCaptureModes);
        btnTrueNorth = (SwitchCompat) settingsView.findViewById(R.id.btnTrueNorth);
        btnUseMetricUnits = (SwitchCompat) settingsView.findViewById(R.id.btnUseMetricUnits);
        btnShowGPSWithIcon = (SwitchCompat) settingsView.findViewById(R.id.btnShowGPSWithIcon);
        btnGPSAlert = (SwitchCompat) settingsView.findViewById(R.id.btnGPSAlert);
        btnRoll = (SwitchCompat) settingsView.findViewById(R.id.btnRoll);
        btnLandscapeMode = (SwitchCompat) settingsView.findViewById(R.id.btnLandscapeMode);
        btnSwitchCameraMode = (SwitchCompat) settingsView.findViewById(R.id.btnSwitchCameraMode);
        btnAutosaveOriginalPhoto = (SwitchCompat) settingsView.findViewById(R.id.btnAutosaveOriginalPhoto);
        btnAutosaveStampedPhoto = (SwitchCompat) settingsView.findViewById(R.id.btnAutosaveStampedPhoto);
        btnTimeFormat = (SwitchCompat) settingsView.findViewById(R.id.btnTimeFormat);
        btnAltitude = (SwitchCompat) settingsView.findViewById(R.id.btnAltitude);
        tvAppVersion = (TextView) settingsView.findViewById(R.id.tv_app_version);
        updateAddressTime = (LinearLayout)settingsView.findViewById(R.id.time_update_address);
        llSwitchCameraMode = (LinearLayout)settingsView.findViewById(R.id.switch_camera_mode);
        showCaptureMode = (LinearLayout)settingsView.findViewById(R.id.show_capture_mode);


        final Button btnInfoHelp = (Button) settingsView.findViewById(R.id.settings_btn_info_help);
        Button btnRateVeltazo = (Button) settingsView.findViewById(R.id.settings_btn_rate_veltazo);
        Button btnFeedback = (Button) settingsView.findViewById(R.id.settings_btn_feedback);
        Button btnDisclaimer = (Button) settingsView.findViewById(R.id.settings_btn_disclaimer);
        Button btnGetAddresses = (Button) settingsView.findViewById(R.id.settings_btn_get_addresses);
        btnBuy = (Button) settingsView.findViewById(R.id.settings_btn_buy);
        btnTry = (Button) settingsView.findViewById(R.id.settings_btn_try);
        // Try is enabled only until "is_btnTry_used" becomes true, which the purchase listener
        // sets; the drawable follows the same flag.
        btnTry.setEnabled(!sharedPreferences.getBoolean("is_btnTry_used", false));
        btnTry.setBackgroundResource(sharedPreferences.getBoolean("is_btnTry_used", false) ? R.drawable.btn_disabled : R.drawable.bg_shoot_button);
        RelativeLayout btnCoordinateFormat = (RelativeLayout) settingsView.findViewById(R.id.btnCoordinateFormat);
        RelativeLayout btnChoosePictureSize = (RelativeLayout) settingsView.findViewById(R.id.bnt_choose_picture_size);
        textPictureSize = (TextView) settingsView.findViewById(R.id.text_choose_picture_size);
        btnChoosePictureSize.setOnClickListener(this);
        edtWatermark = (EditText) settingsView.findViewById(R.id.watermark);
        // IME_ACTION_DONE gives the keyboard a Done key, which the editor-action listener below
        // uses as its save trigger.
        edtWatermark.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edtWatermark.setText(sharedPreferences.getString("watermark", ""));
        // Without access the field cannot take focus. A tap therefore reaches the click listener,
        // which shows the pack dialog instead of opening the keyboard.
        if (!Utils.hasAccess(activity))
            edtWatermark.setFocusable(false);
        else
            edtWatermark.setFocusable(true);
        edtWatermark.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Returning false lets the framework run its default Done handling after the value
                // is saved.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    SaveStringPreferences("watermark", v.getText().toString());
                return false;
            }
        });
        edtWatermark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the soft keyboard whenever the field loses focus.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        edtWatermark.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Saves on every edit, so the stored watermark matches the field even if Done is
                // never pressed. Any setText after this listener is attached, such as the one in
                // cleanWatermark, also triggers a save.
                SaveStringPreferences("watermark", edtWatermark.getText().toString());
            }
        });
        edtWatermark.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Rechecks access on each tap, since the purchase state can change after setup.
                if (!Utils.hasAccess(activity))
                {
                    showPackDialog(activity.getString(R.string.dialog_pack_alert_for_watermark));
                    return;
                }
                // Both flags are set because setFocusable(false) also clears
                // focusable-in-touch-mode, and touch input needs the latter.
                edtWatermark.setFocusable(true);
                edtWatermark.setFocusableInTouchMode(true);
            }
        });


        txtCoordinateFormat = (TextView) settingsView.findViewById(R.id.textCoordinateFormat);
        // Shows the stored label, or "LAT/LON" before any choice is made.
        txtCoordinateFormat.setText(sharedPreferences.getString("coordinate_formates", "LAT/LON"));

        btnUpdatingDistance = (RelativeLayout) settingsView.findViewById(R.id.btn_updating_distance);
        btnUpdatingDistance.setOnClickListener(this);
        txtUpdatingDistance = (TextView) settingsView.findViewById(R.id.text_update_distance);

        // The unit switch decides the key: metric reads "updating_distance_metrics" (default
        // "5m"), otherwise "updating_distance_english" (default "20ft"). The metric switch itself
        // reads as on when unset.
        if (sharedPreferences.getBoolean("btnUseMetricUnits", true))
            txtUpdatingDistance.setText(sharedPreferences.getString("updating_distance_metrics", "5m"));
        else
            txtUpdatingDistance.setText(sharedPreferences.getString("updating_distance_english", "20ft"));

        updatePictureSizeText();

        btnCameraMode = (TrippleToggleButton) settingsView.findViewById(R.id.settings_camera_mode_btn);
        btnFlash = (TrippleToggleButton) settingsView.findViewById(R.id.settings_flash_btn);
        btnQuality = (TrippleToggleButton) settingsView.findViewById(R.id.settings_quality_btn);
        btnChangeColor = (TrippleToggleButton) settingsView.findViewById(R.id.settings_color_btn);

        // Segment order maps to the stored values 0, 1 and 2; for camera mode, 2 is the street
        // mode that needs access.
        btnCameraMode.setText("Compass", "Building", "Street");
        btnFlash.setText("AUTO", "ON", "OFF");
        btnQuality.setText("LOW", "MED", "HIGH");
        btnChangeColor.setText("WHITE", "GREEN", "BLACK");

        btnCameraMode.setOnTrippleButtonClickListener(this);
        btnFlash.setOnTrippleButtonClickListener(this);
        btnQuality.setOnTrippleButtonClickListener(this);
        btnChangeColor.setOnTrippleButtonClickListener(this);

        // Restores each toggle's selected segment before any user click. For camera mode this may
        // reset a stored street mode to 0 and show the pack dialog when access is missing.
        setSelectedButtonForTrippleButtons(btnCameraMode);
        setSelectedButtonForTrippleButtons(btnFlash);
        setSelectedButtonForTrippleButtons(btnQuality);
        setSelectedButtonForTrippleButtons(btnChangeColor);

        // The switches are set before their listeners are attached below, so restoring them
        // neither writes preferences nor starts the GPS cascade in onCheckedChanged.
        btnShowGPS.setChecked(sharedPreferences.getBoolean("btnShowGPS", true));
        btnBRG.setChecked(sharedPreferences.getBoolean("btnBRG", true));
        btnLatLon.setChecked(sharedPreferences.getBoolean("btnLatLon", true));
        btnAltitude.setChecked(sharedPreferences.getBoolean("btnAltitude", true));
        btnDate.setChecked(sharedPreferences.getBoolean("btnDate", true));
        btnTrueNorth.setChecked(sharedPreferences.getBoolean("btnTrueNorth", true));
        btnUseMetricUnits.setChecked(sharedPreferences.getBoolean("btnUseMetricUnits", true));
        btnShowGPSWithIcon.setChecked(sharedPreferences.getBoolean("btnShowGPSWithIcon", true));
        btnGPSAlert.setChecked(sharedPreferences.getBoolean("btnGPSAlert", true));
        btnRoll.setChecked(sharedPreferences.getBoolean("btnRoll", true));
        // Stored under "btnLandscapeModeBlocked" rather than the switch's own name, and it reads
        // as off when unset, while most other switches read as on.
        btnLandscapeMode.setChecked(sharedPreferences.getBoolean("btnLandscapeModeBlocked", false));
        btnAutosaveOriginalPhoto.setChecked(sharedPreferences.getBoolean("btnAutosaveOriginalPhoto", true));
        btnAutosaveStampedPhoto.setChecked(sharedPreferences.getBoolean("btnAutosaveStampedPhoto", true));
        btnTimeFormat.setChecked(sharedPreferences.getBoolean("btnTimeFormat", true));
        btnShowCaptureModes.setChecked(sharedPreferences.getBoolean("btnShowCaptureModes", true));
        btnSwitchCaptureModes.setChecked(sharedPreferences.getBoolean("btnSwitchCaptureModes", true));
        tvAppVersion.setText(activity.getResources().getString(R.string.app_name) + " 2.17.11");
        btnSwitchCameraMode.setChecked(sharedPreferences.getBoolean("btnSwitchCameraMode",true));

        btnShowGPS.setOnCheckedChangeListener(this);
        btnBRG.setOnCheckedChangeListener(this);
        btnLatLon.setOnCheckedChangeListener(this);
        btnAltitude.setOnCheckedChangeListener(this);
        btnDate.setOnCheckedChangeListener(this);
        btnTrueNorth.setOnCheckedChangeListener(this);
        btnUseMetricUnits.setOnCheckedChangeListener(this);
        btnShowGPSWithIcon.setOnCheckedChangeListener(this);
        btnGPSAlert.setOnCheckedChangeListener(this);
        btnRoll.setOnCheckedChangeListener(this);
        btnLandscapeMode.setOnCheckedChangeListener(this);
        btnSwitchCameraMode.setOnCheckedChangeListener(this);

        btnAutosaveOriginalPhoto.setOnCheckedChangeListener(this);
        btnAutosaveStampedPhoto.setOnCheckedChangeListener(this);
        btnTimeFormat.setOnCheckedChangeListener(this);

        btnInfoHelp.setOnClickListener(this);
        btnRateVeltazo.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
        btnDisclaimer.setOnClickListener(this);
        btnGetAddresses.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        btnTry.setOnClickListener(this);
        btnCoordinateFormat.setOnClickListener(this);


        // Applies the restored states to the camera overlay. showBRG_LatLon runs after the
        // listeners are attached, so it may flip btnShowGPS and fire the cascade. Example: a
        // stored btnShowGPS true with BRG, LatLon and Altitude all false stores false and unchecks
        // btnShowGPS.
        showCaptureModes(sharedPreferences.getBoolean("btnShowCaptureModes", true));
        showBRG_LatLon();

        showGPS();
    }

    public void updatePictureSizeText()
    {
        // Joins the stored width and height with "x"; for example "1920" and "1080" display as
        // "1920x1080".
        textPictureSize.setText(sharedPreferences.getString("pictureSizeWidth", "null") + "x" + sharedPreferences.getString("pictureSizeHeight", "null"));
    }

    private void initPurchase()
    {
        // The fetch listener is set before startConnection so the fetch result reaches
        // mGotInventoryListener.
        billingManager = BillingManager.Companion.obtain(activity.getApplicationContext());
        billingManager.setPurchaseFetchFinishedListener(mGotInventoryListener);
        billingManager.startConnection();
    }

    /**
     * Public hook to resync the camera-mode toggle after the mode changed elsewhere. Since
     * justStart is false after setup, a stored street mode now expands the update-address row.
     */
    public void cameraModeUpdated()
    {
        setSelectedButtonForTrippleButtons(btnCameraMode);
    }

    /**
     * Picks a branch by view id and selects the segment matching the stored int. Stored values
     * outside 0 to 2 select nothing. Defaults when unset are camera mode 0, color 0, flash 0 and
     * quality 2.
     */
    private void setSelectedButtonForTrippleButtons(View v)
    {
        switch (v.getId())
        {
            case R.id.settings_camera_mode_btn:
            {
                switch (sharedPreferences.getInt("camera_mode", 0))
                {
                    case 0:
                    {
                        btnCameraMode.setSelectedButton(0);
                        hideUpdateAddressTime();
                        break;
                    }
                    case 1:
                    {
                        btnCameraMode.setSelectedButton(1);
                        hideUpdateAddressTime();
                        break;
                    }
                    case 2:
                    {
                        // Without access, a stored street mode is downgraded to 0 both on screen
                        // and in preferences. The early return skips clearing justStart, so the
                        // next restore is still treated as the first.
                        if(!Utils.hasAccess(activity)){
                            btnCameraMode.setSelectedButton(0);
                            SaveIntPreferences("camera_mode", 0);
                            showPackDialog(activity.getString(R.string.dialog_pack_alert_for_street_mode));
                            return;
                        }

                        btnCameraMode.setSelectedButton(2);
                        // On the initial restore the row keeps its current height; the animation
                        // plays only on later resyncs.
                        if(!justStart) {
                            showUpdateAddressTimeAnimated();
                        }
                        break;
                    }
                }
                justStart =false;
                break;
            }
            case R.id.settings_color_btn:
            {
                switch (sharedPreferences.getInt("change_color", 0))
                {
                    case 0:
                        btnChangeColor.setSelectedButton(0);
                        break;
                    case 1:
                        btnChangeColor.setSelectedButton(1);
                        break;
                    case 2:
                        btnChangeColor.setSelectedButton(2);
                        break;
                }
                break;
            }
            case R.id.settings_flash_btn:
            {
                switch (sharedPreferences.getInt("Flash", 0))
                {
                    case 0:
                        btnFlash.setSelectedButton(0);
                        break;
                    case 1:
                        btnFlash.setSelectedButton(1);
                        break;
                    case 2:
                        btnFlash.setSelectedButton(2);
                        break;
                }
                break;
            }
            case R.id.settings_quality_btn:
            {
                switch (sharedPreferences.getInt("camera_quality", 2))
                {
                    case 0:
                        btnQuality.setSelectedButton(0);
                        break;
                    case 1:
                        btnQuality.setSelectedButton(1);
                        break;
                    case 2:
                        btnQuality.setSelectedButton(2);
                        break;
                }
                break;
            }
        }
    }

    /**
     * Each case saves under its own key. Some cases read the switch again instead of using
     * isChecked, which gives the same value inside this callback.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId())
        {
            case R.id.btnShowGPS:
            {
                // Saves first, then redraws. The cascade below keeps the master switch consistent
                // with its three detail switches.
                SavePreferences("btnShowGPS", isChecked);
                showGPS();
                // Turning GPS off clears all three details. Each setChecked that actually changes
                // a switch re-enters this method and calls showBRG_LatLon; the last one, finding
                // none checked, stores btnShowGPS as false again.
                if (!isChecked)
                {
                    btnBRG.setChecked(isChecked);
                    btnLatLon.setChecked(isChecked);
                    btnAltitude.setChecked(isChecked);
                } else
                {
                    // Turning GPS on while every detail is off turns all three on, so the master
                    // switch is never on with nothing to show. If any detail is already on, the
                    // others are left as they are.
                    if (!btnBRG.isChecked() && !btnLatLon.isChecked() && !btnAltitude.isChecked())
                    {
                        btnBRG.setChecked(isChecked);
                        btnLatLon.setChecked(isChecked);
                        btnAltitude.setChecked(isChecked);
                    }
                }
                break;
            }
            case R.id.btnBRG:
            {
                SavePreferences("btnBRG", isChecked);
                // showBRG_LatLon derives btnShowGPS from the three details. Example: turning BRG
                // off while LatLon and Altitude are off leaves none checked, so btnShowGPS is
                // unchecked, which re-enters this method and reaches the clearing branch with
                // nothing left to change.
                showBRG_LatLon();
                break;
            }
            case R.id.btnLatLon:
            {
                SavePreferences("btnLatLon", isChecked);
                showBRG_LatLon();
                break;
            }
            case R.id.btnAltitude:
            {
                SavePreferences("btnAltitude", isChecked);
                showBRG_LatLon();
                break;
            }
            case R.id.btnDate:
            {
                SavePreferences("btnDate", isChecked);
                break;
            }
            case R.id.btnTrueNorth:
            {
                SavePreferences("btnTrueNorth", isChecked);
                break;
            }
            case R.id.btnUseMetricUnits:
            {
                SavePreferences("btnUseMetricUnits", isChecked);
                // Only swaps the displayed label between the two unit arrays; the stored distance
                // index stays the same.
                changeMeasure(isChecked);
                break;
            }
            case R.id.btnShowGPSWithIcon:
            {
                SavePreferences("btnShowGPSWithIcon", isChecked);
                break;
            }
            case R.id.btnGPSAlert:
            {
                SavePreferences("btnGPSAlert", isChecked);
                break;
            }
            case R.id.btnRoll:
            {
                SavePreferences("btnRoll", btnRoll.isChecked());
                break;
            }
            case R.id.btnLandscapeMode:
                SavePreferences("btnLandscapeModeBlocked", btnLandscapeMode.isChecked());
                break;

            case R.id.btnSwitchCameraMode:
                SavePreferences("btnSwitchCameraMode", isChecked);
                break;

            case R.id.btnAutosaveOriginalPhoto:
                SavePreferences("btnAutosaveOriginalPhoto", btnAutosaveOriginalPhoto.isChecked());
                break;
            case R.id.btnAutosaveStampedPhoto:
                SavePreferences("btnAutosaveStampedPhoto", btnAutosaveStampedPhoto.isChecked());
                break;
            case R.id.btnTimeFormat:
                SavePreferences("btnTimeFormat", btnTimeFormat.isChecked());
                break;
        }
    }

    /**
     * setTopViewHeight reads the btnShowCaptureModes and btnShowGPS switches rather than isShow,
     * so the spacer size follows the switches. Callers that force capture modes on check the
     * switch before calling here so both agree. The portrait bars are invalidated so they redraw.
     */
    private void showCaptureModes(boolean isShow)
    {
        if (isShow)
        {
            setTopViewHeight();
            mCompassGaugePortrait.setVisibility(View.VISIBLE);
            mBuildingModePortraitText.setVisibility(View.VISIBLE);
            mCompassGaugeLandscape.setVisibility(View.VISIBLE);
            mBuildingModeLandscapeText.setVisibility(View.VISIBLE);
            setTopViewHeight();
            mBuildingModePortraitBar.invalidate();
            mCompassModePortraitBar.invalidate();
        } else
        {
            setTopViewHeight();
            mCompassGaugePortrait.setVisibility(View.GONE);
            mBuildingModePortraitText.setVisibility(View.GONE);
            mCompassGaugeLandscape.setVisibility(View.GONE);
            mBuildingModeLandscapeText.setVisibility(View.GONE);

            setTopViewHeight();

            mBuildingModePortraitBar.invalidate();
            mCompassModePortraitBar.invalidate();
        }
    }

    /**
     * Each of the three save helpers opens an editor, writes one key and calls apply. apply writes
     * to disk asynchronously, but later reads from the same SharedPreferences object see the new
     * value right away.
     */
    private void SaveStringPreferences(String key, String value)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void SavePreferences(String key, Boolean value)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void SaveIntPreferences(String key, int value)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Hiding uses INVISIBLE, so the GPS text lines keep their space, and both portrait bars shrink
     * to 60 dp; showing restores the lines and uses 90 dp. applyDimension converts dp to pixels:
     * at density 2.0, 90 dp becomes 180 px, truncated by the int cast.
     */
    private void showGPS()
    {
        if (!btnShowGPS.isChecked())
        {
            mBuildingModePortraitTextLine.setVisibility(View.INVISIBLE);
            mCompassModePortraitBarTextLine.setVisibility(View.INVISIBLE);
            mBuildingModeLandscapeTextLine.setVisibility(View.INVISIBLE);
            mCompassModeLandscapeBarTextLine.setVisibility(View.INVISIBLE);
            paramsmCompassModePortraitBar.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, activity.getResources().getDisplayMetrics());
            paramsmmBuildingModePortraitBar.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, activity.getResources().getDisplayMetrics());

            // The spacer size also depends on btnShowGPS, so it is recomputed after each change.
            setTopViewHeight();
        } else
        {
            mBuildingModePortraitTextLine.setVisibility(View.VISIBLE);
            mCompassModePortraitBarTextLine.setVisibility(View.VISIBLE);
            mBuildingModeLandscapeTextLine.setVisibility(View.VISIBLE);
            mCompassModeLandscapeBarTextLine.setVisibility(View.VISIBLE);
            paramsmCompassModePortraitBar.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, activity.getResources().getDisplayMetrics());
            paramsmmBuildingModePortraitBar.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, activity.getResources().getDisplayMetrics());

            setTopViewHeight();
        }
    }

    /**
     * Sizes the blank spacer views: 0 when capture modes are hidden, otherwise 70 dp with GPS
     * shown or 50 dp without. Example at density 3.0: 70 dp gives 210 px. topView gets that height
     * across the full width; rightView gets that width down the full height, pinned to the right
     * edge.
     */
    private void setTopViewHeight()
    {
        Resources r = mBuildingModeLandscapeBar.getResources();
        int px=0;
        if(!btnShowCaptureModes.isChecked()) {
            px = 0;
        }
        else {
            if(btnShowGPS.isChecked()) {
                px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, r.getDisplayMetrics());
            }
            else {
                px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
            }
        }

        // New params objects replace the existing ones. The LinearLayout type assumes topView's
        // parent is a LinearLayout, and the RelativeLayout type assumes rightView's parent is a
        // RelativeLayout.
        LinearLayout.LayoutParams paramsMeasuredView = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, px);
        topView.setLayoutParams(paramsMeasuredView);

        RelativeLayout.LayoutParams paramsMeasuredViewRight = new RelativeLayout.LayoutParams(
                px, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsMeasuredViewRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightView.setLayoutParams(paramsMeasuredViewRight);
    }

    /**
     * Maps the stored quality index to a quality value: 0 gives 25, 1 gives 50, 2 gives 100, and
     * so does an unset or any other stored value. It is static so other classes can call it with
     * only a Context.
     */
    public static int getPhotoQuality(Context context)
    {
        SharedPreferences preferences = Utils.getPreferences(context);
        switch (preferences.getInt("camera_quality", 2))
        {
            case 0:
                return 25;
            case 1:
                return 50;
            case 2:
                return 100;
            default:
                return 100;
        }
    }

    /**
     * The master GPS state is derived from the details: any one checked forces btnShowGPS on, and
     * none checked forces it off. The preference is saved even when the switch already matches,
     * but setChecked runs only on a real change, so only then does it re-enter onCheckedChanged.
     */
    private void showBRG_LatLon()
    {
        if (btnBRG.isChecked() || btnLatLon.isChecked() || btnAltitude.isChecked())
        {
            SavePreferences("btnShowGPS", true);
            if (!btnShowGPS.isChecked())
                btnShowGPS.setChecked(true);
        }
        else
        {
            SavePreferences("btnShowGPS", false);
            if (btnShowGPS.isChecked())
                btnShowGPS.setChecked(false);
        }
        showGPS();
    }

    /**
     * Tries the Play Store app through a market: URI first, then the store's web page in a
     * browser. If neither can be opened, it shows a toast.
     */
    public void goToMyApp()
    {
        try
        {
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(viewIntent);
        } catch (ActivityNotFoundException e)
        {
            try
            {
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                activity.startActivity(viewIntent);
            } catch (ActivityNotFoundException anfe)
            {
                Toast.makeText(activity, "You don't have any app that can open this link", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * TrippleToggleButton calls this with the tapped segment index. The view id picks the
     * preference key, and the index is stored unchanged.
     */
    @Override
    public void OnClick(View v, int id)
    {
        switch (v.getId())
        {
            case R.id.settings_camera_mode_btn:
                switch (id)
                {
                    case 0:
                    {
                        SaveIntPreferences("camera_mode", 0);
                        hideUpdateAddressTime();
                        break;
                    }
                    case 1:
                    {
                        SaveIntPreferences("camera_mode", 1);
                        hideUpdateAddressTime();
                        break;
                    }
                    case 2:
                    {
                        // Street mode without access snaps the toggle back to segment 0 and stores
                        // 0 instead of 2, then offers the pack.
                        if(!Utils.hasAccess(activity)){
                            btnCameraMode.setSelectedButton(0);
                            SaveIntPreferences("camera_mode", 0);
                            showPackDialog(activity.getString(R.string.dialog_pack_alert_for_street_mode));
                            return;
                        }
                        SaveIntPreferences("camera_mode", 2);
                        // Street mode expands the update-address row; choosing 0 or 1 collapses
                        // it.
                        showUpdateAddressTimeAnimated();
                        break;
                    }
                }
                break;
            case R.id.settings_color_btn:
                switch (id)
                {
                    case 0:
                        SaveIntPreferences("change_color", 0);
                        break;
                    case 1:
                        SaveIntPreferences("change_color", 1);
                        break;
                    case 2:
                        SaveIntPreferences("change_color", 2);
                        break;
                }
                break;
            case R.id.settings_flash_btn:
                switch (id)
                {
                    case 0:
                        SaveIntPreferences("Flash", 0);
                        break;
                    case 1:
                        SaveIntPreferences("Flash", 1);
                        break;
                    case 2:
                        SaveIntPreferences("Flash", 2);
                        break;
                }
                break;
            case R.id.settings_quality_btn:
                switch (id)
                {
                    case 0:
                        SaveIntPreferences("camera_quality", 0);
                        break;
                    case 1:
                        SaveIntPreferences("camera_quality", 1);
                        break;
                    case 2:
                        SaveIntPreferences("camera_quality", 2);
                        break;
                }
                break;
        }
    }

    /**
     * One click handler for the buttons and rows registered in initSettingsViews; any other id is
     * ignored.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.btnCoordinateFormat:
                showCoordinateFormatesChooser();
                break;
            case R.id.bnt_choose_picture_size:
                showPictureSizeChooser();
                break;
            case R.id.settings_btn_info_help:
                // Opens the help web page with an ACTION_VIEW intent.
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://vendor.example/android"));
                activity.startActivity(viewIntent);
                break;
            case R.id.settings_btn_rate_veltazo:
                goToMyApp();
                break;
            case R.id.settings_btn_feedback:
                // Hands a recipient and a subject line to Email.sendEmail.
                Email.sendEmail(activity, "support@vendor.example", "Veltazo Android app (2.17.11) Feedback");
                break;

            case R.id.settings_btn_disclaimer:
                // Stored in the alertDialog field so checkIfAlertDialogIsOpen can close it; its
                // only button just dismisses it.
                alertDialog =new AlertDialog.Builder(activity, R.style.MyDialogTheme)
                        .setTitle("Disclaimer and Limitation of " +
                                "Liability")
                        .setMessage(activity.getString(R.string.disclaimer_message))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alertDialog.show();
                break;
            case R.id.settings_btn_buy:
                buyApplication();
                break;

            // Try only opens ViewPagerActivity; it does not mark the trial as used.
            case R.id.settings_btn_try:
                Intent intent = new Intent(activity, ViewPagerActivity.class);
                activity.startActivity(intent);
                break;

            case R.id.btn_updating_distance:
                // The unit switch decides which list is shown; both lists write the same index
                // preference.
                if (sharedPreferences.getBoolean("btnUseMetricUnits", true))
                    showUpdatingDistanceMetrics();
                else
                    showUpdatingDistanceEnglish();
                break;


        }
    }

    /**
     * The grid entries (UTM, UTM bands, MGRS) need trial or purchase; otherwise entry 0 is stored instead and the
     * pack dialog is shown. Both the label and the index are stored, so their order must follow
     * R.array.coordinateFormates.
     */
    private void showCoordinateFormatesChooser()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setTitle(activity.getString(R.string.text_choose_format));
        final String[] coordinateFormates = activity.getResources().getStringArray(R.array.coordinateFormates);
        ListAdapter adapter = new ArrayAdapter<>(activity,
                R.layout.alert_dialog_item, coordinateFormates);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The check runs only after a pick, so the gated entries are listed for everyone.
                // Picking one without access stores entry 0 and its label instead.
                if(!Utils.hasAccess(activity)) {
                    if (which == Constants.UTM_COORDINATES_INDEX || which == Constants.UTM_BANDS_COORDINATES_INDEX || which == Constants.MGRS_COORDINATES_INDEX){
                        SaveStringPreferences("coordinate_formates", coordinateFormates[0]);
                        SaveIntPreferences("coordinate_formates_index", 0);
                        txtCoordinateFormat.setText(coordinateFormates[0]);
                        dialog.dismiss();
                        showPackDialog(activity.getString(R.string.dialog_pack_alert_for_coordinate_format));
                        return;
                    }
                }

                // The label and the index are stored together so readers can use either;
                // setTextCoordinateFormat reads the label.
                SaveStringPreferences("coordinate_formates", coordinateFormates[which]);
                SaveIntPreferences("coordinate_formates_index", which);
                txtCoordinateFormat.setText(coordinateFormates[which]);
                dialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Builds the list from a comma-separated string stored per camera, picking front or back by
     * "camera_position_mode". An empty or missing string splits into one empty entry, which the
     * click handler ignores.
     */
    private void showPictureSizeChooser()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setTitle("Photo size");
        String pictureSizesArrayString;
        if(sharedPreferences.getInt("camera_position_mode", CAMERA_POSITION_BACK) == CAMERA_POSITION_BACK){
            pictureSizesArrayString = sharedPreferences.getString("cameraPictureSizesListBackCamera","");
        }else {
            pictureSizesArrayString = sharedPreferences.getString("cameraPictureSizesListFrontCamera","");
        }
        // Copied into a resizable ArrayList rather than passing the fixed-size list from
        // Arrays.asList to the adapter.
        final List<String> pictureSizes = new ArrayList<String>(Arrays.asList(pictureSizesArrayString.split(",")));
        builder.setAdapter(new ArrayAdapter<>(activity,
                R.layout.alert_dialog_item, pictureSizes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each entry must have the form WIDTHxHEIGHT: "1920x1080" gives width "1920" and
                // height "1080". An entry that does not split into exactly two parts, such as the
                // empty entry, dismisses without saving.
                String[] selectedSizes = pictureSizes.get(which).split("x");
                if(selectedSizes.length != 2){
                    dialog.dismiss();
                    return;
                }
                textPictureSize.setText(pictureSizes.get(which));
                // The choice is written both to the current size keys and to the keys of the
                // active camera. "isCameraPicSizeNeedsUpdate" is set only after all four size keys
                // are written.
                sharedPreferences.edit().putString("pictureSizeWidth",selectedSizes[0]).apply();
                sharedPreferences.edit().putString("pictureSizeHeight",selectedSizes[1]).apply();
                if(sharedPreferences.getInt("camera_position_mode", CAMERA_POSITION_BACK) == CAMERA_POSITION_BACK){
                    sharedPreferences.edit().putString("pictureSizeWidthBackCamera",selectedSizes[0]).apply();
                    sharedPreferences.edit().putString("pictureSizeHeightBackCamera",selectedSizes[1]).apply();
                }else {
                    sharedPreferences.edit().putString("pictureSizeWidthFrontCamera",selectedSizes[0]).apply();
                    sharedPreferences.edit().putString("pictureSizeHeightFrontCamera",selectedSizes[1]).apply();
                }
                sharedPreferences.edit().putBoolean("isCameraPicSizeNeedsUpdate",true).apply();
                dialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Stores the chosen metric label and the shared index. The English label preference is left
     * unchanged; changeMeasure maps the same index into the other array.
     */
    private void showUpdatingDistanceMetrics()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setTitle("Distance");
        final String[] coordinateFormates = activity.getResources().getStringArray(R.array.gps_updating_distance_metrics);
        ListAdapter adapter = new ArrayAdapter<>(activity,
                R.layout.alert_dialog_item, coordinateFormates);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SaveStringPreferences("updating_distance_metrics", coordinateFormates[which]);
                SaveIntPreferences("updating_distance_index", which);
                txtUpdatingDistance.setText(coordinateFormates[which]);
                dialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void showUpdatingDistanceEnglish()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setTitle("Distance");
        final String[] coordinateFormates = activity.getResources().getStringArray(R.array.gps_updating_distance_english);
        ListAdapter adapter = new ArrayAdapter<>(activity,
                R.layout.alert_dialog_item, coordinateFormates);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SaveStringPreferences("updating_distance_english", coordinateFormates[which]);
                SaveIntPreferences("updating_distance_index", which);
                txtUpdatingDistance.setText(coordinateFormates[which]);
                dialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows the label at the stored index from the new unit's array, so each distance array needs
     * an entry at every index the other can store. Example: index 1 chosen in metric shows English
     * entry 1 after switching units. With no stored index, entry 0 is shown.
     */
    private void changeMeasure(boolean metric)
    {
        int distanceIndex = sharedPreferences.getInt("updating_distance_index", 0);
        if (!metric)
        {
            final String[] coordinateFormates = activity.getResources().getStringArray(R.array.gps_updating_distance_english);
            txtUpdatingDistance.setText(coordinateFormates[distanceIndex]);
        } else
        {
            final String[] coordinateFormates = activity.getResources().getStringArray(R.array.gps_updating_distance_metrics);
            txtUpdatingDistance.setText(coordinateFormates[distanceIndex]);
        }
    }

    /**
     * Starts the pack purchase through BillingManager; a successful purchase goes to
     * mPurchaseFinishedListener. Any exception from launching is shown as a toast.
     */
    public void buyApplication()
    {

        try
        {
            // The success listener is set on every call before launching, so a completed purchase
            // reaches mPurchaseFinishedListener.
            billingManager.setPurchaseSuccessfulListener(mPurchaseFinishedListener);
            billingManager.launchPurchaseFlow(activity);

        } catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the stored text before the field. setText("") then triggers afterTextChanged, which
     * saves the empty string again. With focusability off, the next tap goes through the click
     * handler's access check.
     */
    public void cleanWatermark()
    {
        SaveStringPreferences("watermark", "");
        edtWatermark.setFocusable(false);
        edtWatermark.setText("");
    }

    /**
     * Inflates with camera_fragment only as the parent for layout parameters (attachToRoot false),
     * and the transparent window background drops the default dialog frame. The dialog is not
     * cancelable, so only Cancel or Buy closes it; Buy starts the purchase before dismissing. It
     * is a local, not the alertDialog field, so checkIfAlertDialogIsOpen does not close it.
     */
    private void showPackDialog(String text){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        ViewGroup viewGroup = (ViewGroup) activity.findViewById(R.id.camera_fragment);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_industry_pack, viewGroup, false);
        builder.setView(dialogView);
        ((TextView)dialogView.findViewById(R.id.industry_pack_text)).setText(text);
        final AlertDialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyApplication();
                alertDialog.dismiss();
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * The OK button, without a purchase, calls firstOpenPurchase, which sets "PreviouslyStarted"
     * and opens ViewPagerActivity once; with a purchase it only sets the flag. The dialog is
     * non-cancelable only while "PreviouslyStarted" is false and onceOpen is not yet set, so later
     * builds stay cancelable.
     */
    private void showGuideDialog(final boolean bought){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        ViewGroup viewGroup = (ViewGroup) activity.findViewById(R.id.camera_fragment);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_first_open_guide, viewGroup, false);
        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialogView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bought) {
                    firstOpenPurchase();
                }else{
                    sharedPreferences.edit().putBoolean("PreviouslyStarted", true).apply();
                }
                alertDialog.dismiss();
            }
        });

        if (!sharedPreferences.getBoolean("PreviouslyStarted", false) && !onceOpen){
            onceOpen = true;
            alertDialog.setCancelable(false);
        }
    }

    public void setTextCoordinateFormat(){
        txtCoordinateFormat.setText(sharedPreferences.getString("coordinate_formates", "LAT/LON"));
    }

    /**
     * The flag is written before the activity starts, so repeated calls open it at most once while
     * the flag stays stored.
     */
    private void firstOpenPurchase(){
        if(!sharedPreferences.getBoolean("PreviouslyStarted", false)) {
            sharedPreferences.edit().putBoolean("PreviouslyStarted", Boolean.TRUE).apply();
            Intent intent = new Intent(activity, ViewPagerActivity.class);
            activity.startActivity(intent);
        }
    }


    /**
     * Despite the name, it forces capture modes to shown: it saves true, checks the switch and
     * shows the overlays. This setChecked does not run the switch's own action unless a touch has
     * left captureModeIsTouched set.
     */
    public void offCaptureMode(){
        SavePreferences("btnShowCaptureModes", true);
        btnShowCaptureModes.setChecked(true);
        showCaptureModes(true);
    }

    /**
     * Animates the row from its current height to 0 over 200 ms, replacing its layout params with
     * new LinearLayout params on each frame. This assumes the parent is a LinearLayout and drops
     * any margins or weights the old params held. Each frame logs the height from the last layout
     * pass.
     */
    private void hideUpdateAddressTime(){
        ValueAnimator anim = ValueAnimator.ofInt(updateAddressTime.getHeight(), 0);
        anim.setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (Integer) valueAnimator.getAnimatedValue());
                updateAddressTime.setLayoutParams(layoutParams);
                Log.d("animSM", "onAnimationUpdate: " + updateAddressTime.getHeight());
            }
        });
        anim.start();
    }


    /**
     * Runs only when the row is fully collapsed, so repeated calls don't restart it. The target is
     * showCaptureMode's current height; for example, 144 px animates from 0 to 144 over 200 ms.
     */
    private void showUpdateAddressTimeAnimated(){
        if(updateAddressTime.getHeight()==0) {
            ValueAnimator anim = ValueAnimator.ofInt(0, showCaptureMode.getHeight());
            anim.setDuration(200);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (Integer) valueAnimator.getAnimatedValue());
                    updateAddressTime.setLayoutParams(layoutParams);
                }
            });
            anim.start();
        }
    }

    /**
     * The same collapse as hideUpdateAddressTime, applied to the camera-mode switch row and
     * without logging.
     */
    private void hideSwitchCameraMode(){
        ValueAnimator anim = ValueAnimator.ofInt(llSwitchCameraMode.getHeight(), 0);
        anim.setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (Integer) valueAnimator.getAnimatedValue());
                llSwitchCameraMode.setLayoutParams(layoutParams);
            }
        });
        anim.start();
    }

    /**
     * Expands only from height 0, up to showCaptureMode's height, matching the update-address row.
     */
    private void showSwitchCameraModeAnimated(){
        if(llSwitchCameraMode.getHeight()==0) {
            ValueAnimator anim = ValueAnimator.ofInt(0, showCaptureMode.getHeight());
            anim.setDuration(200);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (Integer) valueAnimator.getAnimatedValue());
                    llSwitchCameraMode.setLayoutParams(layoutParams);
                }
            });
            anim.start();
        }
    }

    /**
     * Closes only the dialog last stored in the field. Choosers it has since replaced, and the
     * pack dialog, are not reached.
     */
    public void checkIfAlertDialogIsOpen(){
        if(alertDialog!=null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
    }
}
