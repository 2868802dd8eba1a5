/*
 * Builds and runs the camera's settings page. Every switch, three-way toggle, seek bar and list
 * dialog reads its starting state from the "MY_SHARED_PREF" preferences, either directly or
 * through OverlayPrefs, CameraSettings and CloudPreferences, and writes the user's choice back as
 * it changes. onCreate opens the preferences and stores, onCreateView inflates the layout into the
 * SettingsFragmentViews holder and wires it in setupSettingsViews, and later handlers reach the
 * camera screen through the CameraControls listener given to setListener. Features gated by
 * Utils.hasAccess fall back to a free value and open showIndustryPackDialog, whose buy button
 * starts openPurchase. Cloud, trial and filename screens are started for a result and handled in
 * onActivityResult.
 */
package com.veltazo.camera;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltazo.R;
import com.veltazo.activity.ExportFilenameActivity;
import com.veltazo.cameraUtils.CameraMode;
import com.veltazo.cloud.CloudActivity;
import com.veltazo.cloud.CloudPreferences;
import com.veltazo.cloud.CloudStorage;
import com.veltazo.model.ExportFilenameProperty;
import com.veltazo.splash.SplashActivity;
import com.veltazo.util.LocationTracker;
import com.veltazo.util.OneDriveAccountType;
import com.veltazo.util.PurchaseManager;
import com.veltazo.util.Utils;
import com.veltazo.viewPager.ViewPagerActivity;
import com.veltazo.widget.TripleToggleButton;

import app.databinding.CloudChooserDialogBinding;
import app.databinding.OneDriveChooserBinding;
import app.databinding.CameraSettingsBinding;
import app.ui.options.DateFormatPicker;
import app.ui.options.FilterPicker;

import billing.BillingManager;

import kotlin.Unit;

import overlay.OverlayPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CameraSettingsFragment extends Fragment implements View.OnClickListener, TripleToggleButton.OnTripleButtonClickListener, CompoundButton.OnCheckedChangeListener {


    /**
     * Holder for the inflated views. It is created in onCreateView and set to null in
     * onDestroyView, so it can only be used between those two calls.
     */
    private SettingsFragmentViews binding;
    /**
     * Overlay and watermark settings, such as date, separators, crosshair, text size and colour,
     * opacity, notes text and font. They are stored through OverlayPrefs over the same
     * SharedPreferences instance as preferences.
     */
    private OverlayPrefs settingsStore;
    /**
     * Reads the picture size label for updateNotesFontLabel. showPictureSizeDialog saves through
     * its own CameraSettings built over the same preferences.
     */
    private CameraSettings pictureSizeStore;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate. That order is what lets
     * onCreate open the preferences from it.
     */
    private Context context;
    private SharedPreferences preferences;
    /**
     * Camera-screen callbacks, null until setListener is called. Many handlers check it for null
     * before calling.
     */
    private CameraControls listener;
    /**
     * Set by the capture-modes touch listener and cleared by onCheckedChanged. Only a checked
     * change that follows a touch is acted on, so setChecked calls made in code
     * (selectCaptureModesButton, or the forced re-check for users without access) do not save or
     * animate anything.
     */
    private Boolean captureModesTouched = false;
    private static final String TAG = CameraSettingsFragment.class.getSimpleName();
    private CameraActivity cameraActivity;
    /**
     * True until refreshCameraButtons first finishes handling the camera-mode button. While it is
     * true, a saved street mode selects its button without animating the GPS section open. The
     * early return for users without access leaves it true.
     */
    private boolean cameraModeInitial = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences =  context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        settingsStore = new OverlayPrefs(preferences);
        pictureSizeStore = new CameraSettings(preferences);
        preferences.edit().putBoolean("is_btnTry_used", true);
        preferences.edit().putBoolean("project_btn_turn", true);
        preferences.edit().putInt("trial_counter", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before setupSettingsViews, which reads every view through binding.
        binding = new SettingsFragmentViews(CameraSettingsBinding.inflate(inflater, container, false));

        setupSettingsViews();

        // Assigned only after setupSettingsViews, so that setup cannot use cameraActivity
        // directly. It is read later by openPurchase and onResetConfirmed when the user clicks.
        cameraActivity = (CameraActivity) getActivity();

        // Runs after setupSettingsViews has called updateTrialButton, so a purchase or active
        // trial seen by Utils overrides the state set from the "is_btnTry_used" flag.
        updateShootButtons();

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stops the watermark section from taking part in nested scrolling inside the settings
        // page.
        binding.vWatermark.getRoot().setNestedScrollingEnabled(false);

        // When capture modes were last saved as hidden, the content panel starts at height 0.
        // expandCaptureModesPanel only animates when the current height is 0, so this starting
        // state is what lets a later expand run.
        final boolean needToShowCaptureModes = preferences.getBoolean("btnShowCaptureModes", true);
        if (!needToShowCaptureModes) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0);
            binding.vCaptureModes.llCaptureModesContent.setLayoutParams(params);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView, so the holder does not keep the destroyed layout
        // alive.
        binding = null;
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume, so returning from ExportFilenameActivity, opened in onClick,
        // shows the filename format saved there.
        updateCustomFilenamePreview();
    }

    /**
     * Gets the shared BillingManager for the application context and registers a result listener
     * before launching the purchase flow on the camera activity. Needs cameraActivity, so it can
     * only run after onCreateView.
     */
    public void openPurchase() {
        BillingManager wrapper = BillingManager.Companion.obtain(cameraActivity.getApplicationContext());
        wrapper.setPurchaseSuccessfulListener(billingResult -> {
            // Only an OK response code unlocks the page; any other code leaves it as it is.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // onPurchaseCompleted runs 300 ms later on the main thread, because it changes
                // views.
                new Handler(Looper.getMainLooper()).postDelayed(this::onPurchaseCompleted, 300);
            }
            return null;
        });
        wrapper.launchPurchaseFlow(cameraActivity);
    }

    /**
     * Greys out the buy and trial buttons, swaps the locked cloud listeners for the real ones
     * (through disableTrialButton) and then re-applies the purchase state from Utils.
     */
    private void onPurchaseCompleted() {
        disableTrialButton();
        updateShootButtons();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupSettingsViews() {
        setupCloudListeners();

        binding.btnManageSubscription.setOnClickListener(this::onPackClicked);
        binding.btnRestorePurchase.setOnClickListener(CameraSettingsFragment::onRestorePurchaseClicked);
        binding.settingsCameraIcon.setOnClickListener(this);
        binding.btnCoordinateFormat.setOnClickListener(this);

        // ---------------------------------------- camera modes ----------------------------------------
        binding.vCaptureModes.settingsCameraModeBtn.setLabels(getString(R.string.camera_mode_compass), getString(R.string.camera_mode_building),
                getString(R.string.camera_mode_street));
        // After the labels and the listener, refreshCameraButtons selects the saved index. A saved
        // street mode without access is reset to compass there, and the pack dialog opens while
        // the page is being built.
        binding.vCaptureModes.settingsCameraModeBtn.setOnTripleButtonClickListener(this);
        refreshCameraButtons(binding.vCaptureModes.settingsCameraModeBtn);
        binding.settingsFlashBtn.setLabels(getString(R.string.flash_auto), getString(R.string.flash_on), getString(R.string.flash_off));
        binding.settingsFlashBtn.setOnTripleButtonClickListener(this);
        refreshCameraButtons(binding.settingsFlashBtn);
        binding.settingsQualityBtn.setLabels(getString(R.string.quality_low), getString(R.string.quality_medium), getString(R.string.quality_high));
        binding.settingsQualityBtn.setOnTripleButtonClickListener(this);
        refreshCameraButtons(binding.settingsQualityBtn);
        // The update-frequency toggle reuses the quality labels for its three positions. The
        // stored index is the same 0–2 as quality, defaulting to 2.
        binding.settingsUpdateFrequency.setLabels(getString(R.string.quality_low), getString(R.string.quality_medium), getString(R.string.quality_high));
        binding.settingsUpdateFrequency.setOnTripleButtonClickListener(this);
        refreshCameraButtons(binding.settingsUpdateFrequency);

        // ---------------------------------------- GPS ----------------------------------------
        binding.btnShowGPS.setChecked(preferences.getBoolean("btnShowGPS", true));
        // btnShowGPS, btnBRG and btnLatLon share onCheckedChanged. The master switch and its sub
        // switches are kept in step by that method and updateGpsToggles.
        binding.btnShowGPS.setOnCheckedChangeListener(this);
        binding.btnBRG.setChecked(preferences.getBoolean("btnBRG", true));
        binding.btnBRG.setOnCheckedChangeListener(this);
        binding.btnLatLon.setChecked(preferences.getBoolean("btnLatLon", true));
        binding.btnLatLon.setOnCheckedChangeListener(this);

        // ---------------------------------------- capture modes ----------------------------------------
        binding.vCaptureModes.captureModesChecker.setChecked(preferences.getBoolean("btnShowCaptureModes", true));
        binding.vCaptureModes.captureModesChecker.setOnCheckedChangeListener(this);
        // The touch handler only raises captureModesTouched and returns false, so the switch still
        // toggles normally. The checked change that follows is then treated as coming from the
        // user.
        binding.vCaptureModes.captureModesChecker.setOnTouchListener(this::onCaptureModesTouch);
        binding.vCaptureModes.btnSwitchCaptureModes.setChecked(preferences.getBoolean("btnSwitchCaptureModes", true));
        binding.vCaptureModes.btnSwitchCaptureModes.setOnCheckedChangeListener(this);

        binding.btnTrueNorth.setChecked(preferences.getBoolean("btnTrueNorth", true));
        binding.btnTrueNorth.setOnCheckedChangeListener(this);
        binding.btnUseMetricUnits.setChecked(preferences.getBoolean("btnUseMetricUnits", true));
        binding.btnUseMetricUnits.setOnCheckedChangeListener(this);
        binding.btnShowGPSWithIcon.setChecked(preferences.getBoolean("btnShowGPSWithIcon", true));
        binding.btnShowGPSWithIcon.setOnCheckedChangeListener(this);
        binding.btnGPSAlert.setChecked(preferences.getBoolean("btnGPSAlert", true));
        binding.btnGPSAlert.setOnCheckedChangeListener(this);
        // The landscape switch is stored under "btnLandscapeModeBlocked", default false.
        // onCheckedChanged writes the same key.
        binding.btnLandscapeMode.setChecked(preferences.getBoolean("btnLandscapeModeBlocked", false));
        binding.btnLandscapeMode.setOnCheckedChangeListener(this);
        binding.btnSwitchCameraMode.setChecked(preferences.getBoolean("btnSwitchCameraMode", true));
        binding.btnSwitchCameraMode.setOnCheckedChangeListener(this);
        // Shutter sound is stored under "play_shutter_sound_sp" rather than a key named after the
        // view.
        binding.btnPlayShutterSound.setChecked(preferences.getBoolean("play_shutter_sound_sp", true));
        binding.btnPlayShutterSound.setOnCheckedChangeListener(this);
        binding.btnAutosaveOriginalPhoto.setChecked(preferences.getBoolean("btnAutosaveOriginalPhoto", true));
        binding.btnAutosaveOriginalPhoto.setOnCheckedChangeListener(this);
        binding.btnAutosaveStampedPhoto.setChecked(preferences.getBoolean("btnAutosaveStampedPhoto", true));
        binding.btnAutosaveStampedPhoto.setOnCheckedChangeListener(this);
        binding.btnAltitude.setChecked(preferences.getBoolean("btnAltitude", true));
        binding.btnAltitude.setOnCheckedChangeListener(this);
        binding.switchExportArchive.setChecked(preferences.getBoolean("export_files_as_zip_sp", true));
        binding.switchExportArchive.setOnCheckedChangeListener(this);
        binding.switchMailArchive.setChecked(preferences.getBoolean("mail_files_as_zip_sp", true));
        binding.switchMailArchive.setOnCheckedChangeListener(this);
        binding.btnAccuracy.setChecked(preferences.getBoolean("btnAccuracy", true));
        binding.btnAccuracy.setOnCheckedChangeListener(this);
        binding.btnShowPlumbIndicator.setChecked(preferences.getBoolean("plumbIndicator", true));
        binding.btnShowPlumbIndicator.setOnCheckedChangeListener(this);

        // ---------------------------------------- user profile ----------------------------------------
        String version = getResources().getString(R.string.app_name) + " 2.40.13";
        binding.tvVersion.setVisibility(View.VISIBLE);
        binding.tvVersion.setText(version);
        // This text is replaced a few lines further down by updateNotesFontLabel, which shows the
        // picture size from pictureSizeStore.
        binding.vPictureSize.tvPictureSize.setText(preferences.getString("notes_font_size_name", "12pt"));
        // Both the section root and btnChoosePictureSize send clicks to onClick. There,
        // btn_choose_picture_size and menu_choose_photo_size both open showPictureSizeDialog.
        binding.vPictureSize.getRoot().setOnClickListener(this);
        binding.btnPrivacyPolicy.setOnClickListener(this);
        binding.btnRateVeltazo.setOnClickListener(this);
        binding.btnFeedback.setOnClickListener(this);
        binding.btnBuy.setOnClickListener(this);
        binding.btnDisclaimer.setOnClickListener(this);
        binding.btnResetSettings.setOnClickListener(this);
        binding.btnInfoHelp.setOnClickListener(this);
        // btnChooseFontSize is the same view as vWatermark.tvFont. The onFontChosen listener set
        // further down replaces this one.
        binding.btnChooseFontSize.setOnClickListener(this);
        updateCoordinateLabel();
        binding.btnTry.setOnClickListener(this);
        // Sets the trial button from the stored flag only. updateShootButtons, called after setup,
        // can then disable it further.
        updateTrialButton();
        setupTimeSettingsListener();
        binding.vPictureSize.btnChoosePictureSize.setOnClickListener(this);
        updateNotesFontLabel();
        binding.vCaptureModes.btnUpdatingDistance.setOnClickListener(this);
        // Runs after the GPS listeners are attached. If it flips btnShowGPS, onCheckedChanged runs
        // for it. Because the master is only turned on when a sub switch is on, and only turned
        // off when all are off, that call does not cascade.
        updateGpsToggles();
        // The listener goes on before setChecked here. Restoring a checked state the switch did
        // not already have calls onSelfTimerToggled, which saves the same value again and notifies
        // the listener when one is set.
        binding.btnSelfTimer.setOnCheckedChangeListener(this::onSelfTimerToggled);
        binding.btnSelfTimer.setChecked(preferences.getBoolean("SELF_TIMER_SP", true));

        // The distance label is the stored label string for the current unit system, with "5m" or
        // "20ft" when none is saved. The shared index is only used when the units switch changes
        // (updateUpdatingDistanceLabel).
        if (preferences.getBoolean("btnUseMetricUnits", true)) {
            binding.vCaptureModes.tvUpdatingDistance.setText(preferences.getString("updating_distance_metrics", "5m"));
        } else {
            binding.vCaptureModes.tvUpdatingDistance.setText(preferences.getString("updating_distance_english", "20ft"));
        }

        // Without an accelerometer bearing and true north can't be shown
        if (!preferences.getBoolean("FEATURE_SENSOR_ACCELEROMETER", false)) {
            // btnBRG's listener is already attached, so unchecking a checked BRG switch runs its
            // onCheckedChanged branch: it saves false, calls updateGpsToggles and calls
            // hideControls.
            binding.btnBRG.setEnabled(false);
            binding.btnBRG.setChecked(false);
            binding.btnTrueNorth.setEnabled(false);
            // Both keys are written false whenever the accelerometer flag is missing or false, so
            // a value saved earlier on such a device is overwritten each time the page is built.
            savePreference("btnTrueNorth", false);
            savePreference("btnBRG", false);
        }

        // ---------------------------------------- watermark ----------------------------------------
        binding.vWatermark.switchDate.setOnCheckedChangeListener(this::onGpsToggled);
        // onGpsToggled is attached first, so a saved "on" state shows the date options group
        // during setup.
        binding.vWatermark.switchDate.setChecked(settingsStore.isDateEnabled());

        TripleToggleButton dateModeButton = binding.vWatermark.toggleDateMode;
        OverlayPrefs.DateMode localDateTime = OverlayPrefs.DateMode.LocalDateTime;
        // Labels follow the DateMode order LocalDateTime, LocalDate, UTCDate. The selection is the
        // ordinal and onDateFormatSelected maps it back with fromIndex, so the enum order and the
        // label order must match.
        dateModeButton.setLabels(localDateTime.getLabel(requireContext()), OverlayPrefs.DateMode.LocalDate.getLabel(requireContext()),
                OverlayPrefs.DateMode.UTCDate.getLabel(requireContext()));
        binding.vWatermark.toggleDateMode.setSelectedButton(settingsStore.getDateMode().ordinal());
        // The time options are shown only for LocalDateTime, index 0. This is the same rule
        // onDateFormatSelected applies when the user changes the mode.
        if (settingsStore.getDateMode() != localDateTime) {
            binding.vWatermark.llTimeOptions.setVisibility(View.GONE);
        }
        binding.vWatermark.toggleDateMode.setOnTripleButtonClickListener(this::onDateFormatSelected);
        binding.vWatermark.toggleDateMode.setTextSize(14.0F);

        binding.vWatermark.tvDateFormat.setText(settingsStore.getDateFormat().getTitle());
        binding.vWatermark.tvDateFormat.setOnClickListener(this::onDateFormatClicked);

        List<String> separators = OverlayPrefs.getDateSeparators();
        // The separator row appears only when the date format's title contains "-" and the date is
        // enabled. onLocationSelected applies the same test after a new format is picked.
        binding.vWatermark.llDateSeparator.setVisibility(settingsStore.getDateFormat().getTitle().contains("-") && settingsStore.isDateEnabled() ? View.VISIBLE : View.GONE);
        // Needs at least three separators. The stored index selects the button, and
        // onProjectNameFormatSelected turns the chosen index back into the separator string.
        binding.vWatermark.toggleDateSeparator.setLabels(separators.get(0), separators.get(1), separators.get(2));
        binding.vWatermark.toggleDateSeparator.setSelectedButton(settingsStore.getDateSeparatorIndex());
        binding.vWatermark.toggleDateSeparator.setOnTripleButtonClickListener(this::onProjectNameFormatSelected);

        binding.vWatermark.switchDetail.setOnCheckedChangeListener(this::onDetailToggled);
        binding.vWatermark.switchDetail.setChecked(settingsStore.getTimeZone());
        // Its listener is attached first, so restoring a state that differs from the layout's
        // shows the options group and calls onWatermarkToggled.
        binding.vWatermark.switchWatermark.setOnCheckedChangeListener(this::onVisibilityToggled);
        binding.vWatermark.switchWatermark.setChecked(settingsStore.isTiltRollEnabled());

        List<String> toggleOptions = OverlayPrefs.getWatermarkModes();
        // Two-option toggles, with null as the third label. A stored flag of true selects position
        // 1, and each handler stores selectedValue == 1. For example, picking the second option
        // sets the flag true.
        binding.vWatermark.toggleTimeFormat.setLabels(toggleOptions.get(0), toggleOptions.get(1), null);
        binding.vWatermark.toggleTimeFormat.setSelectedButton(settingsStore.getCrosshairFlag() ? 1 : 0);
        binding.vWatermark.toggleTimeFormat.setOnTripleButtonClickListener(this::onTimeFormatSelected);
        binding.vWatermark.toggleFormat.setLabels(toggleOptions.get(0), toggleOptions.get(1), null);
        binding.vWatermark.toggleFormat.setSelectedButton(settingsStore.getRollFlag() ? 1 : 0);
        binding.vWatermark.toggleFormat.setOnTripleButtonClickListener(this::onFormatSelected);
        binding.vWatermark.toggleMetrics.setLabels(toggleOptions.get(0), toggleOptions.get(1), null);
        binding.vWatermark.toggleMetrics.setSelectedButton(settingsStore.getTiltFlag() ? 1 : 0);
        binding.vWatermark.toggleMetrics.setOnTripleButtonClickListener(this::onMetricsSelected);

        // ---------------------------------------- crosshair ----------------------------------------
        List<String> crosshairSizes = OverlayPrefs.getCrosshairSizes();
        // Crosshair size, text size and text colour each map the selected index 0–2 into their
        // OverlayPrefs list and store the string, not the index.
        binding.vWatermark.toggleCrosshairSize.setLabels(crosshairSizes.get(0), crosshairSizes.get(1), crosshairSizes.get(2));
        binding.vWatermark.toggleCrosshairSize.setSelectedButton(settingsStore.getCrosshairSizeIndex());
        binding.vWatermark.toggleCrosshairSize.setOnTripleButtonClickListener(this::onCaptureOptionSelected);

        List<String> textRollSizes = OverlayPrefs.getTextRollSizes();
        binding.vWatermark.toggleTextSize.setLabels(textRollSizes.get(0), textRollSizes.get(1), textRollSizes.get(2));
        binding.vWatermark.toggleTextSize.setSelectedButton(settingsStore.getTextRollSizeIndex());
        binding.vWatermark.toggleTextSize.setOnTripleButtonClickListener(this::onStyleOptionSelected);

        binding.vWatermark.switchHourFormat.setOnCheckedChangeListener(this::onOptionToggled);
        binding.vWatermark.switchHourFormat.setChecked(settingsStore.getHourFormatFlag());

        List<String> textColors = OverlayPrefs.getTextColors();
        binding.vWatermark.toggleTextColor.setLabels(textColors.get(0), textColors.get(1), textColors.get(2));
        binding.vWatermark.toggleTextColor.setSelectedButton(settingsStore.getTextColorIndex());
        binding.vWatermark.toggleTextColor.setOnTripleButtonClickListener(this::onUnitOptionSelected);

        // The opacity range is 0–100 and is shown as "<n> %". The progress is set before the
        // listener is attached, so restoring does not write it back.
        binding.vWatermark.seekOpacity.setMax(100);
        binding.vWatermark.seekOpacity.setProgress(settingsStore.getBackgroundGradient());
        binding.vWatermark.tvOpacity.setText(settingsStore.getBackgroundGradient() + " %");
        binding.vWatermark.seekOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every step of a drag is saved and shown, for example 37 gives "37 %".
                settingsStore.setBackgroundGradient(progress);
                binding.vWatermark.tvOpacity.setText(progress + " %");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The camera screen is told only once, when the finger lifts, with the final value
                // rather than every intermediate step.
                listener.setOverlayOpacity(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
        });

        // The text is set before the watcher is attached, so restoring it is not saved again.
        // After that, each edit stores the whole current text.
        binding.vWatermark.etNotes.setText(settingsStore.getWatermark());
        binding.vWatermark.etNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                settingsStore.setWatermark(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        // Tapping the notes field checks access: without it the pack dialog opens, with it the
        // field becomes editable.
        binding.vWatermark.etNotes.setOnClickListener(this::onWatermarkClicked);

        binding.vWatermark.tvFont.setText(settingsStore.getFontSize().getTitle());
        binding.vWatermark.tvFont.setOnClickListener(this::onFontChosen);

        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        binding.tvCopyright.setText(getString(R.string.splash_screen_rights_reserved, year));
        binding.btnCustomFilename.setOnClickListener(this);
        // The restore-help text is built from HTML. LinkMovementMethod on the next line makes its
        // link respond to taps.
        binding.tvRestoreInfo.setText(Html.fromHtml("<p> If you have previously purchased the Industry Pack and it\u2019s not being recognised, please refer to  <a href=\""
                + "https://app.example/article/how-to-restore-the-industry-pack-for-android-app/"
                + "\">\"How to restore the Industry Pack\"</a> article on the Examplecam website, to resolve the issue.</p>"));
        binding.tvRestoreInfo.setMovementMethod(LinkMovementMethod.getInstance());

        // Fills the cloud and subfolder labels from CloudPreferences and hides the subfolder rows
        // for sides with no cloud.
        refreshCloudStatus();
    }

    /**
     * Measures the content at the current width with unlimited height to get its natural height h,
     * even while its layout params pin it to 0. It animates from 0 to h over 200 ms only if the
     * panel is currently collapsed. For a content height of 240 px the heights run 0 to 240, and
     * the panel keeps that fixed pixel height afterwards.
     */
    private void expandCaptureModesPanel() {
        int width, height;

        width = View.MeasureSpec.makeMeasureSpec(binding.vCaptureModes.llCaptureModesContent.getWidth(), View.MeasureSpec.EXACTLY);
        height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        binding.vCaptureModes.llCaptureModesContent.measure(width, height);

        final int h = binding.vCaptureModes.llCaptureModesContent.getMeasuredHeight();

        if (binding.vCaptureModes.llCaptureModesContent.getHeight() == 0) {
            ValueAnimator animator = ValueAnimator.ofInt(0, h);
            animator.setDuration(200);
            animator.addUpdateListener(this::onCaptureModesAnimationUpdate);
            animator.start();
        }
    }

    /**
     * Returning false leaves the event unconsumed, so the switch still handles the tap itself.
     */
    private boolean onCaptureModesTouch(View view, MotionEvent motionEvent) {
        captureModesTouched = true;
        return false;
    }

    /**
     * Animates from the measured natural height down to 0 over 200 ms. There is no height check,
     * so it runs on every call.
     */
    private void collapseCaptureModesPanel() {
        int width, height;

        width = View.MeasureSpec.makeMeasureSpec(binding.vCaptureModes.llCaptureModesContent.getWidth(), View.MeasureSpec.EXACTLY);
        height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        binding.vCaptureModes.llCaptureModesContent.measure(width, height);

        ValueAnimator animator = ValueAnimator.ofInt(binding.vCaptureModes.llCaptureModesContent.getMeasuredHeight(), 0);
        animator.setDuration(200);

        animator.addUpdateListener(this::animateCaptureModesHeight);
        animator.start();
    }

    /**
     * Each animation frame replaces the layout params with full width and the animated height,
     * which triggers a new layout pass.
     */
    private void onCaptureModesAnimationUpdate(ValueAnimator animation) {
        int animatedValue = (int) animation.getAnimatedValue();
        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, animatedValue);
        binding.vCaptureModes.llCaptureModesContent.setLayoutParams(linParams);
    }

    private void animateCaptureModesHeight(ValueAnimator animation) {
        int animatedValue = (int) animation.getAnimatedValue();
        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, animatedValue);
        binding.vCaptureModes.llCaptureModesContent.setLayoutParams(linParams);
    }

    /**
     * Same measure-then-animate pattern as expandCaptureModesPanel, applied to the GPS section. It
     * only runs when the section is laid out at height 0.
     */
    private void expandGpsPanel() {
        int width, height;

        width = View.MeasureSpec.makeMeasureSpec(binding.vCaptureModes.llGpsSection.getWidth(), View.MeasureSpec.EXACTLY);
        height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        binding.vCaptureModes.llGpsSection.measure(width, height);

        final int h = binding.vCaptureModes.llGpsSection.getMeasuredHeight();

        if (binding.vCaptureModes.llGpsSection.getHeight() == 0) {
            ValueAnimator animator = ValueAnimator.ofInt(0, h);
            animator.setDuration(200);
            animator.addUpdateListener(this::onGpsAnimationUpdate);
            animator.start();
        }
    }

    /**
     * Starts from the section's current laid-out height, not the measured one, so an already
     * collapsed section animates from 0 to 0 and stays hidden.
     */
    private void collapseGpsPanel() {
        int width, height;

        width = View.MeasureSpec.makeMeasureSpec(binding.vCaptureModes.llGpsSection.getWidth(), View.MeasureSpec.EXACTLY);
        height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        binding.vCaptureModes.llGpsSection.measure(width, height);

        ValueAnimator animator = ValueAnimator.ofInt(binding.vCaptureModes.llGpsSection.getHeight(), 0);
        animator.setDuration(200);

        animator.addUpdateListener(this::animateGpsPanelHeight);
        animator.start();
    }

    private void onGpsAnimationUpdate(ValueAnimator animation) {
        int animatedValue = (int) animation.getAnimatedValue();
        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, animatedValue);
        binding.vCaptureModes.llGpsSection.setLayoutParams(linParams);
    }

    private void animateGpsPanelHeight(ValueAnimator animation) {
        int animatedValue = (int) animation.getAnimatedValue();
        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, animatedValue);
        binding.vCaptureModes.llGpsSection.setLayoutParams(linParams);
    }

    /**
     * Public refresh for the camera screen to call. It re-applies the purchase state, the
     * picture-size label and the notes field's focusability, drops focus from the notes field and
     * resyncs the flash toggle.
     */
    public void refreshAll() {
        updateShootButtons();
        updateNotesFontLabel();
        updateFocusableWatermark();
        binding.vWatermark.etNotes.clearFocus();
        // Refreshes flash button on flash switching
        refreshCameraButtons(binding.settingsFlashBtn);
    }

    /**
     * Lets the camera screen resync the mode toggle after it changes the mode itself. The
     * street-mode access check in refreshCameraButtons runs again each time.
     */
    public void refreshCameraModeButtons() {
        refreshCameraButtons(binding.vCaptureModes.settingsCameraModeBtn);
    }

    /**
     * Selects a toggle's button from its stored int, chosen by view id. Flash defaults to 0, and
     * quality and update frequency to 2. A stored value outside 0–2 leaves the toggle's selection
     * as it was.
     */
    private void refreshCameraButtons(View view) {
        int id = view.getId();
        if (id == R.id.settings_camera_mode_btn) {
            switch (preferences.getInt("camera_mode", 0)) {
                case 0:
                    binding.vCaptureModes.settingsCameraModeBtn.setSelectedButton(0);
                    // Compass and building re-save the value they just read and collapse the GPS
                    // section.
                    savePreference("camera_mode", CameraMode.COMPASS.getValue());
                    collapseGpsPanel();
                    break;
                case 1:
                    binding.vCaptureModes.settingsCameraModeBtn.setSelectedButton(1);
                    savePreference("camera_mode", CameraMode.BUILDING.getValue());
                    collapseGpsPanel();
                    break;
                case 2:
                    // Street mode needs access. With access the GPS section opens, except on the
                    // first pass. Without access the mode falls back to compass, the listener is
                    // told and the method returns before cameraModeInitial is cleared.
                    if (Utils.hasAccess(context)) {
                        binding.vCaptureModes.settingsCameraModeBtn.setSelectedButton(2);
                        if (!cameraModeInitial) {
                            expandGpsPanel();

                        }
                    } else {
                        binding.vCaptureModes.settingsCameraModeBtn.setSelectedButton(0);
                        savePreference("camera_mode", CameraMode.COMPASS.getValue());
                        showIndustryPackDialog(getResources().getString(R.string.dialog_pack_alert_for_street_mode));
                        if (listener != null) {
                            listener.setCameraMode(CameraMode.COMPASS);
                        }
                        return;
                    }
                    break;
            }

            cameraModeInitial = false;
        } else if (id == R.id.settings_flash_btn) {
            switch (preferences.getInt("Flash", 0)) {
                case 0:
                    binding.settingsFlashBtn.setSelectedButton(0);
                    break;
                case 1:
                    binding.settingsFlashBtn.setSelectedButton(1);
                    break;
                case 2:
                    binding.settingsFlashBtn.setSelectedButton(2);
                    break;
            }
        } else if (id == R.id.settings_quality_btn) {
            switch (preferences.getInt("camera_quality", 2)) {
                case 0:
                    binding.settingsQualityBtn.setSelectedButton(0);
                    break;
                case 1:
                    binding.settingsQualityBtn.setSelectedButton(1);
                    break;
                case 2:
                    binding.settingsQualityBtn.setSelectedButton(2);
                    break;
            }
        } else if (id == R.id.settings_update_frequency) {
            switch (preferences.getInt("location_update_frequency", 2)) {
                case 0:
                    binding.settingsUpdateFrequency.setSelectedButton(0);
                    break;
                case 1:
                    binding.settingsUpdateFrequency.setSelectedButton(1);
                    break;
                case 2:
                    binding.settingsUpdateFrequency.setSelectedButton(2);
                    break;
            }
        }
    }

    /**
     * Each overload writes one key with apply, which commits in memory at once and to disk in the
     * background.
     */
    private void savePreference(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * putBoolean takes a primitive, so value is unboxed and must not be null.
     */
    private void savePreference(String key, Boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    private void savePreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Shows the label stored by showCoordinateFormatDialog, or "LAT/LON" when none is saved.
     */
    public void updateCoordinateLabel() {
        binding.tvCoordinateFormat.setText(preferences.getString("coordinate_formates", "LAT/LON"));
    }

    /**
     * Both unit arrays are read with the one shared "updating_distance_index". Index 2 saved from
     * the English dialog therefore shows metric entry 2 after switching to metric units, which
     * only works while both arrays hold that index.
     */
    private void updateUpdatingDistanceLabel(boolean isMetricsSelected) {
        int updatingDistanceIndex = preferences.getInt("updating_distance_index", 0);

        if (!isMetricsSelected) {
            String[] distanceEnglish = getResources().getStringArray(R.array.gps_updating_distance_english);
            binding.vCaptureModes.tvUpdatingDistance.setText(distanceEnglish[updatingDistanceIndex]);
        } else {
            String[] distanceMetrics = getResources().getStringArray(R.array.gps_updating_distance_metrics);
            binding.vCaptureModes.tvUpdatingDistance.setText(distanceMetrics[updatingDistanceIndex]);
        }
    }

    /**
     * Public so the camera screen can refresh the label after it changes the picture size.
     */
    public void updateNotesFontLabel() {
        binding.vPictureSize.tvPictureSize.setText(pictureSizeStore.getPictureSizeString());    // Displays current picture size
    }

    /**
     * Checks the switch from code. captureModesTouched is false, so onCheckedChanged neither saves
     * nor animates.
     */
    public void selectCaptureModesButton() {
        binding.vCaptureModes.captureModesChecker.setChecked(true);
    }

    /**
     * Called by the camera screen. Until it is called, handlers that check for null skip their
     * notifications.
     */
    public void setListener(CameraControls listener) {
        this.listener = listener;
    }

    /**
     * Click dispatcher for every view registered with this. It branches on view id, and ids with
     * no branch do nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.settings_btn_get_addresses) {
            Log.d(TAG, "onClick: settings_btn_get_addresses");
        } else if (id == R.id.settings_camera_icon) {
            if (listener != null) {
                // Asks the camera screen to move to page 1.
                listener.openPage(1);
            }
        } else if (id == R.id.btn_choose_font_size) {
            showFontSizeDialog();
        } else if (id == R.id.settings_btn_info_help) {
            // The help and privacy buttons open the system viewer for a fixed web page.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/help-centre/"));
            getActivity().startActivity(intent);
        } else if (id == R.id.settings_btn_privacy_policy) {
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/privacy-policy-android/"));
            getActivity().startActivity(intent1);
        } else if (id == R.id.settings_btn_rate_veltazo) {
            openPlayStoreListing();
        } else if (id == R.id.settings_btn_feedback) {
            // The feedback mail body carries the device manufacturer, model, SDK level and release
            // string, so support can see which phone sent it.
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;

            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);     // restricts the chooser to e-mail apps
            selectorIntent.setData(Uri.parse("mailto:"));

            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            // The ACTION_SEND intent carries the address, subject and body. The selector set below
            // limits which apps can take it.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Examplecam Android app (" + "2.40.13" + ") Feedback");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Manufacturer: " + manufacturer + "\nModel: " + model + "\nSDK: " + version + "\nOS version: " + versionRelease);
            emailIntent.setSelector(selectorIntent);
            startActivity(Intent.createChooser(emailIntent, "Send email..."));
        } else if (id == R.id.settings_btn_disclaimer) {
            showDisclaimerDialog();
        } else if (id == R.id.settings_btn_reset_settings) {
            showResetSettingsDialog();
        } else if (id == R.id.btnCoordinateFormat) {
            showCoordinateFormatDialog();
        } else if (id == R.id.settings_btn_buy) {
            openPurchase();
        } else if (id == R.id.settings_btn_try) {
            // Opens the trial pages for result code 1111. onActivityResult updates the trial
            // button and cloud listeners when they report "isTrialUsed".
            startActivityForResult(new Intent(context, ViewPagerActivity.class), 1111);
        } else if (id == R.id.btn_choose_picture_size || id == R.id.menu_choose_photo_size) {
            showPictureSizeDialog();
        } else if (id == R.id.btn_updating_distance) {
            // The distance dialog matches the current units setting, so each stores its label
            // under its own key.
            if (preferences.getBoolean("btnUseMetricUnits", true)) {
                showDistanceMetricsDialog();
            } else {
                showDistanceEnglishDialog();
            }
        } else if (id == R.id.btn_custom_filename_export) {
            // The filename editor opens only with access. Without it the pack dialog opens
            // instead.
            if (Utils.hasAccess(getContext())) {
                startActivity(new Intent(getActivity(), ExportFilenameActivity.class));
            } else {
                showIndustryPackDialog(getString(R.string.industry_pack_needed));
            }
        }
    }


    // ---------------- TOGGLES LISTENERS ----------------------------------------------

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Shared handler for the switches that registered this. Each branch saves the new state
        // under its key, and some then notify the listener.
        int id = compoundButton.getId();
        if (id == R.id.btnShowGPS) {
            savePreference("btnShowGPS", isChecked);

            if (listener != null) {
                // Unlike the sub switches, which call hideControls, the master GPS switch calls
                // showControls.
                listener.showControls();
            }

            if (isChecked) {
                // Turning the master on while all three sub switches are off turns LatLon and
                // Altitude on, and BRG too when the accelerometer flag is set. Each setChecked
                // re-enters this method for that switch.
                if (!binding.btnBRG.isChecked() && !binding.btnLatLon.isChecked() && !binding.btnAltitude.isChecked()) {
                    if (preferences.getBoolean("FEATURE_SENSOR_ACCELEROMETER", false)) {
                        binding.btnBRG.setChecked(true);
                    }

                    binding.btnLatLon.setChecked(true);
                    binding.btnAltitude.setChecked(true);
                }
            } else {
                // Turning the master off unchecks all three. Each sub branch calls
                // updateGpsToggles, so the master can be turned on again briefly while one is
                // still checked, and it ends unchecked once the last one is off.
                binding.btnBRG.setChecked(false);
                binding.btnLatLon.setChecked(false);
                binding.btnAltitude.setChecked(false);
            }
        } else if (id == R.id.btnBRG) {
            savePreference("btnBRG", isChecked);
            updateGpsToggles();
            if (listener != null) {
                listener.hideControls();
            }
        } else if (id == R.id.btnLatLon) {
            savePreference("btnLatLon", isChecked);
            updateGpsToggles();
            if (listener != null) {
                listener.hideControls();
            }
        } else if (id == R.id.btnShowCaptureModes) {
            // Acts only after a touch. The flag is cleared first, so the forced setChecked(true)
            // below re-enters this branch and does nothing.
            if (captureModesTouched) {
                captureModesTouched = false;

                // Without access the panel stays shown and the preference stays true. With access
                // the saved value follows the switch and the panel animates to match.
                if (!Utils.hasAccess(context)) {
                    showIndustryPackDialog(getResources().getString(R.string.dialog_pack_alert_for_capture_modes));
                    savePreference("btnShowCaptureModes", true);
                    binding.vCaptureModes.captureModesChecker.setChecked(true);
                } else {
                    if (binding.vCaptureModes.captureModesChecker.isChecked()) {
                        savePreference("btnShowCaptureModes", true);
                        expandCaptureModesPanel();
                    } else {
                        savePreference("btnShowCaptureModes", false);
                        collapseCaptureModesPanel();
                    }
                }

                if (listener != null) {
                    // switchCamera is called after every touched change, including the one that
                    // was refused for lack of access.
                    listener.switchCamera();
                }
            }
        } else if (id == R.id.btnSwitchCaptureModes) {
            savePreference("btnSwitchCaptureModes", isChecked);
        } else if (id == R.id.btnTrueNorth) {
            savePreference("btnTrueNorth", isChecked);
        } else if (id == R.id.btnUseMetricUnits) {
            savePreference("btnUseMetricUnits", isChecked);
            // Switching units relabels the updating distance from the shared index in the other
            // unit's array.
            updateUpdatingDistanceLabel(isChecked);
            if (listener != null) {
                listener.hideControls();
            }
        } else if (id == R.id.btnShowGPSWithIcon) {
            savePreference("btnShowGPSWithIcon", isChecked);
            if (listener != null) {
                listener.hideControls();
            }
        } else if (id == R.id.btnGPSAlert) {
            savePreference("btnGPSAlert", isChecked);
        } else if (id == R.id.btnLandscapeMode) {
            // The saved key is "btnLandscapeModeBlocked". Checking the switch calls capturePhoto,
            // and unchecking it calls pauseCamera.
            savePreference("btnLandscapeModeBlocked", isChecked);
            if (listener != null) {
                if (isChecked) {
                    listener.capturePhoto();
                } else {
                    listener.pauseCamera();
                }
            }
        } else if (id == R.id.btnSwitchCameraMode) {
            savePreference("btnSwitchCameraMode", isChecked);
            if (listener != null) {
                // Called after the switch is saved, whichever way it moves.
                listener.resumeCamera();
            }
        } else if (id == R.id.btnAutosaveOriginalPhoto) {
            savePreference("btnAutosaveOriginalPhoto", isChecked);
        } else if (id == R.id.btnAutosaveStampedPhoto) {
            savePreference("btnAutosaveStampedPhoto", isChecked);
        } else if (id == R.id.btnAltitude) {
            savePreference("btnAltitude", isChecked);
            updateGpsToggles();
            if (listener != null) {
                listener.hideControls();
            }
        } else if (id == R.id.switchExportArchive) {
            savePreference("export_files_as_zip_sp", isChecked);
        } else if (id == R.id.switchMailArchive) {
            savePreference("mail_files_as_zip_sp", isChecked);
        } else if (id == R.id.btnPlayShutterSound) {
            savePreference("play_shutter_sound_sp", isChecked);
        } else if (id == R.id.btnAccuracy) {
            savePreference("btnAccuracy", isChecked);
            if (listener != null) {
                listener.hideControls();
            }
        } else if (id == R.id.switchUploadingWifiOnly) {
            // This switch only reaches this handler when setupCloudListeners attached it, which
            // happens only with access.
            savePreference("uploading_wifi_only_key", isChecked);
        } else if (id == R.id.btnShowPlumbIndicator) {
            savePreference("plumbIndicator", isChecked);
            if (listener != null) {
                // The plumb switch drives the listener's grid visibility directly with its new
                // state.
                listener.setGridVisible(isChecked);
            }
        }
    }

    private void onTimeFormatSelected(TripleToggleButton v, int selectedValue, int positionChanged) {
        // Position 1 sets the crosshair flag and position 0 clears it.
        settingsStore.setCrosshairFlag(selectedValue == 1);
    }

    /**
     * Only position 0, LocalDateTime, shows the time options. The chosen index is stored as a
     * DateMode through fromIndex.
     */
    private void onDateFormatSelected(TripleToggleButton v, int selectedValue, int positionChanged) {
        if (selectedValue != 0) {
            binding.vWatermark.llTimeOptions.setVisibility(View.GONE);
        } else {
            binding.vWatermark.llTimeOptions.setVisibility(View.VISIBLE);
        }
        settingsStore.setDateMode(OverlayPrefs.DateMode.fromIndex(selectedValue));
    }


    @Override
    public void onSelectionChanged(TripleToggleButton v, int selectedValue, int positionChanged) {
        int id = v.getId();
        if (id == R.id.settings_camera_mode_btn) {
            switch (selectedValue) {
                case 0:
                    collapseGpsPanel();
                    savePreference("camera_mode", CameraMode.COMPASS.getValue());
                    if (listener != null) {
                        listener.setCameraMode(CameraMode.COMPASS);
                    }
                    break;

                case 1:
                    collapseGpsPanel();
                    savePreference("camera_mode", CameraMode.BUILDING.getValue());
                    if (listener != null) {
                        listener.setCameraMode(CameraMode.BUILDING);
                    }
                    break;

                // Street mode without access snaps the toggle back to compass, saves compass,
                // shows the pack dialog and tells the listener compass.
                case 2:
                    if (Utils.hasAccess(context)) {
                        savePreference("camera_mode", 2);
                        expandGpsPanel();
                        if (listener != null) {
                            listener.setCameraMode(CameraMode.STREET);
                        }
                    } else {
                        binding.vCaptureModes.settingsCameraModeBtn.setSelectedButton(0);
                        savePreference("camera_mode", CameraMode.COMPASS.getValue());
                        showIndustryPackDialog(getResources().getString(R.string.dialog_pack_alert_for_street_mode));
                        if (listener != null) {
                            listener.setCameraMode(CameraMode.COMPASS);
                        }
                        return;
                    }
                    break;
            }
        } else if (id == R.id.settings_flash_btn) {
            // With no listener the flash mode counts as supported and is saved. When the listener
            // refuses the mode, nothing is saved, a toast appears and the toggle reselects
            // positionChanged.
            final boolean flashSupported = listener == null || listener.setFlashMode(selectedValue);

            if (flashSupported) {
                switch (selectedValue) {
                    case 0:
                        savePreference("Flash", 0);
                        break;

                    case 1:
                        savePreference("Flash", 1);
                        break;

                    case 2:
                        savePreference("Flash", 2);
                        break;
                }

                if (listener != null) {
                    // The preview is stopped after each saved flash change.
                    listener.stopPreview();
                }
            } else {
                Toast.makeText(getContext(), this.getContext().getString(R.string.flash_not_supported), Toast.LENGTH_LONG).show();
                v.setSelectedButton(positionChanged);
            }
        } else if (id == R.id.settings_quality_btn) {
            switch (selectedValue) {
                case 0:
                    savePreference("camera_quality", 0);
                    break;

                case 1:
                    savePreference("camera_quality", 1);
                    break;

                case 2:
                    savePreference("camera_quality", 2);
                    break;
            }
        } else if (id == R.id.settings_update_frequency) {
            switch (selectedValue) {
                case 0:
                    savePreference("location_update_frequency", 0);
                    break;

                case 1:
                    savePreference("location_update_frequency", 1);
                    break;

                case 2:
                    savePreference("location_update_frequency", 2);
                    break;
            }

            // The location tracker's startUpdates is called after the new frequency has been
            // stored.
            LocationTracker.getInstance().startUpdates();
        }

    }

    private void onFormatSelected(TripleToggleButton view, int selectedValue, int positionChanged) {
        // Position 1 sets the roll flag.
        settingsStore.setRollFlag(selectedValue == 1);
    }

    private void onProjectNameFormatSelected(TripleToggleButton v, int selectedValue, int positionChanged) {
        // Stores the separator string at the chosen index, not the index itself.
        final String selectedDateSeparator = OverlayPrefs.getDateSeparators().get(selectedValue);
        settingsStore.setDateSeparator(selectedDateSeparator);
    }

    private void onMetricsSelected(TripleToggleButton view, int selectedValue, int positionChanged) {
        // Position 1 sets the tilt flag.
        settingsStore.setTiltFlag(selectedValue == 1);
    }

    /**
     * Stores the crosshair size name, then calls lockFocus on the listener. That call has no null
     * check.
     */
    private void onCaptureOptionSelected(TripleToggleButton v, int selectedValue, int positionChanged) {
        final String sizeName = OverlayPrefs.getCrosshairSizes().get(selectedValue);
        settingsStore.setCrosshairSize(sizeName);

        listener.lockFocus();
    }

    /**
     * Stores the text size name and calls startPreview on the listener.
     */
    private void onStyleOptionSelected(TripleToggleButton v, int selectedValue, int positionChanged) {
        final String fontName = OverlayPrefs.getTextRollSizes().get(selectedValue);
        settingsStore.setTextRollSize(fontName);
        listener.startPreview();
    }

    private void onSelfTimerToggled(CompoundButton bt, boolean isChecked) {
        // The self-timer state is written directly under "SELF_TIMER_SP", the key
        // setupSettingsViews reads at startup.
        preferences.edit().putBoolean("SELF_TIMER_SP", isChecked).apply();

        if (listener != null) {
            listener.onSelfTimerChanged();
        }
    }

    /**
     * Opens subscription management through PurchaseManager with the fragment's context.
     */
    private void onPackClicked(View view) {
        PurchaseManager.Companion.openSubscriptions(requireContext());
    }

    /**
     * Static, so it uses the clicked view's context rather than the fragment's.
     */
    private static void onRestorePurchaseClicked(View view) {
        PurchaseManager.Companion.restorePurchases(view.getContext());
    }

    /**
     * Opens the cloud sheet for original photos with request code 8743, highlighting the cloud
     * currently saved for that side.
     */
    private void onPrimaryCloudClicked(View view) {
        openCloudSheet(8743, CloudPreferences.getInstance().getOriginalCloud(preferences), true);
    }

    /**
     * The stamped-photo version uses request code 8744. onActivityResult and onCloudSignOutClicked
     * both tell the two sides apart by these codes.
     */
    private void onSecondaryCloudClicked(View view) {
        openCloudSheet(8744, CloudPreferences.getInstance().getStampedCloud(preferences), false);
    }

    /**
     * This chooser writes the original-photo subfolder, while onSubfolderClicked's writes the
     * stamped one.
     */
    private void onFolderClicked(View view) {
        showFolderChooser();
    }

    private void onSubfolderClicked(View view) {
        showRemoteFolderChooser();
    }

    /**
     * The three locked handlers show the same pack dialog. setupCloudListeners attaches them only
     * when access is missing.
     */
    private void onLockedCloudClicked(View view) {
        showIndustryPackDialog(getString(R.string.industry_pack_needed));
    }

    private void onLockedUpdateClicked(View view) {
        showIndustryPackDialog(getString(R.string.industry_pack_needed));
    }

    private void onLockedCaptureClicked(View view) {
        showIndustryPackDialog(getString(R.string.industry_pack_needed));
    }

    private void onUnitOptionSelected(TripleToggleButton v, int selectedValue, int positionChanged) {
        // Stores the colour name at the chosen index and calls openSettings on the listener,
        // without a null check.
        final String newColor = OverlayPrefs.getTextColors().get(selectedValue);
        settingsStore.setTextColor(newColor);

        listener.openSettings();

    }

    private void onOptionToggled(CompoundButton btn, boolean isChecked) {
        settingsStore.setHourFormatFlag(isChecked);
    }

    private void onDetailToggled(CompoundButton button, boolean isChecked) {
        settingsStore.setTimeZone(isChecked);
    }

    /**
     * The master GPS switch mirrors whether any of BRG, LatLon or Altitude is checked, and the key
     * is rewritten on every call. The switch itself is flipped only when it differs, which limits
     * re-entry into onCheckedChanged.
     */
    private void updateGpsToggles() {
        if (!binding.btnBRG.isChecked() && !binding.btnLatLon.isChecked() && !binding.btnAltitude.isChecked()) {
            // Turn off showGPS if all subswitches turned down
            savePreference("btnShowGPS", false);
            if (binding.btnShowGPS.isChecked()) {
                binding.btnShowGPS.setChecked(false);
            }
        } else {
            savePreference("btnShowGPS", true);
            if (!binding.btnShowGPS.isChecked()) {
                binding.btnShowGPS.setChecked(true);
            }
        }
    }

    /**
     * Saves the tilt/roll state, shows or hides its options group and notifies the listener when
     * one is set.
     */
    private void onVisibilityToggled(CompoundButton button, boolean isChecked) {
        settingsStore.setTiltRollEnabled(isChecked);
        binding.vWatermark.llWatermarkOptions.setVisibility(isChecked ? View.VISIBLE : View.GONE);

        if (listener != null) {
            listener.onWatermarkToggled();
        }
    }

    /**
     * Saves the date state and shows or hides the date options group. The separator row's
     * visibility is not recalculated here.
     */
    private void onGpsToggled(CompoundButton button, boolean isChecked) {
        settingsStore.setDateEnabled(isChecked);
        binding.vWatermark.llDateOptions.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Tries the store app through the market: scheme first, then the store's web page. If neither
     * can be opened, a toast appears.
     */
    private void openPlayStoreListing() {
        try {
            getActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getActivity().getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            try {
                getActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, getString(R.string.app_is_missed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lists the notes text sizes and saves the chosen index and label. The label is the
     * "notes_font_size_name" value setupSettingsViews first shows; the camera is then released
     * through the listener.
     */
    private void showFontSizeDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.font_size_picker_dialog_title));

        final String[] labels = getResources().getStringArray(R.array.notes_overlay_text_sizes);

        builder.setAdapter(new ArrayAdapter<>(context, R.layout.alert_dialog_item, labels), (dialog, position) -> {
                    savePreference("notes_font_size_index", position);
                    savePreference("notes_font_size_name", labels[position]);
                    dialog.dismiss();

                    if (listener != null) {
                        listener.releaseCamera();
                    }
                }
        );

        builder.create();
        builder.show();
    }

    /**
     * Lists the coordinate formats. Without access, positions 11, 12 and 13 store entry 0 instead
     * and open the pack dialog. For example, picking 12 saves formatsArray[0] and index 0.
     * hideControls is called after either branch.
     */
    private void showCoordinateFormatDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle(context.getString(R.string.text_choose_format));

        final String[] formatsArray = context.getResources().getStringArray(R.array.coordinateFormates);

        builder.setAdapter(new ArrayAdapter<>(context, R.layout.alert_dialog_item, formatsArray), (dialog, position) -> {

                    // The last formats need the Industry Pack
                    if (!Utils.hasAccess(context) && (position == 11 || position == 12 || position == 13)) {
                        savePreference("coordinate_formates", formatsArray[0]);
                        savePreference("coordinate_formates_index", 0);
                        binding.tvCoordinateFormat.setText(formatsArray[0]);
                        dialog.dismiss();
                        showIndustryPackDialog(context.getString(R.string.dialog_pack_alert_for_coordinate_format));
                    } else {
                        savePreference("coordinate_formates", formatsArray[position]);
                        savePreference("coordinate_formates_index", position);
                        binding.tvCoordinateFormat.setText(formatsArray[position]);
                        dialog.dismiss();
                    }

                    if (listener != null) {
                        listener.hideControls();
                    }
                }
        );

        builder.create();
        builder.show();
    }

    /**
     * Bottom sheet for the original-photo subfolder. The "none" row is hidden when none is already
     * set, so only a real change is offered.
     */
    private void showFolderChooser() {
        BottomSheetDialog bs = new BottomSheetDialog(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_subfolder_chooser, null);

        // One main-thread handler is shared by the three choices, so the sheet closes 300 ms after
        // the new label is drawn.
        Handler handler = new Handler(Looper.getMainLooper());

        v.findViewById(R.id.tvProjectNameTitle).setOnClickListener((view) -> onLocalProjectNameChosen(handler, bs, view));
        v.findViewById(R.id.tvDateTitle).setOnClickListener((view) -> onLocalDateChosen(handler, bs, view));
        v.findViewById(R.id.tvNoneTitle).setOnClickListener((view) -> onLocalNoneChosen(handler, bs, view));

        if (CloudPreferences.getInstance().getOriginalSubfolder(preferences) == CloudPreferences.Subfolder.NONE) {
            v.findViewById(R.id.tvNoneTitle).setVisibility(View.GONE);
            v.findViewById(R.id.viewNone).setVisibility(View.GONE);
            v.findViewById(R.id.ivNoneIcon).setVisibility(View.GONE);
        }

        bs.setContentView(v);
        bs.show();
    }

    /**
     * Each local choice writes the original subfolder, refreshes the labels and closes the sheet
     * after the delay.
     */
    private void onLocalProjectNameChosen(Handler handler, BottomSheetDialog bs, View v) {
        setCloudFolderType(CloudPreferences.Subfolder.PROJECT_NAME);
        refreshCloudStatus();

        handler.postDelayed(bs::cancel, 300);
    }

    private void onLocalDateChosen(Handler handler, BottomSheetDialog bs, View v) {
        setCloudFolderType(CloudPreferences.Subfolder.DATE);
        refreshCloudStatus();

        handler.postDelayed(bs::cancel, 300);
    }

    private void onLocalNoneChosen(Handler handler, BottomSheetDialog bs, View v) {
        setCloudFolderType(CloudPreferences.Subfolder.NONE);
        refreshCloudStatus();

        handler.postDelayed(bs::cancel, 300);
    }

    /**
     * Same sheet as showFolderChooser, but it reads and writes the stamped-photo subfolder.
     */
    private void showRemoteFolderChooser() {
        BottomSheetDialog bs = new BottomSheetDialog(context);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_subfolder_chooser, null);

        Handler handler = new Handler(Looper.getMainLooper());

        v.findViewById(R.id.tvProjectNameTitle).setOnClickListener((view) -> onRemoteProjectNameChosen(handler, bs, view));
        v.findViewById(R.id.tvDateTitle).setOnClickListener((view) -> onRemoteDateChosen(handler, bs, view));
        v.findViewById(R.id.tvNoneTitle).setOnClickListener((view) -> onRemoteNoneChosen(handler, bs, view));

        if (CloudPreferences.getInstance().getStampedSubfolder(preferences) == CloudPreferences.Subfolder.NONE) {
            v.findViewById(R.id.tvNoneTitle).setVisibility(View.GONE);
            v.findViewById(R.id.viewNone).setVisibility(View.GONE);
            v.findViewById(R.id.ivNoneIcon).setVisibility(View.GONE);
        }

        bs.setContentView(v);
        bs.show();
    }

    /**
     * Each remote choice writes the stamped subfolder, refreshes the labels and closes the sheet
     * after the delay.
     */
    private void onRemoteProjectNameChosen(Handler handler, BottomSheetDialog bs, View v) {
        setRemoteCloudFolderType(CloudPreferences.Subfolder.PROJECT_NAME);
        refreshCloudStatus();

        handler.postDelayed(bs::cancel, 300);
    }

    private void onRemoteDateChosen(Handler handler, BottomSheetDialog bs, View v) {
        setRemoteCloudFolderType(CloudPreferences.Subfolder.DATE);
        refreshCloudStatus();

        handler.postDelayed(bs::cancel, 300);
    }

    private void onRemoteNoneChosen(Handler handler, BottomSheetDialog bs, View v) {
        setRemoteCloudFolderType(CloudPreferences.Subfolder.NONE);
        refreshCloudStatus();

        handler.postDelayed(bs::cancel, 300);
    }

    /**
     * Writes the original side; setRemoteCloudFolderType below writes the stamped side.
     */
    private void setCloudFolderType(CloudPreferences.Subfolder type) {
        CloudPreferences.getInstance().setOriginalSubfolder(preferences, type);
    }

    private void setRemoteCloudFolderType(CloudPreferences.Subfolder type) {
        CloudPreferences.getInstance().setStampedSubfolder(preferences, type);
    }

    /**
     * type is the request code, 8743 or 8744, passed through to CloudActivity and to sign-out. The
     * row to remove the destination is hidden when that side has no cloud.
     */
    private void openCloudSheet(int type, CloudStorage cloud, boolean isOriginal) {
        BottomSheetDialog bs = new BottomSheetDialog(context);
        CloudChooserDialogBinding b = CloudChooserDialogBinding.inflate(LayoutInflater.from(context), null, false);

        final int color = ContextCompat.getColor(context, R.color.cornflower_blue);

        // Highlights the cloud that is currently chosen
        switch (cloud) {
            case DROPBOX:
                b.dropboxTitle.setTextColor(color);
                break;

            case ONE_DRIVE:
                b.oneDriveTitle.setTextColor(color);
                break;

            case GOOGLE_DRIVE:
                b.googleDriveTitle.setTextColor(color);
                break;

            default:
                break;
        }

        if (cloud == CloudStorage.NONE) {
            b.removeDestinationView.setVisibility(View.GONE);
            b.removeDestinationTitle.setVisibility(View.GONE);
            b.removeDestinationIcon.setVisibility(View.GONE);
        }

        // Each cloud row waits 300 ms on the main thread before closing the sheet and starting
        // CloudActivity.
        b.dropboxView.setOnClickListener((v) -> new Handler(Looper.getMainLooper()).postDelayed(() -> openDropboxCloud(bs, type), 300));
        b.googleDriveView.setOnClickListener((v) -> new Handler(Looper.getMainLooper()).postDelayed(() -> openGoogleDriveCloud(bs, type), 300));
        b.oneDriveView.setOnClickListener((v) -> new Handler(Looper.getMainLooper()).postDelayed(() -> openOneDriveCloud(bs, type, isOriginal), 300));
        b.removeDestinationView.setOnClickListener((v) -> onCloudSignOutClicked(type, bs, v));

        bs.setContentView(b.getRoot());
        bs.show();
    }

    /**
     * Closes the sheet and starts CloudActivity for Dropbox, passing the cloud's value and the
     * side's request code.
     */
    private void openDropboxCloud(BottomSheetDialog bs, int requestCode) {
        bs.cancel();
        Intent intent = new Intent(context, CloudActivity.class);
        intent.putExtra("cloud_storage_needs_to_open_key", CloudStorage.DROPBOX.getValue());
        startActivityForResult(intent, requestCode);
    }

    /**
     * The same as openDropboxCloud for Google Drive. Neither of these two sends
     * "is_original_cloud_opened", which the OneDrive paths do.
     */
    private void openGoogleDriveCloud(BottomSheetDialog bs, int requestCode) {
        bs.cancel();
        Intent intent = new Intent(context, CloudActivity.class);
        intent.putExtra("cloud_storage_needs_to_open_key", CloudStorage.GOOGLE_DRIVE.getValue());
        startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the stored OneDrive account type. If OneDriveAccountType.fromValue cannot read it, or
     * it is absent, the personal/business chooser opens instead.
     */
    private void openOneDriveCloud(BottomSheetDialog bs, int requestCode, boolean isOriginal) {
        bs.cancel();
        String accountType = preferences.getString("onedrive_is_personal", null);
        // Asks for the account type when none is stored yet
        if (OneDriveAccountType.fromValue(accountType) == null) {
            showOneDriveChooser(requestCode, isOriginal);
        } else {
            Intent intent = new Intent(context, CloudActivity.class);
            intent.putExtra("is_original_cloud_opened", isOriginal);
            intent.putExtra("cloud_storage_needs_to_open_key", CloudStorage.ONE_DRIVE.getValue());
            intent.putExtra("onedrive_is_personal", accountType);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Asks for personal or business OneDrive. The choice goes into the intent only and is not
     * saved to preferences by this class.
     */
    private void showOneDriveChooser(int requestCode, boolean isOriginal) {
        BottomSheetDialog bs = new BottomSheetDialog(context);
        OneDriveChooserBinding b = OneDriveChooserBinding.inflate(LayoutInflater.from(context), null, false);

        b.containerOneDrivePersonal.setOnClickListener((v) -> new Handler(Looper.getMainLooper()).postDelayed(() -> openPersonalOneDrive(bs, isOriginal, requestCode), 300));
        b.containerOneDriveForBusiness.setOnClickListener((v) -> new Handler(Looper.getMainLooper()).postDelayed(() -> openBusinessOneDrive(bs, isOriginal, requestCode), 300));
        b.containerCancel.setOnClickListener((v) -> onOneDriveCancelClicked(bs, v));

        bs.setContentView(b.getRoot());
        bs.show();
    }

    /**
     * toValue(true) is the personal account value and toValue(false), in openBusinessOneDrive, the
     * business one.
     */
    private void openPersonalOneDrive(BottomSheetDialog bs, boolean isOriginal, int requestCode) {
        bs.cancel();
        Intent intent = new Intent(context, CloudActivity.class);
        intent.putExtra("is_original_cloud_opened", isOriginal);
        intent.putExtra("cloud_storage_needs_to_open_key", CloudStorage.ONE_DRIVE.getValue());
        intent.putExtra("onedrive_is_personal", OneDriveAccountType.toValue(true));
        startActivityForResult(intent, requestCode);
    }

    private void openBusinessOneDrive(BottomSheetDialog bs, boolean isOriginal, int requestCode) {
        bs.cancel();
        Intent intent = new Intent(context, CloudActivity.class);
        intent.putExtra("is_original_cloud_opened", isOriginal);
        intent.putExtra("cloud_storage_needs_to_open_key", CloudStorage.ONE_DRIVE.getValue());
        intent.putExtra("onedrive_is_personal", OneDriveAccountType.toValue(false));
        startActivityForResult(intent, requestCode);
    }

    private static void onOneDriveCancelClicked(BottomSheetDialog bs, View v) {
        bs.cancel();
    }

    /**
     * Clears the side matching the request code and refreshes the labels at once. The sheet closes
     * 300 ms later, and codes other than 8743 and 8744 clear nothing.
     */
    private void onCloudSignOutClicked(int type, BottomSheetDialog bs, View v) {
        if (type == 8743) {
            CloudPreferences.getInstance().clearOriginal(preferences);
        } else if (type == 8744) {
            CloudPreferences.getInstance().clearStamped(preferences);
        }

        refreshCloudStatus();
        new Handler(Looper.getMainLooper()).postDelayed(bs::cancel, 300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled, and data is read without a null check.
        if (resultCode == Activity.RESULT_OK) {
            boolean signOut = data.getBooleanExtra("sign_out_intention", false);

            if (signOut) {
                // A sign-out clears every side whose saved cloud matches the reported one. If the
                // same cloud serves both original and stamped photos, both are cleared.
                int cloudType = data.getIntExtra("opened_cloud", -1);
                CloudPreferences prefs = CloudPreferences.getInstance();

                int value1 = prefs.getOriginalCloud(preferences).getValue();
                int value2 = prefs.getStampedCloud(preferences).getValue();

                if (cloudType == value1) {
                    prefs.clearOriginal(preferences);
                }

                if (cloudType == value2) {
                    prefs.clearStamped(preferences);
                }

                refreshCloudStatus();
                return;
            }

            Bundle bundle = data.getExtras();

            // Codes: 1111 from the trial pages, 8743 and 8744 from CloudActivity for the original
            // and stamped sides.
            switch (requestCode) {
                case 1111:
                    final boolean isTrialUsed = data.getBooleanExtra("isTrialUsed", false);
                    if (isTrialUsed) {
                        // A used trial refreshes the trial button and re-runs setupCloudListeners,
                        // which chooses between the real and the locked cloud listeners.
                        updateTrialButton();
                        setupCloudListeners();
                    }
                    break;

                case 8743:
                    handleCloudResult(bundle, true);
                    break;

                case 8744:
                    handleCloudResult(bundle, false);
                    break;
            }
        }
    }

    /**
     * Saves the cloud, storage path and display path from CloudActivity's extras for the chosen
     * side, then refreshes the labels. A missing cloud int reads as 0, and a null bundle only
     * shows a toast.
     */
    private void handleCloudResult(Bundle data, boolean isOriginal) {
        if (data != null) {
            final String permanentPath = data.getString("chosen_path_for_saving_activity_result_key");
            final String displayPath = data.getString("chosen_path_for_display_activity_result_key");
            final int cloudType = data.getInt("chosen_path_cloud_activity_result_key");

            if (isOriginal) {
                CloudPreferences.getInstance().setOriginalCloud(preferences, CloudStorage.fromValue(cloudType));
                CloudPreferences.getInstance().setOriginalPath(preferences, permanentPath);
                CloudPreferences.getInstance().setOriginalDisplayPath(preferences, displayPath);
            } else {
                CloudPreferences.getInstance().setStampedCloud(preferences, CloudStorage.fromValue(cloudType));
                CloudPreferences.getInstance().setStampedPath(preferences, permanentPath);
                CloudPreferences.getInstance().setStampedDisplayPath(preferences, displayPath);
            }

            refreshCloudStatus();
        } else {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    private void setupCloudListeners() {
        // Without the Industry Pack the Wi-Fi-only switch and the subfolder buttons get no
        // listeners, and the cloud rows open the pack dialog instead. disableTrialButton after a
        // purchase, and the trial pager's result, call this again so the real listeners replace
        // the locked ones.
        if (Utils.hasAccess(getContext())) {
            // The saved Wi-Fi-only state is set before the listener is attached, so restoring it
            // is not written back.
            binding.vCloud.switchUploadingWifiOnly.setChecked(preferences.getBoolean("uploading_wifi_only_key", false));
            binding.vCloud.switchUploadingWifiOnly.setOnCheckedChangeListener(this);

            binding.vCloud.btnOriginalCloud.setOnClickListener(this::onPrimaryCloudClicked);
            binding.vCloud.btnOriginalSubfolder.setOnClickListener(this::onFolderClicked);
            binding.vCloud.btnStampedCloud.setOnClickListener(this::onSecondaryCloudClicked);
            binding.vCloud.btnStampedSubfolder.setOnClickListener(this::onSubfolderClicked);
        } else {
            // Locked mode puts the click on the whole cloud section, plus the two cloud rows. The
            // subfolder rows keep whatever listener they had.
            binding.vCloud.getRoot().setOnClickListener(this::onLockedCloudClicked);
            binding.vCloud.btnOriginalCloud.setOnClickListener(this::onLockedUpdateClicked);
            binding.vCloud.btnStampedCloud.setOnClickListener(this::onLockedCaptureClicked);
        }
    }

    private void onFontChosen(View v) {
        // Opens the picker with onFontSelected as its callback.
        FilterPicker.showFilterPicker(requireContext(), this::onFontSelected);
    }

    /**
     * Kotlin callback, so it returns Unit.INSTANCE. It stores the font size, updates the label and
     * calls releaseCamera on the listener without a null check.
     */
    private Unit onFontSelected(OverlayPrefs.FontSize fontSize, Integer position) {
        settingsStore.setFontSize(fontSize);
        binding.vWatermark.tvFont.setText(fontSize.getTitle());
        listener.releaseCamera();
        return Unit.INSTANCE;
    }

    /**
     * Clears every key in the shared preferences file, including the overlay, picture-size and
     * cloud values kept there. It then restarts from SplashActivity and finishes the camera
     * activity.
     */
    private void onResetConfirmed(DialogInterface dialogInterface, int i) {
        preferences.edit().clear().apply();
        startActivity(new Intent(getActivity(), SplashActivity.class));
        cameraActivity.finish();

    }

    /**
     * The notes field can take focus only with access.
     */
    private void updateFocusableWatermark() {
        binding.vWatermark.etNotes.setFocusable(Utils.hasAccess(context));
    }

    /**
     * Pack prompt with the given message. The window background is made transparent so the
     * layout's own background shows. It cannot be cancelled, so only its cancel or buy buttons
     * close it.
     */
    private void showIndustryPackDialog(String text) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_industry_pack, null);
        builder.setView(view);

        TextView dialogText = view.findViewById(R.id.industry_pack_text);
        dialogText.setText(text);

        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> onIndustryPackDismissed(dialog, v));
        view.findViewById(R.id.btn_buy).setOnClickListener(v -> onIndustryPackBuyClicked(dialog, v));

        dialog.setCancelable(false);
        dialog.show();
    }

    private static void onIndustryPackDismissed(androidx.appcompat.app.AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Buy starts the billing flow first and then closes the prompt.
     */
    private void onIndustryPackBuyClicked(androidx.appcompat.app.AlertDialog dialog, View v) {
        openPurchase();
        dialog.dismiss();
    }

    /**
     * Fills both cloud labels and both subfolder labels. Each subfolder row is hidden while its
     * side has no cloud.
     */
    private void refreshCloudStatus() {
        binding.vCloud.tvOriginalCloud.setText(CloudPreferences.getInstance().getOriginalCloudLabel(preferences, context));
        binding.vCloud.tvStampedCloud.setText(CloudPreferences.getInstance().getStampedCloudLabel(preferences, context));

        binding.vCloud.tvOriginalSubfolder.setText(CloudPreferences.getInstance().getOriginalSubfolderLabel(preferences, context));
        binding.vCloud.tvStampedSubfolder.setText(CloudPreferences.getInstance().getStampedSubfolderLabel(preferences, context));

        if (CloudPreferences.getInstance().getOriginalCloud(preferences) == CloudStorage.NONE) {
            binding.vCloud.btnOriginalSubfolder.setVisibility(View.GONE);
        } else {
            binding.vCloud.btnOriginalSubfolder.setVisibility(View.VISIBLE);
        }

        if (CloudPreferences.getInstance().getStampedCloud(preferences) == CloudStorage.NONE) {
            binding.vCloud.btnStampedSubfolder.setVisibility(View.GONE);
        } else {
            binding.vCloud.btnStampedSubfolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called after a successful purchase. It saves both trial flags, disables buy and try, makes
     * the notes field focusable and re-runs setupCloudListeners so the real listeners replace the
     * locked ones.
     */
    private void disableTrialButton() {
        binding.btnBuy.setEnabled(false);
        binding.btnBuy.setBackgroundResource(R.drawable.btn_disabled);
        preferences.edit().putBoolean("is_btnTry_used", true).apply();
        preferences.edit().putBoolean("project_btn_turn", true).apply();
        binding.btnTry.setEnabled(false);
        binding.btnTry.setBackgroundResource(R.drawable.btn_disabled);
        binding.vWatermark.etNotes.setFocusable(true);
        setupCloudListeners();
    }

    /**
     * A purchase disables Buy and Try, a used trial disables Try; both make the notes field
     * focusable, as after a purchase (disableTrialButton).
     */
    private void updateShootButtons() {
        boolean purchased = Utils.isPremium(context);
        boolean trialUsed = Utils.isTrialActive(context);

        if (purchased) {

            // purchasedAndConsumed equals purchased, which is true in this branch, so Buy always
            // ends up disabled here.
            final boolean purchasedAndConsumed = purchased;
            binding.btnBuy.setEnabled(!purchasedAndConsumed);
            binding.btnBuy.setBackgroundResource(purchasedAndConsumed ? R.drawable.btn_disabled : R.drawable.bg_shoot_button);

            binding.btnTry.setEnabled(false);
            binding.btnTry.setBackgroundResource(R.drawable.btn_disabled);

            binding.vWatermark.etNotes.setFocusable(true);
        }

        if (trialUsed) {

            final boolean trialConsumed = trialUsed;
            // trialConsumed is true inside this branch, so Try is always disabled when a trial is
            // active.
            binding.btnTry.setEnabled(!trialConsumed);
            binding.btnTry.setBackgroundResource(trialConsumed ? R.drawable.btn_disabled : R.drawable.bg_shoot_button);
            binding.vWatermark.etNotes.setFocusable(true);
        }
    }

    /**
     * Hides the overlays shown while the picture size dialog is open
     */
    private void hideSettingsPanels() {
        binding.vTopOverlay.setVisibility(View.GONE);
        binding.vBottomOverlay.setVisibility(View.GONE);
    }

    /**
     * The overlays show while the picture size dialog is on screen, and onGpsDialogDismissed hides
     * them again.
     */
    private void onGpsDialogShown(DialogInterface dialog) {
        binding.vTopOverlay.setVisibility(View.VISIBLE);
        binding.vBottomOverlay.setVisibility(View.VISIBLE);
    }

    private void onGpsDialogDismissed(DialogInterface dialog) {
        binding.vTopOverlay.setVisibility(View.GONE);
        binding.vBottomOverlay.setVisibility(View.GONE);
    }

    /**
     * Lists the saved sizes as "WxH" strings. A choice of "1920x1080" splits into 1920 and 1080
     * and is saved. A label with no "x" only closes the dialog.
     */
    private void showPictureSizeDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.picture_chooser_dialog_title));

        final CameraSettings pictureSizeStore = new CameraSettings(preferences);
        final List<String> labels = pictureSizeStore.getSavedSizes();

        builder.setAdapter(new ArrayAdapter<>(context, R.layout.alert_dialog_item, labels), (dialog, position) -> {
            String[] split = labels.get(position).split("x");
            if (split.length < 2) {
                dialog.dismiss();
                return;
            }
            dialog.dismiss();
            pictureSizeStore.savePictureSize(Integer.valueOf(split[0]), Integer.valueOf(split[1]));
            updateNotesFontLabel();

            if (listener != null) {
                // After saving, hideSettingsPanels is handed to the listener's
                // setLocationListener.
                listener.setLocationListener(this::hideSettingsPanels);
            }
        });

        final AlertDialog gpsDialog = builder.create();
        gpsDialog.setOnDismissListener(this::onGpsDialogDismissed);
        gpsDialog.setOnShowListener(this::onGpsDialogShown);

        gpsDialog.show();
    }

    /**
     * Stores the chosen English label and the shared index. For example, position 2 stores
     * labels[2] and index 2, which updateUpdatingDistanceLabel later uses for the metric label
     * too.
     */
    private void showDistanceEnglishDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle(R.string.distance_dialog_title);

        final String[] labels = getResources().getStringArray(R.array.gps_updating_distance_english);

        builder.setAdapter(new ArrayAdapter<>(context, R.layout.alert_dialog_item, labels), (dialog, position) -> {
                    savePreference("updating_distance_english", labels[position]);
                    savePreference("updating_distance_index", position);
                    binding.vCaptureModes.tvUpdatingDistance.setText(labels[position]);
                    dialog.dismiss();
                }
        );

        builder.create();
        builder.show();
    }

    /**
     * Same as the English dialog, storing the label under "updating_distance_metrics".
     */
    private void showDistanceMetricsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle(R.string.distance_dialog_title);

        final String[] labels = getResources().getStringArray(R.array.gps_updating_distance_metrics);

        builder.setAdapter(new ArrayAdapter<>(context, R.layout.alert_dialog_item, labels), (dialog, position) -> {
                    savePreference("updating_distance_metrics", labels[position]);
                    savePreference("updating_distance_index", position);
                    binding.vCaptureModes.tvUpdatingDistance.setText(labels[position]);
                    dialog.dismiss();
                }
        );

        builder.create();
        builder.show();
    }

    /**
     * Builds the filename preview from the saved format string and the JSON list of parts, parsed
     * with Gson. The text of the last active user-defined part is highlighted in colour and bold.
     * When no format is saved, the label keeps its current text.
     */
    private void updateCustomFilenamePreview() {
        final String nameFormat = preferences.getString("custom_export_filename_format", "");
        final String settings = preferences.getString("custom_export_filename_settings", "");
        ArrayList<ExportFilenameProperty> list = new ArrayList<>();
        String userDefinedPart = "";

        if (!TextUtils.isEmpty(settings)) {
            list = new Gson().fromJson(settings, new TypeToken<ArrayList<ExportFilenameProperty>>() {
            }.getType());
        }

        if (list != null && list.size() > 0) {
            for (ExportFilenameProperty item : list) {
                if (item.getPreferencesText().equals("ExportOptionsUserDefined")) {
                    if (item.isActive()) {
                        userDefinedPart = item.getDisplayedText();
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(nameFormat)) {
            String result = nameFormat;

            // A leading "-" is dropped before display.
            if (result.startsWith("-")) {
                result = result.substring(1);
            }

            // Highlights the user defined part of the filename
            int fromIndex = result.indexOf(userDefinedPart);
            // The span runs from the part's first position to that position plus its length. For
            // the result "IMG_north" with the part "north" that is 4 to 9. An empty part gives the
            // empty span 0 to 0.
            int endIndex = result.indexOf(userDefinedPart) + userDefinedPart.length();
            Spannable content = new SpannableString(result);
            content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.export_filename_user_defined_highlight)), fromIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new StyleSpan(Typeface.BOLD), fromIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The built preview is shown only with access and a non-empty result; otherwise the
            // generic label is shown.
            if (Utils.hasAccess(getContext())) {
                if (!TextUtils.isEmpty(result)) {
                    binding.tvCustomFilename.setText(content, TextView.BufferType.SPANNABLE);
                } else {
                    binding.tvCustomFilename.setText(getString(R.string.custom_filename));
                }
            } else {
                binding.tvCustomFilename.setText(getString(R.string.custom_filename));
            }
        }
    }

    /**
     * Shows the disclaimer text with a single yes button that only dismisses it.
     */
    private void showDisclaimerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme)
                .setTitle(R.string.disclaimer_dialog_title)
                .setMessage(getResources().getString(R.string.disclaimer_message))
                .setPositiveButton(android.R.string.yes, CameraSettingsFragment::onDisclaimerAccepted);
        builder.create();
        builder.show();
    }

    private static void onDisclaimerAccepted(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Asks before resetting. Yes runs onResetConfirmed and no just dismisses.
     */
    private void showResetSettingsDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.reset_settings_dialog_title)
                .setMessage(R.string.reset_settings_dialog_message)
                .setPositiveButton(android.R.string.yes, this::onResetConfirmed)
                .setNegativeButton(android.R.string.no, CameraSettingsFragment::onDialogCancelled)
                .show();
    }

    private static void onDialogCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDateFormatClicked(View view) {
        // Opens the date format picker with onLocationSelected as its callback.
        DateFormatPicker.showFormatPicker(requireContext(), this::onLocationSelected);
    }

    /**
     * Stores the chosen date format, shows its title and reapplies the separator-row rule: the row
     * shows only for a title containing "-" while the date is enabled.
     */
    private Unit onLocationSelected(OverlayPrefs.DateFormatModel item, Integer position) {
        settingsStore.setDateFormat(item);
        binding.vWatermark.tvDateFormat.setText(item.getTitle());
        binding.vWatermark.llDateSeparator.setVisibility(item.getTitle().contains("-") && settingsStore.isDateEnabled() ? View.VISIBLE : View.GONE);
        return Unit.INSTANCE;
    }

    private void setupTimeSettingsListener() {

    }

    /**
     * Both the enabled state and the background follow the one "is_btnTry_used" flag, which
     * defaults to false.
     */
    private void updateTrialButton() {
        binding.btnTry.setEnabled(!preferences.getBoolean("is_btnTry_used", false));
        binding.btnTry.setBackgroundResource(preferences.getBoolean("is_btnTry_used", false) ? R.drawable.btn_disabled : R.drawable.bg_shoot_button);
    }

    /**
     * With access, the first tap makes the field focusable in touch mode, so it can take input.
     */
    private void onWatermarkClicked(View v) {
        if (!Utils.hasAccess(context)) {
            showIndustryPackDialog(getResources().getString(R.string.dialog_pack_alert_for_watermark));
        } else {
            binding.vWatermark.etNotes.setFocusable(true);
            binding.vWatermark.etNotes.setFocusableInTouchMode(true);
        }
    }

    public void onEmptyHook() {

    }

    /**
     * The views of fragment_vp_settings (CameraSettingsBinding and the bindings of its includes)
     * under the names this page's code uses; the capture-mode views of menu_camera_mode are looked
     * up by id, as that include's binding binds none.
     */
    static final class SettingsFragmentViews {
        /**
         * Kept so getRoot can return the binding's root for onCreateView.
         */
        private final CameraSettingsBinding source;
        final SwitchCompat btnAccuracy;
        final SwitchCompat btnAltitude;
        final SwitchCompat btnAutosaveOriginalPhoto;
        final SwitchCompat btnAutosaveStampedPhoto;
        final SwitchCompat btnBRG;
        final Button btnBuy;
        final TextView btnChooseFontSize;
        final RelativeLayout btnCoordinateFormat;
        final ConstraintLayout btnCustomFilename;
        final Button btnDisclaimer;
        final Button btnFeedback;
        final SwitchCompat btnGPSAlert;
        final Button btnInfoHelp;
        final SwitchCompat btnLandscapeMode;
        final SwitchCompat btnLatLon;
        final View btnManageSubscription;
        final SwitchCompat btnPlayShutterSound;
        final Button btnPrivacyPolicy;
        final Button btnRateVeltazo;
        final Button btnResetSettings;
        final View btnRestorePurchase;
        final SwitchCompat btnSelfTimer;
        final SwitchCompat btnShowGPS;
        final SwitchCompat btnShowGPSWithIcon;
        final SwitchCompat btnShowPlumbIndicator;
        final SwitchCompat btnSwitchCameraMode;
        final SwitchCompat btnTrueNorth;
        final Button btnTry;
        final SwitchCompat btnUseMetricUnits;
        final ImageButton settingsCameraIcon;
        final TripleToggleButton settingsFlashBtn;
        final TripleToggleButton settingsQualityBtn;
        final TripleToggleButton settingsUpdateFrequency;
        final SwitchCompat switchExportArchive;
        final SwitchCompat switchMailArchive;
        final TextView tvCoordinateFormat;
        final TextView tvCopyright;
        final TextView tvCustomFilename;
        final TextView tvRestoreInfo;
        final TextView tvVersion;
        final View vBottomOverlay;
        final ProgressBar vTopOverlay;
        final WatermarkViews vWatermark;
        final CaptureModesViews vCaptureModes;
        final PictureSizeViews vPictureSize;
        final CloudViews vCloud;

        SettingsFragmentViews(CameraSettingsBinding b) {
            source = b;
            btnAccuracy = b.btnAccuracy;
            btnAltitude = b.btnAltitude;
            btnAutosaveOriginalPhoto = b.btnAutosaveOriginalPhoto;
            btnAutosaveStampedPhoto = b.btnAutosaveStampedPhoto;
            btnBRG = b.btnBRG;
            btnBuy = b.settingsBtnBuy;
            // The same view as vWatermark.tvFont, since both come from
            // editOverlayBinding.tvFontSizeValue.
            btnChooseFontSize = b.editOverlayBinding.tvFontSizeValue;
            btnCoordinateFormat = b.btnCoordinateFormat;
            btnCustomFilename = b.btnCustomFilenameExport;
            btnDisclaimer = b.settingsBtnDisclaimer;
            btnFeedback = b.settingsBtnFeedback;
            btnGPSAlert = b.btnGpsAlert;
            btnInfoHelp = b.settingsBtnInfoHelp;
            btnLandscapeMode = b.btnLandscapeMode;
            btnLatLon = b.btnLatLon;
            // These two are looked up by id in the root rather than taken from a binding field.
            btnManageSubscription = b.getRoot().findViewById(R.id.settings_btn_manage_subscription);
            btnPlayShutterSound = b.btnPlayShutterSound;
            btnPrivacyPolicy = b.settingsBtnPrivacyPolicy;
            btnRateVeltazo = b.settingsBtnRateVeltazo;
            btnResetSettings = b.settingsBtnResetSettings;
            btnRestorePurchase = b.getRoot().findViewById(R.id.settings_btn_restore_purchase);
            btnSelfTimer = b.btnSwitchSelfTimer;
            btnShowGPS = b.btnShowGps;
            btnShowGPSWithIcon = b.btnShowGpsWithIcon;
            btnShowPlumbIndicator = b.btnShowPlumbIndicator;
            btnSwitchCameraMode = b.btnSwitchCameraMode;
            btnTrueNorth = b.btnTrueNorth;
            btnTry = b.settingsBtnTry;
            btnUseMetricUnits = b.btnUseMetricUnits;
            settingsCameraIcon = b.settingsCameraIcon;
            settingsFlashBtn = b.settingsFlashButton;
            settingsQualityBtn = b.settingsQualityButton;
            settingsUpdateFrequency = b.settingsUpdateFrequencyButton;
            switchExportArchive = b.switchExportArchive;
            switchMailArchive = b.switchMailArchive;
            tvCoordinateFormat = b.textCoordinateFormat;
            tvCopyright = b.copyrightText;
            tvCustomFilename = b.exportFilenameSettings;
            tvRestoreInfo = b.restorePurchaseProblemsLabel;
            tvVersion = b.tvAppVersion;
            // The progress background and bar that onGpsDialogShown and onGpsDialogDismissed show
            // and hide around the picture size dialog.
            vBottomOverlay = b.settingsProgressBarBackground;
            vTopOverlay = b.settingsProgressBar;
            vWatermark = new WatermarkViews(b.editOverlayBinding);
            // Capture-mode views are looked up by id inside this include's root.
            vCaptureModes = new CaptureModesViews(b.menuCameraModeBinding.getRoot());
            vPictureSize = new PictureSizeViews(b.menuPhotoSizeBinding);
            vCloud = new CloudViews(b.cloudAutosaveBinding);
        }

        View getRoot() {
            return source.getRoot();
        }
    }

    /**
     * Binds the edit-overlay include to the names used here. Several names differ from the bound
     * ids: toggleFormat is sRoll, toggleMetrics is sTilt, toggleTimeFormat is sCrosshair,
     * switchDetail is sTimeZone and switchWatermark is sTiltRoll.
     */
    static final class WatermarkViews {
        private final View root;
        final EditText etNotes;
        final Group llDateOptions;
        final Group llDateSeparator;
        final Group llTimeOptions;
        final Group llWatermarkOptions;
        final SeekBar seekOpacity;
        final SwitchCompat switchDate;
        final SwitchCompat switchDetail;
        final SwitchCompat switchHourFormat;
        final SwitchCompat switchWatermark;
        final TripleToggleButton toggleCrosshairSize;
        final TripleToggleButton toggleDateMode;
        final TripleToggleButton toggleDateSeparator;
        final TripleToggleButton toggleFormat;
        final TripleToggleButton toggleMetrics;
        final TripleToggleButton toggleTextColor;
        final TripleToggleButton toggleTextSize;
        final TripleToggleButton toggleTimeFormat;
        final TextView tvDateFormat;
        final TextView tvFont;
        final TextView tvOpacity;

        WatermarkViews(app.databinding.SettingsBinding source) {
            root = source.getRoot();
            etNotes = source.etWatermarkSettings;
            llDateOptions = source.gDateTime;
            llDateSeparator = source.gDateSeparator;
            llTimeOptions = source.timeSettingsGroup;
            llWatermarkOptions = source.gTiltRoll;
            seekOpacity = source.sbBackgroundGradient;
            switchDate = source.sDate;
            switchDetail = source.sTimeZone;
            switchHourFormat = source.sTimeFormat;
            switchWatermark = source.sTiltRoll;
            toggleCrosshairSize = source.ttgCrosshairSize;
            toggleDateMode = source.ttgDates;
            toggleDateSeparator = source.ttgSeparator;
            toggleFormat = source.sRoll;
            toggleMetrics = source.sTilt;
            toggleTextColor = source.ttgTextColor;
            toggleTextSize = source.ttgTextRollSize;
            toggleTimeFormat = source.sCrosshair;
            tvDateFormat = source.tvDDMMYY;
            tvFont = source.tvFontSizeValue;
            tvOpacity = source.tvBackgroundGradientPercent;
        }

        View getRoot() {
            return root;
        }
    }

    /**
     * Every view is found by id under the given root, so each field is null if its id is absent
     * from that layout.
     */
    static final class CaptureModesViews {
        final androidx.appcompat.widget.SwitchCompat captureModesChecker;
        final LinearLayout llCaptureModesContent;
        final TripleToggleButton settingsCameraModeBtn;
        final androidx.appcompat.widget.SwitchCompat btnSwitchCaptureModes;
        final LinearLayout llGpsSection;
        final View btnUpdatingDistance;
        final TextView tvUpdatingDistance;

        CaptureModesViews(View root) {
            captureModesChecker = root.findViewById(R.id.btnShowCaptureModes);
            llCaptureModesContent = root.findViewById(R.id.llCaptureModesContent);
            settingsCameraModeBtn = root.findViewById(R.id.settings_camera_mode_btn);
            btnSwitchCaptureModes = root.findViewById(R.id.btnSwitchCaptureModes);
            llGpsSection = root.findViewById(R.id.llGpsSection);
            btnUpdatingDistance = root.findViewById(R.id.btn_updating_distance);
            tvUpdatingDistance = root.findViewById(R.id.tvUpdatingDistance);
        }
    }

    /**
     * Picture-size include: the clickable row and the label that updateNotesFontLabel writes.
     */
    static final class PictureSizeViews {
        private final View root;
        final RelativeLayout btnChoosePictureSize;
        final TextView tvPictureSize;

        PictureSizeViews(app.databinding.ChoosePictureSizeBinding source) {
            root = source.getRoot();
            btnChoosePictureSize = source.pictureSizeLayout;
            tvPictureSize = source.pictureSizeText;
        }

        View getRoot() {
            return root;
        }
    }

    /**
     * Cloud autosave include: the two cloud rows, the two subfolder rows, the Wi-Fi-only switch
     * and their four labels, all filled by refreshCloudStatus.
     */
    static final class CloudViews {
        private final View root;
        final ConstraintLayout btnOriginalCloud;
        final ConstraintLayout btnOriginalSubfolder;
        final ConstraintLayout btnStampedCloud;
        final ConstraintLayout btnStampedSubfolder;
        final SwitchCompat switchUploadingWifiOnly;
        final TextView tvOriginalCloud;
        final TextView tvOriginalSubfolder;
        final TextView tvStampedCloud;
        final TextView tvStampedSubfolder;

        CloudViews(app.databinding.AutoSaveSettingsBinding source) {
            root = source.getRoot();
            btnOriginalCloud = source.originalPhotosItem;
            btnOriginalSubfolder = source.originalPhotosSubfolderItem;
            btnStampedCloud = source.stampedPhotosItem;
            btnStampedSubfolder = source.stampedPhotosSubfolderItem;
            switchUploadingWifiOnly = source.switchUploadingWifiOnly;
            tvOriginalCloud = source.autoSaveOriginalFolder;
            tvOriginalSubfolder = source.originalSubfolderName;
            tvStampedCloud = source.autoSaveStampedFolder;
            tvStampedSubfolder = source.stampedSubfolderName;
        }

        View getRoot() {
            return root;
        }
    }
}
