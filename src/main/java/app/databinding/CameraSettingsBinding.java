/*
 * Binds the settings screen layout to typed fields. inflate builds the fragment_vp_settings layout
 * and passes its root to bind, which finds each required child by id, wraps three included
 * sub-layouts in their own binding objects and hands everything to a private constructor. Callers
 * then reach switches, buttons, toggles and labels through the public final fields, and the root
 * through getRoot. If a required id is not found, bind stops at that id and throws an exception
 * naming it. Several views are required for bind to succeed but are not exposed as fields.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;
import com.veltazo.widget.TripleToggleButton;

/**
 * Built only through inflate or bind, because the constructor is private, so every view field of
 * an instance was found non-null under one root.
 */
public final class CameraSettingsBinding {
  /**
   * The same object bind received, cast to ConstraintLayout, and handed back by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchCompat btnAccuracy;

  @NonNull
  public final SwitchCompat btnAltitude;

  @NonNull
  public final SwitchCompat btnAutosaveOriginalPhoto;

  @NonNull
  public final SwitchCompat btnAutosaveStampedPhoto;

  @NonNull
  public final SwitchCompat btnBRG;

  /**
   * Typed as a RelativeLayout rather than a button, so callers get a layout container from the
   * btnCoordinateFormat id.
   */
  @NonNull
  public final RelativeLayout btnCoordinateFormat;

  /**
   * A ConstraintLayout container, filled from the view with id btn_custom_filename_export.
   */
  @NonNull
  public final ConstraintLayout btnCustomFilenameExport;

  /**
   * Filled from id btnGPSAlert. The casing differs from the field name, so search by id when
   * editing the layout.
   */
  @NonNull
  public final SwitchCompat btnGpsAlert;

  @NonNull
  public final SwitchCompat btnLandscapeMode;

  @NonNull
  public final SwitchCompat btnLatLon;

  @NonNull
  public final SwitchCompat btnPlayShutterSound;

  /**
   * Filled from id btnShowGPS. btnShowGpsWithIcon below likewise comes from btnShowGPSWithIcon.
   */
  @NonNull
  public final SwitchCompat btnShowGps;

  @NonNull
  public final SwitchCompat btnShowGpsWithIcon;

  @NonNull
  public final SwitchCompat btnShowPlumbIndicator;

  @NonNull
  public final SwitchCompat btnSwitchCameraMode;

  @NonNull
  public final SwitchCompat btnSwitchSelfTimer;

  @NonNull
  public final SwitchCompat btnTrueNorth;

  @NonNull
  public final SwitchCompat btnUseMetricUnits;

  /**
   * Filled from the view with id clearLogFile; the field name and the id differ.
   */
  @NonNull
  public final Button clearLogFileButton;

  @NonNull
  public final TextView copyrightText;

  @NonNull
  public final TextView exportFilenameSettings;

  /**
   * Not a plain view: the included view with id lEditOverlay, wrapped by SettingsBinding.bind
   * while this class's bind runs.
   */
  @NonNull
  public final SettingsBinding editOverlayBinding;

  /**
   * Filled from the view with id logFile.
   */
  @NonNull
  public final Button logFileButton;

  /**
   * Wraps the include with id menu_camera_mode; the raw include view itself is not kept.
   */
  @NonNull
  public final MenuCameraModeBinding menuCameraModeBinding;

  /**
   * Wraps the include with id menu_choose_photo_size through ChoosePictureSizeBinding.
   */
  @NonNull
  public final ChoosePictureSizeBinding menuPhotoSizeBinding;

  @NonNull
  public final TextView restorePurchaseProblemsLabel;

  @NonNull
  public final Button settingsBtnBuy;

  @NonNull
  public final Button settingsBtnDisclaimer;

  @NonNull
  public final Button settingsBtnFeedback;

  @NonNull
  public final Button settingsBtnGetAddresses;

  @NonNull
  public final Button settingsBtnInfoHelp;

  @NonNull
  public final Button settingsBtnPrivacyPolicy;

  @NonNull
  public final Button settingsBtnRateVeltazo;

  @NonNull
  public final Button settingsBtnResetSettings;

  @NonNull
  public final Button settingsBtnTry;

  @NonNull
  public final ImageButton settingsCameraIcon;

  /**
   * Wraps the include with id settings_cloud_autosave through AutoSaveSettingsBinding.
   */
  @NonNull
  public final AutoSaveSettingsBinding cloudAutosaveBinding;

  @NonNull
  public final TripleToggleButton settingsFlashButton;

  @NonNull
  public final ProgressBar settingsProgressBar;

  /**
   * Declared as a plain View, so whatever widget class carries the settingsProgressBarBackground
   * id satisfies the lookup.
   */
  @NonNull
  public final View settingsProgressBarBackground;

  @NonNull
  public final TripleToggleButton settingsQualityButton;

  /**
   * Filled from the view with id settings_update_frequency.
   */
  @NonNull
  public final TripleToggleButton settingsUpdateFrequencyButton;

  @NonNull
  public final SwitchCompat switchExportArchive;

  @NonNull
  public final SwitchCompat switchMailArchive;

  @NonNull
  public final TextView textCoordinateFormat;

  @NonNull
  public final TextView tvAppVersion;

  /**
   * Receives each looked-up view in the order bind found it, including the header, labels, arrows,
   * title and textView2, but stores only the views that have public fields, plus the root. Many
   * adjacent parameters share a type, so a reordering here that is not matched in bind's argument
   * list would still compile and put views into the wrong fields.
   */
  private CameraSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat btnAccuracy, @NonNull SwitchCompat btnAltitude,
      @NonNull SwitchCompat btnAutosaveOriginalPhoto, @NonNull SwitchCompat btnAutosaveStampedPhoto,
      @NonNull SwitchCompat btnBRG, @NonNull RelativeLayout btnCoordinateFormat,
      @NonNull ConstraintLayout btnCustomFilenameExport, @NonNull SwitchCompat btnGpsAlert,
      @NonNull SwitchCompat btnLandscapeMode, @NonNull SwitchCompat btnLatLon,
      @NonNull SwitchCompat btnPlayShutterSound, @NonNull SwitchCompat btnShowGps,
      @NonNull SwitchCompat btnShowGpsWithIcon, @NonNull SwitchCompat btnShowPlumbIndicator,
      @NonNull SwitchCompat btnSwitchCameraMode, @NonNull SwitchCompat btnSwitchSelfTimer,
      @NonNull SwitchCompat btnTrueNorth, @NonNull SwitchCompat btnUseMetricUnits,
      @NonNull Button clearLogFileButton, @NonNull TextView copyrightText,
      @NonNull TextView exportFilenameSettings, @NonNull RelativeLayout header,
      @NonNull SettingsBinding editOverlayBinding, @NonNull TextView lblBRG,
      @NonNull TextView lblCoordinateFormat, @NonNull TextView lblLatLon,
      @NonNull Button logFileButton, @NonNull MenuCameraModeBinding menuCameraModeBinding,
      @NonNull ChoosePictureSizeBinding menuPhotoSizeBinding,
      @NonNull TextView restorePurchaseProblemsLabel,
      @NonNull ImageView settingsArrowRight, @NonNull Button settingsBtnBuy,
      @NonNull Button settingsBtnDisclaimer, @NonNull Button settingsBtnFeedback,
      @NonNull Button settingsBtnGetAddresses, @NonNull Button settingsBtnInfoHelp,
      @NonNull Button settingsBtnPrivacyPolicy, @NonNull Button settingsBtnRateVeltazo,
      @NonNull Button settingsBtnResetSettings, @NonNull Button settingsBtnTry,
      @NonNull ImageButton settingsCameraIcon, @NonNull AutoSaveSettingsBinding cloudAutosaveBinding,
      @NonNull ImageView settingsExportArrow, @NonNull TripleToggleButton settingsFlashButton,
      @NonNull TextView settingsFlashLabel, @NonNull ProgressBar settingsProgressBar,
      @NonNull View settingsProgressBarBackground,
      @NonNull TripleToggleButton settingsQualityButton, @NonNull TextView settingsQualityLabel,
      @NonNull TripleToggleButton settingsUpdateFrequencyButton,
      @NonNull SwitchCompat switchExportArchive, @NonNull SwitchCompat switchMailArchive,
      @NonNull TextView textCoordinateFormat, @NonNull TextView textView2,
      @NonNull TextView title, @NonNull TextView tvAppVersion, @NonNull TextView tvAutoSaveLabel,
      @NonNull TextView updateFrequencyLabel) {
    this.rootView = rootView;
    this.btnAccuracy = btnAccuracy;
    this.btnAltitude = btnAltitude;
    this.btnAutosaveOriginalPhoto = btnAutosaveOriginalPhoto;
    this.btnAutosaveStampedPhoto = btnAutosaveStampedPhoto;
    this.btnBRG = btnBRG;
    this.btnCoordinateFormat = btnCoordinateFormat;
    this.btnCustomFilenameExport = btnCustomFilenameExport;
    this.btnGpsAlert = btnGpsAlert;
    this.btnLandscapeMode = btnLandscapeMode;
    this.btnLatLon = btnLatLon;
    this.btnPlayShutterSound = btnPlayShutterSound;
    this.btnShowGps = btnShowGps;
    this.btnShowGpsWithIcon = btnShowGpsWithIcon;
    this.btnShowPlumbIndicator = btnShowPlumbIndicator;
    this.btnSwitchCameraMode = btnSwitchCameraMode;
    this.btnSwitchSelfTimer = btnSwitchSelfTimer;
    this.btnTrueNorth = btnTrueNorth;
    this.btnUseMetricUnits = btnUseMetricUnits;
    this.clearLogFileButton = clearLogFileButton;
    this.copyrightText = copyrightText;
    this.exportFilenameSettings = exportFilenameSettings;
    this.editOverlayBinding = editOverlayBinding;
    this.logFileButton = logFileButton;
    this.menuCameraModeBinding = menuCameraModeBinding;
    this.menuPhotoSizeBinding = menuPhotoSizeBinding;
    this.restorePurchaseProblemsLabel = restorePurchaseProblemsLabel;
    this.settingsBtnBuy = settingsBtnBuy;
    this.settingsBtnDisclaimer = settingsBtnDisclaimer;
    this.settingsBtnFeedback = settingsBtnFeedback;
    this.settingsBtnGetAddresses = settingsBtnGetAddresses;
    this.settingsBtnInfoHelp = settingsBtnInfoHelp;
    this.settingsBtnPrivacyPolicy = settingsBtnPrivacyPolicy;
    this.settingsBtnRateVeltazo = settingsBtnRateVeltazo;
    this.settingsBtnResetSettings = settingsBtnResetSettings;
    this.settingsBtnTry = settingsBtnTry;
    this.settingsCameraIcon = settingsCameraIcon;
    this.cloudAutosaveBinding = cloudAutosaveBinding;
    this.settingsFlashButton = settingsFlashButton;
    this.settingsProgressBar = settingsProgressBar;
    this.settingsProgressBarBackground = settingsProgressBarBackground;
    this.settingsQualityButton = settingsQualityButton;
    this.settingsUpdateFrequencyButton = settingsUpdateFrequencyButton;
    this.switchExportArchive = switchExportArchive;
    this.switchMailArchive = switchMailArchive;
    this.textCoordinateFormat = textCoordinateFormat;
    this.tvAppVersion = tvAppVersion;
  }

  /**
   * Returns the root passed to bind. When the binding came from inflate, this is the newly
   * inflated layout root, whether or not it was attached to a parent.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false. With true and a null parent, the addView
   * call throws a NullPointerException.
   */
  @NonNull
  public static CameraSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the layout root itself rather than parent, while parent,
    // when non-null, still supplies layout parameters. With true, the parent would be returned,
    // and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.fragment_vp_settings, parent, false);
    if (attachToParent) {
      // Attaching by hand after inflation keeps root as the view handed to bind.
      parent.addView(root);
    }
    // bind throws if the inflated layout lacks any required id, so a layout edit that drops a
    // required view fails here, at inflation time.
    return bind(root);
  }

  /**
   * Also usable on a view inflated elsewhere, for example by a fragment. rootView must be a
   * ConstraintLayout that contains every required id; any other root type fails at the cast only
   * after all lookups succeed.
   */
  @NonNull
  public static CameraSettingsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one leaves the block with its id set.
    int id;
    // Lookups run top to bottom, and the first failure exits. For example, if both btnAltitude and
    // title are missing, the message names btnAltitude and title is never searched for.
    missingId: {
      id = R.id.btnAccuracy;
      SwitchCompat btnAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (btnAccuracy == null) {
        break missingId;
      }

      id = R.id.btnAltitude;
      SwitchCompat btnAltitude = ViewBindings.findChildViewById(rootView, id);
      if (btnAltitude == null) {
        break missingId;
      }

      id = R.id.btnAutosaveOriginalPhoto;
      SwitchCompat btnAutosaveOriginalPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnAutosaveOriginalPhoto == null) {
        break missingId;
      }

      id = R.id.btnAutosaveStampedPhoto;
      SwitchCompat btnAutosaveStampedPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnAutosaveStampedPhoto == null) {
        break missingId;
      }

      id = R.id.btnBRG;
      SwitchCompat btnBRG = ViewBindings.findChildViewById(rootView, id);
      if (btnBRG == null) {
        break missingId;
      }

      id = R.id.btnCoordinateFormat;
      RelativeLayout btnCoordinateFormat = ViewBindings.findChildViewById(rootView, id);
      if (btnCoordinateFormat == null) {
        break missingId;
      }

      id = R.id.btn_custom_filename_export;
      ConstraintLayout btnCustomFilenameExport = ViewBindings.findChildViewById(rootView, id);
      if (btnCustomFilenameExport == null) {
        break missingId;
      }

      id = R.id.btnGPSAlert;
      SwitchCompat btnGpsAlert = ViewBindings.findChildViewById(rootView, id);
      if (btnGpsAlert == null) {
        break missingId;
      }

      id = R.id.btnLandscapeMode;
      SwitchCompat btnLandscapeMode = ViewBindings.findChildViewById(rootView, id);
      if (btnLandscapeMode == null) {
        break missingId;
      }

      id = R.id.btnLatLon;
      SwitchCompat btnLatLon = ViewBindings.findChildViewById(rootView, id);
      if (btnLatLon == null) {
        break missingId;
      }

      id = R.id.btnPlayShutterSound;
      SwitchCompat btnPlayShutterSound = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayShutterSound == null) {
        break missingId;
      }

      id = R.id.btnShowGPS;
      SwitchCompat btnShowGps = ViewBindings.findChildViewById(rootView, id);
      if (btnShowGps == null) {
        break missingId;
      }

      id = R.id.btnShowGPSWithIcon;
      SwitchCompat btnShowGpsWithIcon = ViewBindings.findChildViewById(rootView, id);
      if (btnShowGpsWithIcon == null) {
        break missingId;
      }

      id = R.id.btnShowPlumbIndicator;
      SwitchCompat btnShowPlumbIndicator = ViewBindings.findChildViewById(rootView, id);
      if (btnShowPlumbIndicator == null) {
        break missingId;
      }

      id = R.id.btnSwitchCameraMode;
      SwitchCompat btnSwitchCameraMode = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCameraMode == null) {
        break missingId;
      }

      id = R.id.btnSwitchSelfTimer;
      SwitchCompat btnSwitchSelfTimer = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchSelfTimer == null) {
        break missingId;
      }

      id = R.id.btnTrueNorth;
      SwitchCompat btnTrueNorth = ViewBindings.findChildViewById(rootView, id);
      if (btnTrueNorth == null) {
        break missingId;
      }

      id = R.id.btnUseMetricUnits;
      SwitchCompat btnUseMetricUnits = ViewBindings.findChildViewById(rootView, id);
      if (btnUseMetricUnits == null) {
        break missingId;
      }

      id = R.id.clearLogFile;
      Button clearLogFileButton = ViewBindings.findChildViewById(rootView, id);
      if (clearLogFileButton == null) {
        break missingId;
      }

      id = R.id.copyrightText;
      TextView copyrightText = ViewBindings.findChildViewById(rootView, id);
      if (copyrightText == null) {
        break missingId;
      }

      id = R.id.export_filename_settings;
      TextView exportFilenameSettings = ViewBindings.findChildViewById(rootView, id);
      if (exportFilenameSettings == null) {
        break missingId;
      }

      // The header is required even though no field exposes it; removing it from the layout makes
      // bind throw.
      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      // Each included layout is first found as a plain view by id and only then wrapped. A missing
      // include is therefore reported with its own id through the shared error path.
      id = R.id.lEditOverlay;
      View lEditOverlay = ViewBindings.findChildViewById(rootView, id);
      if (lEditOverlay == null) {
        break missingId;
      }

      // Anything thrown inside SettingsBinding.bind propagates out of this method unchanged,
      // because nothing here catches it.
      SettingsBinding editOverlayBinding = SettingsBinding.bind(lEditOverlay);
      // id is reassigned right after the nested bind, so a later failure reports lblBRG or a
      // following id, not lEditOverlay.
      id = R.id.lblBRG;
      TextView lblBRG = ViewBindings.findChildViewById(rootView, id);
      if (lblBRG == null) {
        break missingId;
      }

      id = R.id.lblCoordinateFormat;
      TextView lblCoordinateFormat = ViewBindings.findChildViewById(rootView, id);
      if (lblCoordinateFormat == null) {
        break missingId;
      }

      id = R.id.lblLatLon;
      TextView lblLatLon = ViewBindings.findChildViewById(rootView, id);
      if (lblLatLon == null) {
        break missingId;
      }

      id = R.id.logFile;
      Button logFileButton = ViewBindings.findChildViewById(rootView, id);
      if (logFileButton == null) {
        break missingId;
      }

      id = R.id.menu_camera_mode;
      View menuCameraMode = ViewBindings.findChildViewById(rootView, id);
      if (menuCameraMode == null) {
        break missingId;
      }

      // Same pattern as the overlay: MenuCameraModeBinding.bind wraps the include found above, and
      // only the wrapper is stored.
      MenuCameraModeBinding menuCameraModeBinding = MenuCameraModeBinding.bind(menuCameraMode);
      id = R.id.menu_choose_photo_size;
      View menuPhotoSize = ViewBindings.findChildViewById(rootView, id);
      if (menuPhotoSize == null) {
        break missingId;
      }

      // The photo size menu binding is built from the menu_choose_photo_size include and stored as
      // menuPhotoSizeBinding.
      ChoosePictureSizeBinding menuPhotoSizeBinding = ChoosePictureSizeBinding.bind(menuPhotoSize);
      id = R.id.restorePurchaseProblemsLabel;
      TextView restorePurchaseProblemsLabel = ViewBindings.findChildViewById(rootView, id);
      if (restorePurchaseProblemsLabel == null) {
        break missingId;
      }

      id = R.id.settingsArrowRight;
      ImageView settingsArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (settingsArrowRight == null) {
        break missingId;
      }

      id = R.id.settings_btn_buy;
      Button settingsBtnBuy = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtnBuy == null) {
        break missingId;
      }

      id = R.id.settings_btn_disclaimer;
      Button settingsBtnDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtnDisclaimer == null) {
        break missingId;
      }

      id = R.id.settings_btn_feedback;
      Button settingsBtnFeedback = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtnFeedback == null) {
        break missingId;
      }

      id = R.id.settings_btn_get_addresses;
      Button settingsBtnGetAddresses = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtnGetAddresses == null) {
        break missingId;
      }

      id = R.id.settings_btn_info_help;
      Button settingsBtnInfoHelp = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtnInfoHelp == null) {
        break missingId;
      }

      id = R.id.settings_btn_privacy_policy;
      Button settingsBtnPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtnPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.settings_btn_rate_veltazo;
      Button settingsBtnRateVeltazo = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtnRateVeltazo == null) {
        break missingId;
      }

      id = R.id.settings_btn_reset_settings;
      Button settingsBtnResetSettings = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtnResetSettings == null) {
        break missingId;
      }

      id = R.id.settings_btn_try;
      Button settingsBtnTry = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtnTry == null) {
        break missingId;
      }

      id = R.id.settings_camera_icon;
      ImageButton settingsCameraIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsCameraIcon == null) {
        break missingId;
      }

      id = R.id.settings_cloud_autosave;
      View settingsCloudAutosave = ViewBindings.findChildViewById(rootView, id);
      if (settingsCloudAutosave == null) {
        break missingId;
      }

      // The third included layout, wrapped by AutoSaveSettingsBinding and stored as
      // cloudAutosaveBinding. An exception from that call also escapes bind directly.
      AutoSaveSettingsBinding cloudAutosaveBinding = AutoSaveSettingsBinding.bind(settingsCloudAutosave);
      id = R.id.settings_export_filename_arrow_right;
      ImageView settingsExportArrow = ViewBindings.findChildViewById(rootView, id);
      if (settingsExportArrow == null) {
        break missingId;
      }

      // findChildViewById returns its generic type unchecked, so the view under this id must be a
      // TripleToggleButton or a subclass. A different class fails with a ClassCastException at
      // this assignment, before the null check is reached.
      id = R.id.settings_flash_btn;
      TripleToggleButton settingsFlashButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsFlashButton == null) {
        break missingId;
      }

      id = R.id.settings_flash_lbl;
      TextView settingsFlashLabel = ViewBindings.findChildViewById(rootView, id);
      if (settingsFlashLabel == null) {
        break missingId;
      }

      id = R.id.settingsProgressBar;
      ProgressBar settingsProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (settingsProgressBar == null) {
        break missingId;
      }

      // Declared as View, so the only requirement is that some view carries this id.
      id = R.id.settingsProgressBarBackground;
      View settingsProgressBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (settingsProgressBarBackground == null) {
        break missingId;
      }

      id = R.id.settings_quality_btn;
      TripleToggleButton settingsQualityButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsQualityButton == null) {
        break missingId;
      }

      id = R.id.settings_quality_lbl;
      TextView settingsQualityLabel = ViewBindings.findChildViewById(rootView, id);
      if (settingsQualityLabel == null) {
        break missingId;
      }

      id = R.id.settings_update_frequency;
      TripleToggleButton settingsUpdateFrequencyButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsUpdateFrequencyButton == null) {
        break missingId;
      }

      id = R.id.switchExportArchive;
      SwitchCompat switchExportArchive = ViewBindings.findChildViewById(rootView, id);
      if (switchExportArchive == null) {
        break missingId;
      }

      id = R.id.switchMailArchive;
      SwitchCompat switchMailArchive = ViewBindings.findChildViewById(rootView, id);
      if (switchMailArchive == null) {
        break missingId;
      }

      id = R.id.textCoordinateFormat;
      TextView textCoordinateFormat = ViewBindings.findChildViewById(rootView, id);
      if (textCoordinateFormat == null) {
        break missingId;
      }

      // textView2, title and the other label lookups are required but only passed to the
      // constructor. Deleting any of them from the layout breaks bind even though no caller reads
      // them.
      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_app_version;
      TextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tvAutoSaveLabel;
      TextView tvAutoSaveLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoSaveLabel == null) {
        break missingId;
      }

      // The last lookup; reaching the return below means every required id was found.
      id = R.id.update_frequency_lbl;
      TextView updateFrequencyLabel = ViewBindings.findChildViewById(rootView, id);
      if (updateFrequencyLabel == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order, which matches the lookup order
      // above. Keep both lists in step when adding or removing a view.
      return new CameraSettingsBinding((ConstraintLayout) rootView, btnAccuracy, btnAltitude,
          btnAutosaveOriginalPhoto, btnAutosaveStampedPhoto, btnBRG, btnCoordinateFormat,
          btnCustomFilenameExport, btnGpsAlert, btnLandscapeMode, btnLatLon, btnPlayShutterSound,
          btnShowGps, btnShowGpsWithIcon, btnShowPlumbIndicator, btnSwitchCameraMode,
          btnSwitchSelfTimer, btnTrueNorth, btnUseMetricUnits, clearLogFileButton, copyrightText,
          exportFilenameSettings, header, editOverlayBinding, lblBRG, lblCoordinateFormat,
          lblLatLon, logFileButton, menuCameraModeBinding, menuPhotoSizeBinding,
          restorePurchaseProblemsLabel, settingsArrowRight, settingsBtnBuy, settingsBtnDisclaimer,
          settingsBtnFeedback, settingsBtnGetAddresses, settingsBtnInfoHelp,
          settingsBtnPrivacyPolicy, settingsBtnRateVeltazo, settingsBtnResetSettings,
          settingsBtnTry, settingsCameraIcon, cloudAutosaveBinding, settingsExportArrow,
          settingsFlashButton, settingsFlashLabel, settingsProgressBar,
          settingsProgressBarBackground, settingsQualityButton, settingsQualityLabel,
          settingsUpdateFrequencyButton, switchExportArchive, switchMailArchive,
          textCoordinateFormat, textView2, title, tvAppVersion, tvAutoSaveLabel,
          updateFrequencyLabel);
    }
    // At this point id holds the first id that was not found. getResourceName turns it into its
    // package:type/entry name, so a missing clear-log button is reported by its clearLogFile entry
    // rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers of bind and inflate see this NullPointerException, with the resource name in its
    // message, for a layout that lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
