/*
 * Holds typed references to the views of the camera screen layout, so callers reach each view
 * through a field instead of repeated id searches. inflate builds the tree from
 * com.veltazo.R.layout.fragment_vp_camera and hands its root to bind. bind searches that tree for
 * each required id in a fixed sequence and passes the results to the private constructor. bind
 * either returns an instance built from a view for every checked id or throws on the first id it
 * cannot find. The root must be a ConstraintLayout, because bind casts it and getRoot returns it
 * with that type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import com.veltazo.camera.VerticalCompasTextView;
import com.veltazo.camera.VerticalTextView;
import com.veltazo.widget.CrossView;
import com.veltazo.widget.ExposureControllerView;
import com.veltazo.widget.HorizontalCompassGauge;
import com.veltazo.widget.LineView;
import com.veltazo.widget.PencilButton;
import com.veltazo.widget.VTextView;
import com.veltazo.widget.VerticalCompassGauge;

/**
 * Final, with a private constructor, so instances come only from bind, either directly or through
 * inflate. The object stores the references it is given and does nothing more with the views.
 */
public final class CameraFragmentBinding {
  /**
   * Root of the bound tree and the same object as cameraRoot. It is private and exposed through
   * getRoot, which returns the view a caller adds to a hierarchy.
   */
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Declared as ImageView, so the layout's album_thumb must be an ImageView or a subclass, or bind
   * throws ClassCastException.
   */
  @NonNull
  public final ImageView albumThumb;

  /**
   * Typed as plain View, so the layout may declare any view class for this id, but callers get
   * only View methods without a cast of their own.
   */
  @NonNull
  public final View barLeftBlink;

  @NonNull
  public final View barRightBlink;

  @NonNull
  public final View buildingCoordinatesLandscapeBackground;

  /**
   * This is a ConstraintLayout while the portrait bar below is a RelativeLayout, so layout params
   * set on children of the two bars are not interchangeable.
   */
  @NonNull
  public final ConstraintLayout buildingModeBarLandscape;

  /**
   * VerticalCompasTextView is spelled as imported and is a different class from the
   * VerticalTextView of the next field. The layout must declare each class exactly, or bind throws
   * ClassCastException.
   */
  @NonNull
  public final VerticalCompasTextView buildingModeBarLandscapeText;

  @NonNull
  public final VerticalTextView buildingModeBarLandscapeTextLine;

  @NonNull
  public final RelativeLayout buildingModeBarPortrait;

  @NonNull
  public final TextView buildingModeBarPortraitText;

  @NonNull
  public final TextView buildingModeBarPortraitTextLine;

  @NonNull
  public final View buildingModeEmptyLandscape;

  /**
   * Landscape labels use VTextView and portrait labels use TextView. They are separate views, so
   * code that sets label text has to update both fields for both orientations to show it.
   */
  @NonNull
  public final VTextView cameraDateLabelLandscape;

  @NonNull
  public final TextView cameraDateLabelPortrait;

  @NonNull
  public final VTextView cameraDescriptionLabelLandscape;

  @NonNull
  public final TextView cameraDescriptionLabelPortrait;

  /**
   * Not found by id. bind casts the root itself into this field, so it is the very object returned
   * by getRoot.
   */
  @NonNull
  public final ConstraintLayout cameraRoot;

  /**
   * A LinearLayout, while the portrait label container below is a RelativeLayout. Code that adds
   * or positions label children must use the matching LayoutParams class for each.
   */
  @NonNull
  public final LinearLayout cameraLabelsLandscape;

  @NonNull
  public final RelativeLayout cameraLabelsPortrait;

  @NonNull
  public final VTextView cameraProjectLabelLandscape;

  @NonNull
  public final TextView cameraProjectLabelPortrait;

  /**
   * Declared as ImageButton, so click handling and image changes go through this type. The layout
   * id is camera_shoot_btn, which differs from the field name.
   */
  @NonNull
  public final ImageButton cameraShootButton;

  @NonNull
  public final VTextView cameraWatermarkLabelLandscape;

  @NonNull
  public final TextView cameraWatermarkLabelPortrait;

  @NonNull
  public final ImageView changeCameraModeLandscape;

  @NonNull
  public final ImageView changeCameraModePortrait;

  @NonNull
  public final View compassCoordinatesLandscapeBackground;

  /**
   * Landscape uses VerticalCompassGauge and portrait uses HorizontalCompassGauge (below). They are
   * distinct classes, so any update applied to one must be written separately for the other.
   */
  @NonNull
  public final VerticalCompassGauge compassGaugeLandscape;

  @NonNull
  public final VerticalTextView compassGaugeLandscapeText;

  @NonNull
  public final HorizontalCompassGauge compassGaugePortrait;

  @NonNull
  public final TextView compassGaugePortraitTextLine;

  @NonNull
  public final ConstraintLayout compassModeBarLandscape;

  @NonNull
  public final LinearLayout compassModeBarPortrait;

  @NonNull
  public final CrossView crossView;

  /**
   * A ConstraintLayout Group: changing its visibility applies the change to every view it
   * references. Callers can therefore show or hide a set of landscape views in one call instead of
   * one by one.
   */
  @NonNull
  public final Group motionLandscapeGroup;

  @NonNull
  public final Group motionPortraitGroup;

  /**
   * Both GPS bars are ConstraintLayouts, bound from the camelCase ids gpsBarLandscape and
   * gpsBarPortrait.
   */
  @NonNull
  public final ConstraintLayout gpsBarLandscape;

  @NonNull
  public final ConstraintLayout gpsBarPortrait;

  @NonNull
  public final View gradientBackgroundLandscape;

  @NonNull
  public final View gradientBackgroundPortrait;

  /**
   * Eight roll and tilt image fields cover top and bottom for each orientation. Each is a separate
   * view found by its own iv-prefixed id.
   */
  @NonNull
  public final ImageView rollBottomLandscape;

  @NonNull
  public final ImageView rollBottomPortrait;

  @NonNull
  public final ImageView rollTopLandscape;

  @NonNull
  public final ImageView rollTopPortrait;

  @NonNull
  public final ImageView tiltBottomLandscape;

  @NonNull
  public final ImageView tiltBottomPortrait;

  @NonNull
  public final ImageView tiltTopLandscape;

  @NonNull
  public final ImageView tiltTopPortrait;

  @NonNull
  public final LineView lineView;

  @NonNull
  public final ImageView openLocation;

  @NonNull
  public final ImageView openSettings;

  /**
   * Three separate ProgressBars are bound here. Each must exist in the layout even if a caller
   * never shows it, because bind requires all of them.
   */
  @NonNull
  public final ProgressBar progressBarAlbum;

  @NonNull
  public final ProgressBar progressBarButton;

  @NonNull
  public final ProgressBar progressBarButtonLimit;

  /**
   * PencilButton is the custom type bound from set_project_btn. A layout declaring a plain button
   * there would fail the cast in bind.
   */
  @NonNull
  public final PencilButton setProjectButton;

  @NonNull
  public final ImageView setTimerLandscape;

  @NonNull
  public final ImageView setTimerPortrait;

  /**
   * Holding this reference does not mean its drawing surface exists. A SurfaceView creates the
   * surface separately once attached, and it is reported through its SurfaceHolder callbacks.
   */
  @NonNull
  public final SurfaceView surfaceView;

  /**
   * Not a view: this is the value PermissionHelper.bind returns for the view with id
   * taken_photo_layout. That view is not kept in a field of its own here.
   */
  @NonNull
  public final PermissionHelper takenPhotoBinding;

  @NonNull
  public final TextView timerNumbersLandscape;

  @NonNull
  public final TextView timerNumbersPortrait;

  /**
   * Bound from the id touch_view, but typed ExposureControllerView. Code referring to it must use
   * that class.
   */
  @NonNull
  public final ExposureControllerView touchView;

  @NonNull
  public final TextView rollLandscapeText;

  @NonNull
  public final TextView rollPortraitText;

  @NonNull
  public final TextView tiltLandscapeText;

  @NonNull
  public final TextView tiltPortraitText;

  /**
   * Three of the four crosshairs are plain View. The roll crosshair below is a LineView, so only
   * it exposes LineView methods.
   */
  @NonNull
  public final View horizontalCrosshair;

  @NonNull
  public final View levelCrosshair;

  @NonNull
  public final LineView rollCrosshair;

  @NonNull
  public final View verticalCrosshair;

  /**
   * The last view bind looks up, from the id viewForResizeSupport. Its absence still fails the
   * whole binding.
   */
  @NonNull
  public final View resizeSupportView;

  /**
   * The parameter order must match the argument order in bind exactly. Many parameters share a
   * type (View, ImageView, TextView), so swapping two of the same type still compiles but binds
   * the wrong view to a field.
   */
  private CameraFragmentBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ImageView albumThumb, @NonNull View barLeftBlink, @NonNull View barRightBlink,
      @NonNull View buildingCoordinatesLandscapeBackground,
      @NonNull ConstraintLayout buildingModeBarLandscape,
      @NonNull VerticalCompasTextView buildingModeBarLandscapeText,
      @NonNull VerticalTextView buildingModeBarLandscapeTextLine,
      @NonNull RelativeLayout buildingModeBarPortrait, @NonNull TextView buildingModeBarPortraitText,
      @NonNull TextView buildingModeBarPortraitTextLine, @NonNull View buildingModeEmptyLandscape,
      @NonNull LinearLayout cameraBar, @NonNull VTextView cameraDateLabelLandscape,
      @NonNull TextView cameraDateLabelPortrait,
      @NonNull VTextView cameraDescriptionLabelLandscape,
      @NonNull TextView cameraDescriptionLabelPortrait, @NonNull ConstraintLayout cameraRoot,
      @NonNull LinearLayout cameraLabelsLandscape, @NonNull RelativeLayout cameraLabelsPortrait,
      @NonNull VTextView cameraProjectLabelLandscape,
      @NonNull TextView cameraProjectLabelPortrait, @NonNull ConstraintLayout cameraSettings,
      @NonNull ImageButton cameraShootButton,
      @NonNull VTextView cameraWatermarkLabelLandscape,
      @NonNull TextView cameraWatermarkLabelPortrait,
      @NonNull ImageView changeCameraModeLandscape, @NonNull ImageView changeCameraModePortrait,
      @NonNull View compassCoordinatesLandscapeBackground,
      @NonNull VerticalCompassGauge compassGaugeLandscape,
      @NonNull VerticalTextView compassGaugeLandscapeText,
      @NonNull HorizontalCompassGauge compassGaugePortrait,
      @NonNull TextView compassGaugePortraitTextLine,
      @NonNull ConstraintLayout compassModeBarLandscape,
      @NonNull LinearLayout compassModeBarPortrait, @NonNull CrossView crossView,
      @NonNull Group motionLandscapeGroup, @NonNull Group motionPortraitGroup,
      @NonNull ConstraintLayout gpsBarLandscape, @NonNull ConstraintLayout gpsBarPortrait,
      @NonNull View gradientBackgroundLandscape, @NonNull View gradientBackgroundPortrait,
      @NonNull ImageView rollBottomLandscape, @NonNull ImageView rollBottomPortrait,
      @NonNull ImageView rollTopLandscape, @NonNull ImageView rollTopPortrait,
      @NonNull ImageView tiltBottomLandscape, @NonNull ImageView tiltBottomPortrait,
      @NonNull ImageView tiltTopLandscape, @NonNull ImageView tiltTopPortrait,
      @NonNull Space landscapeLabelsSpace, @NonNull ConstraintLayout levelView,
      @NonNull LineView lineView, @NonNull LinearLayout llLabelsPortrait,
      @NonNull ImageView openLocation, @NonNull ImageView openSettings,
      @NonNull ProgressBar progressBarAlbum, @NonNull ProgressBar progressBarButton,
      @NonNull ProgressBar progressBarButtonLimit, @NonNull PencilButton setProjectButton,
      @NonNull ImageView setTimerLandscape, @NonNull ImageView setTimerPortrait,
      @NonNull SurfaceView surfaceView, @NonNull PermissionHelper takenPhotoBinding,
      @NonNull TextView timerNumbersLandscape, @NonNull TextView timerNumbersPortrait,
      @NonNull ExposureControllerView touchView, @NonNull TextView rollLandscapeText,
      @NonNull TextView rollPortraitText, @NonNull TextView tiltLandscapeText,
      @NonNull TextView tiltPortraitText, @NonNull View horizontalCrosshair,
      @NonNull View levelCrosshair, @NonNull LineView rollCrosshair,
      @NonNull View verticalCrosshair, @NonNull View resizeSupportView) {
    // The constructor only assigns. The null checks behind the @NonNull annotations all happen in
    // bind before this is called.
    this.rootLayout = rootLayout;
    this.albumThumb = albumThumb;
    this.barLeftBlink = barLeftBlink;
    this.barRightBlink = barRightBlink;
    this.buildingCoordinatesLandscapeBackground = buildingCoordinatesLandscapeBackground;
    this.buildingModeBarLandscape = buildingModeBarLandscape;
    this.buildingModeBarLandscapeText = buildingModeBarLandscapeText;
    this.buildingModeBarLandscapeTextLine = buildingModeBarLandscapeTextLine;
    this.buildingModeBarPortrait = buildingModeBarPortrait;
    this.buildingModeBarPortraitText = buildingModeBarPortraitText;
    this.buildingModeBarPortraitTextLine = buildingModeBarPortraitTextLine;
    this.buildingModeEmptyLandscape = buildingModeEmptyLandscape;
    this.cameraDateLabelLandscape = cameraDateLabelLandscape;
    this.cameraDateLabelPortrait = cameraDateLabelPortrait;
    this.cameraDescriptionLabelLandscape = cameraDescriptionLabelLandscape;
    this.cameraDescriptionLabelPortrait = cameraDescriptionLabelPortrait;
    // Receives the same reference as rootLayout, because bind passes the cast root in both
    // positions.
    this.cameraRoot = cameraRoot;
    this.cameraLabelsLandscape = cameraLabelsLandscape;
    this.cameraLabelsPortrait = cameraLabelsPortrait;
    this.cameraProjectLabelLandscape = cameraProjectLabelLandscape;
    this.cameraProjectLabelPortrait = cameraProjectLabelPortrait;
    this.cameraShootButton = cameraShootButton;
    this.cameraWatermarkLabelLandscape = cameraWatermarkLabelLandscape;
    this.cameraWatermarkLabelPortrait = cameraWatermarkLabelPortrait;
    this.changeCameraModeLandscape = changeCameraModeLandscape;
    this.changeCameraModePortrait = changeCameraModePortrait;
    this.compassCoordinatesLandscapeBackground = compassCoordinatesLandscapeBackground;
    this.compassGaugeLandscape = compassGaugeLandscape;
    this.compassGaugeLandscapeText = compassGaugeLandscapeText;
    this.compassGaugePortrait = compassGaugePortrait;
    this.compassGaugePortraitTextLine = compassGaugePortraitTextLine;
    this.compassModeBarLandscape = compassModeBarLandscape;
    this.compassModeBarPortrait = compassModeBarPortrait;
    this.crossView = crossView;
    this.motionLandscapeGroup = motionLandscapeGroup;
    this.motionPortraitGroup = motionPortraitGroup;
    this.gpsBarLandscape = gpsBarLandscape;
    this.gpsBarPortrait = gpsBarPortrait;
    this.gradientBackgroundLandscape = gradientBackgroundLandscape;
    this.gradientBackgroundPortrait = gradientBackgroundPortrait;
    this.rollBottomLandscape = rollBottomLandscape;
    this.rollBottomPortrait = rollBottomPortrait;
    this.rollTopLandscape = rollTopLandscape;
    this.rollTopPortrait = rollTopPortrait;
    this.tiltBottomLandscape = tiltBottomLandscape;
    this.tiltBottomPortrait = tiltBottomPortrait;
    this.tiltTopLandscape = tiltTopLandscape;
    this.tiltTopPortrait = tiltTopPortrait;
    this.lineView = lineView;
    this.openLocation = openLocation;
    this.openSettings = openSettings;
    this.progressBarAlbum = progressBarAlbum;
    this.progressBarButton = progressBarButton;
    this.progressBarButtonLimit = progressBarButtonLimit;
    this.setProjectButton = setProjectButton;
    this.setTimerLandscape = setTimerLandscape;
    this.setTimerPortrait = setTimerPortrait;
    this.surfaceView = surfaceView;
    // Stores the value PermissionHelper.bind produced, not the view it was built from.
    this.takenPhotoBinding = takenPhotoBinding;
    this.timerNumbersLandscape = timerNumbersLandscape;
    this.timerNumbersPortrait = timerNumbersPortrait;
    this.touchView = touchView;
    this.rollLandscapeText = rollLandscapeText;
    this.rollPortraitText = rollPortraitText;
    this.tiltLandscapeText = tiltLandscapeText;
    this.tiltPortraitText = tiltPortraitText;
    this.horizontalCrosshair = horizontalCrosshair;
    this.levelCrosshair = levelCrosshair;
    this.rollCrosshair = rollCrosshair;
    this.verticalCrosshair = verticalCrosshair;
    // Last assignment. Fields are final, so after construction no field can be pointed at a
    // different view.
    this.resizeSupportView = resizeSupportView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same reference on every call. The cast to ConstraintLayout already happened in
    // bind.
    return rootLayout;
  }

  /**
   * Creates a new view tree and binds it in one call. The parent is used for layout params, and
   * attaching is done here rather than by the inflater.
   */
  @NonNull
  public static CameraFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When parent is given, LayoutInflater still uses it to
    // build layout params for the root, so the root's layout width and height attributes apply.
    // Without a parent those attributes are dropped.
    View root = inflater.inflate(com.veltazo.R.layout.fragment_vp_camera, parent, false);
    if (attachToParent) {
      // addView without an index appends the root as the last child. It keeps the layout params
      // set during inflation.
      parent.addView(root);
    }
    // bind runs on the new root whether or not it was attached. If a lookup fails, the exception
    // is thrown after the root may already be inside parent.
    return CameraFragmentBinding.bind(root);
  }

  /**
   * Works for a root inflated elsewhere as long as it is a ConstraintLayout containing every
   * required id. ViewBindings.findChildViewById returns null when no view with the id is found
   * below rootView.
   */
  @NonNull
  public static CameraFragmentBinding bind(@NonNull View rootView) {
    // Looks up every required view in turn; the first missing one aborts binding.
    int id;
    // Every failed check executes break missingId, jumping past the return to the error code
    // below. Control reaches the return inside the block only when all checks pass. id is declared
    // outside the block so the code after it can read the last id tried.
    missingId: {
      // Each step assigns id before its lookup, so a failed lookup leaves id naming that view. For
      // example, if album_thumb is absent, the block exits here and the exception names
      // album_thumb.
      id = com.veltazo.R.id.album_thumb;
      // The generic result adapts to the variable's type. A view of an incompatible class under
      // this id therefore throws ClassCastException at this assignment, not at the null check.
      ImageView albumThumb = ViewBindings.findChildViewById(rootView, id);
      if (albumThumb == null) {
        break missingId;
      }

      id = com.veltazo.R.id.bar_left_blink;
      View barLeftBlink = ViewBindings.findChildViewById(rootView, id);
      if (barLeftBlink == null) {
        break missingId;
      }

      id = com.veltazo.R.id.bar_right_blink;
      View barRightBlink = ViewBindings.findChildViewById(rootView, id);
      if (barRightBlink == null) {
        break missingId;
      }

      id = com.veltazo.R.id.building_coordinates_landscape_background;
      // Assigned to a plain View, so any view class under this id satisfies the lookup.
      View buildingCoordinatesLandscapeBackground = ViewBindings.findChildViewById(rootView, id);
      if (buildingCoordinatesLandscapeBackground == null) {
        break missingId;
      }

      id = com.veltazo.R.id.building_mode_bar_landscape;
      ConstraintLayout buildingModeBarLandscape = ViewBindings.findChildViewById(rootView, id);
      if (buildingModeBarLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.building_mode_bar_landscape_text;
      // Lookups for custom widget classes depend on the layout declaring that class or a subclass
      // under this id.
      VerticalCompasTextView buildingModeBarLandscapeText = ViewBindings.findChildViewById(rootView, id);
      if (buildingModeBarLandscapeText == null) {
        break missingId;
      }

      id = com.veltazo.R.id.building_mode_bar_landscape_text_line;
      VerticalTextView buildingModeBarLandscapeTextLine = ViewBindings.findChildViewById(rootView, id);
      if (buildingModeBarLandscapeTextLine == null) {
        break missingId;
      }

      id = com.veltazo.R.id.building_mode_bar_portrait;
      // Must be a RelativeLayout, unlike its landscape counterpart found above as a
      // ConstraintLayout.
      RelativeLayout buildingModeBarPortrait = ViewBindings.findChildViewById(rootView, id);
      if (buildingModeBarPortrait == null) {
        break missingId;
      }

      id = com.veltazo.R.id.building_mode_bar_portrait_text;
      TextView buildingModeBarPortraitText = ViewBindings.findChildViewById(rootView, id);
      if (buildingModeBarPortraitText == null) {
        break missingId;
      }

      id = com.veltazo.R.id.building_mode_bar_portrait_text_line;
      TextView buildingModeBarPortraitTextLine = ViewBindings.findChildViewById(rootView, id);
      if (buildingModeBarPortraitTextLine == null) {
        break missingId;
      }

      id = com.veltazo.R.id.building_mode_empty_landscape;
      View buildingModeEmptyLandscape = ViewBindings.findChildViewById(rootView, id);
      if (buildingModeEmptyLandscape == null) {
        break missingId;
      }

      // Required like every other id: if camera_bar is absent from the layout, binding stops here
      // and reports it.
      id = com.veltazo.R.id.camera_bar;
      LinearLayout cameraBar = ViewBindings.findChildViewById(rootView, id);
      if (cameraBar == null) {
        break missingId;
      }

      id = com.veltazo.R.id.camera_date_label_landscape;
      VTextView cameraDateLabelLandscape = ViewBindings.findChildViewById(rootView, id);
      if (cameraDateLabelLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.camera_date_label_portrait;
      TextView cameraDateLabelPortrait = ViewBindings.findChildViewById(rootView, id);
      if (cameraDateLabelPortrait == null) {
        break missingId;
      }

      id = com.veltazo.R.id.camera_description_label_landscape;
      VTextView cameraDescriptionLabelLandscape = ViewBindings.findChildViewById(rootView, id);
      if (cameraDescriptionLabelLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.camera_description_label_portrait;
      TextView cameraDescriptionLabelPortrait = ViewBindings.findChildViewById(rootView, id);
      if (cameraDescriptionLabelPortrait == null) {
        break missingId;
      }

      // Not a lookup. The root itself is cast without a type check, so a root of another class
      // throws ClassCastException here, after sixteen lookups have already run.
      ConstraintLayout cameraRoot = (ConstraintLayout) rootView;

      id = com.veltazo.R.id.camera_labels_landscape;
      LinearLayout cameraLabelsLandscape = ViewBindings.findChildViewById(rootView, id);
      if (cameraLabelsLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.camera_labels_portrait;
      RelativeLayout cameraLabelsPortrait = ViewBindings.findChildViewById(rootView, id);
      if (cameraLabelsPortrait == null) {
        break missingId;
      }

      id = com.veltazo.R.id.camera_project_label_landscape;
      VTextView cameraProjectLabelLandscape = ViewBindings.findChildViewById(rootView, id);
      if (cameraProjectLabelLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.camera_project_label_portrait;
      TextView cameraProjectLabelPortrait = ViewBindings.findChildViewById(rootView, id);
      if (cameraProjectLabelPortrait == null) {
        break missingId;
      }

      // The R.id names mirror the layout's id values as written, camelCase here and snake_case
      // elsewhere. Renaming an id in the layout means changing the matching reference here.
      id = com.veltazo.R.id.cameraSettings;
      ConstraintLayout cameraSettings = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettings == null) {
        break missingId;
      }

      // The id camera_shoot_btn maps to the field cameraShootButton, so a search by id name alone
      // will not find the field.
      id = com.veltazo.R.id.camera_shoot_btn;
      ImageButton cameraShootButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraShootButton == null) {
        break missingId;
      }

      id = com.veltazo.R.id.camera_watermark_label_landscape;
      VTextView cameraWatermarkLabelLandscape = ViewBindings.findChildViewById(rootView, id);
      if (cameraWatermarkLabelLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.camera_watermark_label_portrait;
      TextView cameraWatermarkLabelPortrait = ViewBindings.findChildViewById(rootView, id);
      if (cameraWatermarkLabelPortrait == null) {
        break missingId;
      }

      id = com.veltazo.R.id.change_camera_mode_landscape;
      ImageView changeCameraModeLandscape = ViewBindings.findChildViewById(rootView, id);
      if (changeCameraModeLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.change_camera_mode_portrait;
      ImageView changeCameraModePortrait = ViewBindings.findChildViewById(rootView, id);
      if (changeCameraModePortrait == null) {
        break missingId;
      }

      id = com.veltazo.R.id.compass_coordinates_landscape_background;
      View compassCoordinatesLandscapeBackground = ViewBindings.findChildViewById(rootView, id);
      if (compassCoordinatesLandscapeBackground == null) {
        break missingId;
      }

      // The landscape gauge must be a VerticalCompassGauge and the portrait gauge a
      // HorizontalCompassGauge. Swapping them in the layout fails these casts.
      id = com.veltazo.R.id.compass_gauge_landscape;
      VerticalCompassGauge compassGaugeLandscape = ViewBindings.findChildViewById(rootView, id);
      if (compassGaugeLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.compass_gauge_landscape_text;
      VerticalTextView compassGaugeLandscapeText = ViewBindings.findChildViewById(rootView, id);
      if (compassGaugeLandscapeText == null) {
        break missingId;
      }

      id = com.veltazo.R.id.compass_gauge_portrait;
      HorizontalCompassGauge compassGaugePortrait = ViewBindings.findChildViewById(rootView, id);
      if (compassGaugePortrait == null) {
        break missingId;
      }

      id = com.veltazo.R.id.compass_gauge_portrait_text_line;
      TextView compassGaugePortraitTextLine = ViewBindings.findChildViewById(rootView, id);
      if (compassGaugePortraitTextLine == null) {
        break missingId;
      }

      id = com.veltazo.R.id.compass_mode_bar_landscape;
      ConstraintLayout compassModeBarLandscape = ViewBindings.findChildViewById(rootView, id);
      if (compassModeBarLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.compass_mode_bar_portrait;
      LinearLayout compassModeBarPortrait = ViewBindings.findChildViewById(rootView, id);
      if (compassModeBarPortrait == null) {
        break missingId;
      }

      id = com.veltazo.R.id.cross_view;
      CrossView crossView = ViewBindings.findChildViewById(rootView, id);
      if (crossView == null) {
        break missingId;
      }

      // The id gMotionLandscape becomes motionLandscapeGroup, and gMotionPortrait becomes
      // motionPortraitGroup.
      id = com.veltazo.R.id.gMotionLandscape;
      Group motionLandscapeGroup = ViewBindings.findChildViewById(rootView, id);
      if (motionLandscapeGroup == null) {
        break missingId;
      }

      id = com.veltazo.R.id.gMotionPortrait;
      Group motionPortraitGroup = ViewBindings.findChildViewById(rootView, id);
      if (motionPortraitGroup == null) {
        break missingId;
      }

      id = com.veltazo.R.id.gpsBarLandscape;
      ConstraintLayout gpsBarLandscape = ViewBindings.findChildViewById(rootView, id);
      if (gpsBarLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.gpsBarPortrait;
      ConstraintLayout gpsBarPortrait = ViewBindings.findChildViewById(rootView, id);
      if (gpsBarPortrait == null) {
        break missingId;
      }

      // The ids carry a _view_ segment (gradient_background_view_landscape) that the field names
      // drop.
      id = com.veltazo.R.id.gradient_background_view_landscape;
      View gradientBackgroundLandscape = ViewBindings.findChildViewById(rootView, id);
      if (gradientBackgroundLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.gradient_background_view_portrait;
      View gradientBackgroundPortrait = ViewBindings.findChildViewById(rootView, id);
      if (gradientBackgroundPortrait == null) {
        break missingId;
      }

      // The ivRoll and ivTilt ids lose their iv prefix in the local names. For example,
      // ivRollBottomLandscape becomes rollBottomLandscape.
      id = com.veltazo.R.id.ivRollBottomLandscape;
      ImageView rollBottomLandscape = ViewBindings.findChildViewById(rootView, id);
      if (rollBottomLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.ivRollBottomPortrait;
      ImageView rollBottomPortrait = ViewBindings.findChildViewById(rootView, id);
      if (rollBottomPortrait == null) {
        break missingId;
      }

      id = com.veltazo.R.id.ivRollTopLandscape;
      ImageView rollTopLandscape = ViewBindings.findChildViewById(rootView, id);
      if (rollTopLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.ivRollTopPortrait;
      ImageView rollTopPortrait = ViewBindings.findChildViewById(rootView, id);
      if (rollTopPortrait == null) {
        break missingId;
      }

      id = com.veltazo.R.id.ivTiltBottomLandscape;
      ImageView tiltBottomLandscape = ViewBindings.findChildViewById(rootView, id);
      if (tiltBottomLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.ivTiltBottomPortrait;
      ImageView tiltBottomPortrait = ViewBindings.findChildViewById(rootView, id);
      if (tiltBottomPortrait == null) {
        break missingId;
      }

      id = com.veltazo.R.id.ivTiltTopLandscape;
      ImageView tiltTopLandscape = ViewBindings.findChildViewById(rootView, id);
      if (tiltTopLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.ivTiltTopPortrait;
      ImageView tiltTopPortrait = ViewBindings.findChildViewById(rootView, id);
      if (tiltTopPortrait == null) {
        break missingId;
      }

      id = com.veltazo.R.id.landscape_labels_space;
      // Typed as Space, so the layout must declare a Space or subclass under
      // landscape_labels_space.
      Space landscapeLabelsSpace = ViewBindings.findChildViewById(rootView, id);
      if (landscapeLabelsSpace == null) {
        break missingId;
      }

      id = com.veltazo.R.id.level_view;
      // The level_view id must resolve to a ConstraintLayout.
      ConstraintLayout levelView = ViewBindings.findChildViewById(rootView, id);
      if (levelView == null) {
        break missingId;
      }

      id = com.veltazo.R.id.lineView;
      LineView lineView = ViewBindings.findChildViewById(rootView, id);
      if (lineView == null) {
        break missingId;
      }

      id = com.veltazo.R.id.ll_labels_portrait;
      LinearLayout llLabelsPortrait = ViewBindings.findChildViewById(rootView, id);
      if (llLabelsPortrait == null) {
        break missingId;
      }

      id = com.veltazo.R.id.open_location;
      ImageView openLocation = ViewBindings.findChildViewById(rootView, id);
      if (openLocation == null) {
        break missingId;
      }

      id = com.veltazo.R.id.open_settings;
      ImageView openSettings = ViewBindings.findChildViewById(rootView, id);
      if (openSettings == null) {
        break missingId;
      }

      id = com.veltazo.R.id.progress_bar_album;
      ProgressBar progressBarAlbum = ViewBindings.findChildViewById(rootView, id);
      if (progressBarAlbum == null) {
        break missingId;
      }

      id = com.veltazo.R.id.progress_bar_button;
      ProgressBar progressBarButton = ViewBindings.findChildViewById(rootView, id);
      if (progressBarButton == null) {
        break missingId;
      }

      id = com.veltazo.R.id.progress_bar_button_limit;
      ProgressBar progressBarButtonLimit = ViewBindings.findChildViewById(rootView, id);
      if (progressBarButtonLimit == null) {
        break missingId;
      }

      id = com.veltazo.R.id.set_project_btn;
      // The id set_project_btn maps to setProjectButton, typed PencilButton.
      PencilButton setProjectButton = ViewBindings.findChildViewById(rootView, id);
      if (setProjectButton == null) {
        break missingId;
      }

      id = com.veltazo.R.id.set_timer_landscape;
      ImageView setTimerLandscape = ViewBindings.findChildViewById(rootView, id);
      if (setTimerLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.set_timer_portrait;
      ImageView setTimerPortrait = ViewBindings.findChildViewById(rootView, id);
      if (setTimerPortrait == null) {
        break missingId;
      }

      id = com.veltazo.R.id.surfaceView;
      // The id surfaceView must resolve to a SurfaceView or subclass.
      SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = com.veltazo.R.id.taken_photo_layout;
      // Found as a plain View because the stored value is built from it, not the view itself.
      View takenPhotoView = ViewBindings.findChildViewById(rootView, id);
      if (takenPhotoView == null) {
        break missingId;
      }
      // Called only after the null check, so PermissionHelper.bind never receives null from here.
      // Anything it throws propagates out of bind directly instead of going through the missingId
      // path.
      PermissionHelper takenPhotoBinding = PermissionHelper.bind(takenPhotoView);

      id = com.veltazo.R.id.timer_numbers_landscape;
      TextView timerNumbersLandscape = ViewBindings.findChildViewById(rootView, id);
      if (timerNumbersLandscape == null) {
        break missingId;
      }

      id = com.veltazo.R.id.timer_numbers_portrait;
      TextView timerNumbersPortrait = ViewBindings.findChildViewById(rootView, id);
      if (timerNumbersPortrait == null) {
        break missingId;
      }

      id = com.veltazo.R.id.touch_view;
      // The touch_view id must resolve to an ExposureControllerView.
      ExposureControllerView touchView = ViewBindings.findChildViewById(rootView, id);
      if (touchView == null) {
        break missingId;
      }

      id = com.veltazo.R.id.tvRollLandscape;
      // The tv-prefixed ids map to fields ending in Text. For example, tvRollLandscape becomes
      // rollLandscapeText.
      TextView rollLandscapeText = ViewBindings.findChildViewById(rootView, id);
      if (rollLandscapeText == null) {
        break missingId;
      }

      id = com.veltazo.R.id.tvRollPortrait;
      TextView rollPortraitText = ViewBindings.findChildViewById(rootView, id);
      if (rollPortraitText == null) {
        break missingId;
      }

      id = com.veltazo.R.id.tvTiltLandscape;
      TextView tiltLandscapeText = ViewBindings.findChildViewById(rootView, id);
      if (tiltLandscapeText == null) {
        break missingId;
      }

      id = com.veltazo.R.id.tvTiltPortrait;
      TextView tiltPortraitText = ViewBindings.findChildViewById(rootView, id);
      if (tiltPortraitText == null) {
        break missingId;
      }

      id = com.veltazo.R.id.vCrosshairHorizontal;
      // The vCrosshair ids map to fields ending in Crosshair. For example, vCrosshairHorizontal
      // becomes horizontalCrosshair.
      View horizontalCrosshair = ViewBindings.findChildViewById(rootView, id);
      if (horizontalCrosshair == null) {
        break missingId;
      }

      id = com.veltazo.R.id.vCrosshairLevel;
      View levelCrosshair = ViewBindings.findChildViewById(rootView, id);
      if (levelCrosshair == null) {
        break missingId;
      }

      id = com.veltazo.R.id.vCrosshairRoll;
      // The only crosshair looked up as a LineView. A layout declaring a plain View for
      // vCrosshairRoll throws ClassCastException here.
      LineView rollCrosshair = ViewBindings.findChildViewById(rootView, id);
      if (rollCrosshair == null) {
        break missingId;
      }

      id = com.veltazo.R.id.vCrosshairVertical;
      View verticalCrosshair = ViewBindings.findChildViewById(rootView, id);
      if (verticalCrosshair == null) {
        break missingId;
      }

      id = com.veltazo.R.id.viewForResizeSupport;
      // Even at this final step, a miss discards every reference found so far and goes to the
      // error path.
      View resizeSupportView = ViewBindings.findChildViewById(rootView, id);
      if (resizeSupportView == null) {
        break missingId;
      }

      // Reached only after every check has passed. The root is cast again and passed as
      // rootLayout, while cameraRoot holds the same object, so both constructor slots receive one
      // reference.
      return new CameraFragmentBinding((ConstraintLayout) rootView, albumThumb, barLeftBlink,
          barRightBlink, buildingCoordinatesLandscapeBackground, buildingModeBarLandscape,
          buildingModeBarLandscapeText, buildingModeBarLandscapeTextLine, buildingModeBarPortrait,
          buildingModeBarPortraitText, buildingModeBarPortraitTextLine, buildingModeEmptyLandscape,
          cameraBar, cameraDateLabelLandscape, cameraDateLabelPortrait,
          cameraDescriptionLabelLandscape, cameraDescriptionLabelPortrait, cameraRoot,
          cameraLabelsLandscape, cameraLabelsPortrait, cameraProjectLabelLandscape,
          cameraProjectLabelPortrait, cameraSettings, cameraShootButton,
          cameraWatermarkLabelLandscape, cameraWatermarkLabelPortrait, changeCameraModeLandscape,
          changeCameraModePortrait, compassCoordinatesLandscapeBackground, compassGaugeLandscape,
          compassGaugeLandscapeText, compassGaugePortrait, compassGaugePortraitTextLine,
          compassModeBarLandscape, compassModeBarPortrait, crossView, motionLandscapeGroup,
          motionPortraitGroup, gpsBarLandscape, gpsBarPortrait, gradientBackgroundLandscape,
          gradientBackgroundPortrait, rollBottomLandscape, rollBottomPortrait, rollTopLandscape,
          rollTopPortrait, tiltBottomLandscape, tiltBottomPortrait, tiltTopLandscape, tiltTopPortrait,
          landscapeLabelsSpace, levelView, lineView, llLabelsPortrait, openLocation, openSettings,
          progressBarAlbum, progressBarButton, progressBarButtonLimit, setProjectButton,
          setTimerLandscape, setTimerPortrait, surfaceView, takenPhotoBinding, timerNumbersLandscape,
          timerNumbersPortrait, touchView, rollLandscapeText, rollPortraitText, tiltLandscapeText,
          tiltPortraitText, horizontalCrosshair, levelCrosshair, rollCrosshair, verticalCrosshair,
          resizeSupportView);
    }
    // Reached only through break missingId, so id still holds the value that failed.
    // getResourceName returns the full package:type/entry name, for example one ending in
    // id/album_thumb when that view is the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The message combines the fixed text with the resource name from above. A caller therefore
    // sees which layout id is absent rather than a raw integer.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
