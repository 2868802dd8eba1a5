/*
 * Binds the settings screen, a NestedScrollView whose children are image views, text labels,
 * switches, the app's toggle buttons, a seek bar, an edit field and ConstraintLayout Guideline and
 * Group helpers. Callers hand bind an already-built view tree; bind looks up each required child
 * in a fixed order and either builds the holder or throws, naming the first absent id. The holder
 * exposes the root through getRoot and a subset of the views as public final fields. bind keeps
 * nothing between calls.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;
import com.veltazo.widget.TripleToggleButton;

/**
 * Instances come only from bind, since the constructor is private; every public field is final and
 * non-null once built.
 */
public final class SettingsBinding {
  /**
   * The same NestedScrollView that bind received, and the value getRoot returns.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * The one EditText on the screen; bind fails if the layout has no view under this id.
   */
  @NonNull
  public final EditText etWatermarkSettings;

  /**
   * A ConstraintLayout Group, so changing its visibility applies to the views it references in the
   * layout rather than to a container.
   */
  @NonNull
  public final Group gDateSeparator;

  /**
   * Another Group, found by its own id and separate from timeSettingsGroup.
   */
  @NonNull
  public final Group gDateTime;

  /**
   * Group for the tilt and roll area, looked up like the other groups.
   */
  @NonNull
  public final Group gTiltRoll;

  /**
   * Typed as the app's TripleToggleButton, so the view under this id in the layout must be of that
   * class.
   */
  @NonNull
  public final TripleToggleButton sCrosshair;

  @NonNull
  public final SwitchCompat sDate;

  @NonNull
  public final TripleToggleButton sRoll;

  @NonNull
  public final TripleToggleButton sTilt;

  @NonNull
  public final SwitchCompat sTiltRoll;

  @NonNull
  public final SwitchCompat sTimeFormat;

  @NonNull
  public final SwitchCompat sTimeZone;

  /**
   * Its range and starting progress come from the layout or from callers; bind sets neither.
   */
  @NonNull
  public final SeekBar sbBackgroundGradient;

  /**
   * A separate Group from gDateTime; both ids must exist in the layout for bind to succeed.
   */
  @NonNull
  public final Group timeSettingsGroup;

  @NonNull
  public final TripleToggleButton ttgCrosshairSize;

  @NonNull
  public final TripleToggleButton ttgDates;

  @NonNull
  public final TripleToggleButton ttgSeparator;

  @NonNull
  public final TripleToggleButton ttgTextColor;

  @NonNull
  public final TripleToggleButton ttgTextRollSize;

  @NonNull
  public final TextView tvBackgroundGradientPercent;

  @NonNull
  public final TextView tvDDMMYY;

  @NonNull
  public final TextView tvFontSizeValue;

  /**
   * Parameters follow bind's lookup order, with the scroll view passed both as rootView and as
   * settingsScrollView. Two arguments of the same type swapped, for example two TextViews, would
   * still compile, so keep this list in step with the call in bind.
   */
  private SettingsBinding(@NonNull NestedScrollView rootView, @NonNull ImageView aFontSize,
      @NonNull ImageView dBackgroundGradient, @NonNull ImageView dCrosshair,
      @NonNull ImageView dCrosshairSize, @NonNull ImageView dDateFormat,
      @NonNull ImageView dDateSeparator, @NonNull ImageView dRoll, @NonNull ImageView dTTGDates,
      @NonNull ImageView dTextColor, @NonNull ImageView dTextRollSize, @NonNull ImageView dTilt,
      @NonNull ImageView dTiltRoll, @NonNull ImageView dTimeFormat, @NonNull ImageView dTimeZone,
      @NonNull ImageView dTvDate, @NonNull ImageView dWatermark, @NonNull EditText etWatermarkSettings,
      @NonNull Guideline gCenter, @NonNull Group gDateSeparator, @NonNull Group gDateTime,
      @NonNull Group gTiltRoll, @NonNull Guideline guideline1, @NonNull Guideline guideline2,
      @NonNull Guideline guideline3, @NonNull Guideline guideline4,
      @NonNull NestedScrollView settingsScrollView, @NonNull TripleToggleButton sCrosshair,
      @NonNull SwitchCompat sDate, @NonNull TripleToggleButton sRoll,
      @NonNull TripleToggleButton sTilt, @NonNull SwitchCompat sTiltRoll,
      @NonNull SwitchCompat sTimeFormat, @NonNull SwitchCompat sTimeZone,
      @NonNull SeekBar sbBackgroundGradient, @NonNull ImageView settingsArrowRight,
      @NonNull Group timeSettingsGroup, @NonNull TripleToggleButton ttgCrosshairSize,
      @NonNull TripleToggleButton ttgDates, @NonNull TripleToggleButton ttgSeparator,
      @NonNull TripleToggleButton ttgTextColor, @NonNull TripleToggleButton ttgTextRollSize,
      @NonNull TextView tvBackgroundGradient, @NonNull TextView tvBackgroundGradientPercent,
      @NonNull TextView tvCrosshair, @NonNull TextView tvCrosshairSize, @NonNull TextView tvDDMMYY,
      @NonNull TextView tvDate, @NonNull TextView tvDateFormat, @NonNull TextView tvDateSeparator,
      @NonNull TextView tvFontSize, @NonNull TextView tvFontSizeValue, @NonNull TextView tvRoll,
      @NonNull TextView tvTextColor, @NonNull TextView tvTextRollSize, @NonNull TextView tvTilt,
      @NonNull TextView tvTiltRoll, @NonNull TextView tvTimeFormat, @NonNull TextView tvTimeZone,
      @NonNull TextView tvWatermark) {
    this.rootView = rootView;
    this.etWatermarkSettings = etWatermarkSettings;
    this.gDateSeparator = gDateSeparator;
    this.gDateTime = gDateTime;
    this.gTiltRoll = gTiltRoll;
    this.sCrosshair = sCrosshair;
    this.sDate = sDate;
    this.sRoll = sRoll;
    this.sTilt = sTilt;
    this.sTiltRoll = sTiltRoll;
    this.sTimeFormat = sTimeFormat;
    this.sTimeZone = sTimeZone;
    this.sbBackgroundGradient = sbBackgroundGradient;
    this.timeSettingsGroup = timeSettingsGroup;
    this.ttgCrosshairSize = ttgCrosshairSize;
    this.ttgDates = ttgDates;
    this.ttgSeparator = ttgSeparator;
    this.ttgTextColor = ttgTextColor;
    this.ttgTextRollSize = ttgTextRollSize;
    this.tvBackgroundGradientPercent = tvBackgroundGradientPercent;
    this.tvDDMMYY = tvDDMMYY;
    this.tvFontSizeValue = tvFontSizeValue;
  }

  /**
   * Returns the same view bind received, not a new wrapper around it.
   */
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Checks every required child under rootView in a fixed order and builds the binding only when
   * all are present; the first absent one ends the block and is reported by its resource name.
   * Nothing is cached, so each call repeats the full search.
   */
  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labeled block lets each failed check jump past the return straight to the error path,
    // with id still holding the failed lookup.
    missingId: {
      // First lookup: if aFontSize is absent, the error names it whatever else is also absent.
      id = R.id.aFontSize;
      ImageView aFontSize = ViewBindings.findChildViewById(rootView, id);
      if (aFontSize == null) {
        break missingId;
      }

      // The ImageView lookups from dBackgroundGradient to dWatermark run next; their order decides
      // which id the error reports when several are absent.
      id = R.id.dBackgroundGradient;
      ImageView dBackgroundGradient = ViewBindings.findChildViewById(rootView, id);
      if (dBackgroundGradient == null) {
        break missingId;
      }

      id = R.id.dCrosshair;
      ImageView dCrosshair = ViewBindings.findChildViewById(rootView, id);
      if (dCrosshair == null) {
        break missingId;
      }

      id = R.id.dCrosshairSize;
      ImageView dCrosshairSize = ViewBindings.findChildViewById(rootView, id);
      if (dCrosshairSize == null) {
        break missingId;
      }

      id = R.id.dDateFormat;
      ImageView dDateFormat = ViewBindings.findChildViewById(rootView, id);
      if (dDateFormat == null) {
        break missingId;
      }

      id = R.id.dDateSeparator;
      ImageView dDateSeparator = ViewBindings.findChildViewById(rootView, id);
      if (dDateSeparator == null) {
        break missingId;
      }

      id = R.id.dRoll;
      ImageView dRoll = ViewBindings.findChildViewById(rootView, id);
      if (dRoll == null) {
        break missingId;
      }

      id = R.id.dTTGDates;
      ImageView dTTGDates = ViewBindings.findChildViewById(rootView, id);
      if (dTTGDates == null) {
        break missingId;
      }

      id = R.id.dTextColor;
      ImageView dTextColor = ViewBindings.findChildViewById(rootView, id);
      if (dTextColor == null) {
        break missingId;
      }

      id = R.id.dTextRollSize;
      ImageView dTextRollSize = ViewBindings.findChildViewById(rootView, id);
      if (dTextRollSize == null) {
        break missingId;
      }

      id = R.id.dTilt;
      ImageView dTilt = ViewBindings.findChildViewById(rootView, id);
      if (dTilt == null) {
        break missingId;
      }

      id = R.id.dTiltRoll;
      ImageView dTiltRoll = ViewBindings.findChildViewById(rootView, id);
      if (dTiltRoll == null) {
        break missingId;
      }

      id = R.id.dTimeFormat;
      ImageView dTimeFormat = ViewBindings.findChildViewById(rootView, id);
      if (dTimeFormat == null) {
        break missingId;
      }

      id = R.id.dTimeZone;
      ImageView dTimeZone = ViewBindings.findChildViewById(rootView, id);
      if (dTimeZone == null) {
        break missingId;
      }

      id = R.id.dTvDate;
      ImageView dTvDate = ViewBindings.findChildViewById(rootView, id);
      if (dTvDate == null) {
        break missingId;
      }

      id = R.id.dWatermark;
      ImageView dWatermark = ViewBindings.findChildViewById(rootView, id);
      if (dWatermark == null) {
        break missingId;
      }

      // The first lookup whose view is also exposed as a public field.
      id = R.id.etWatermarkSettings;
      EditText etWatermarkSettings = ViewBindings.findChildViewById(rootView, id);
      if (etWatermarkSettings == null) {
        break missingId;
      }

      // Guidelines and groups are ConstraintLayout helper views, yet here they are required
      // children like any other, so removing one from the layout makes bind throw.
      id = R.id.gCenter;
      Guideline gCenter = ViewBindings.findChildViewById(rootView, id);
      if (gCenter == null) {
        break missingId;
      }

      id = R.id.gDateSeparator;
      Group gDateSeparator = ViewBindings.findChildViewById(rootView, id);
      if (gDateSeparator == null) {
        break missingId;
      }

      id = R.id.gDateTime;
      Group gDateTime = ViewBindings.findChildViewById(rootView, id);
      if (gDateTime == null) {
        break missingId;
      }

      id = R.id.gTiltRoll;
      Group gTiltRoll = ViewBindings.findChildViewById(rootView, id);
      if (gTiltRoll == null) {
        break missingId;
      }

      // These four are named guideline_v_1 to guideline_v_4 in resources and guideline1 to
      // guideline4 here; the error message uses the resource name.
      id = R.id.guideline_v_1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.guideline_v_2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.guideline_v_3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.guideline_v_4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      // This cast sits between lookups, so a root that is not a NestedScrollView throws
      // ClassCastException only after the lookups above pass; an absent view above is reported
      // first.
      NestedScrollView settingsScrollView = (NestedScrollView) rootView;

      // findChildViewById returns a generic view type that is cast on assignment, so a view of
      // another class under this id throws ClassCastException here.
      id = R.id.sCrosshair;
      TripleToggleButton sCrosshair = ViewBindings.findChildViewById(rootView, id);
      if (sCrosshair == null) {
        break missingId;
      }

      // SwitchCompat lookups are interleaved with the toggle buttons, in id order rather than
      // grouped by type.
      id = R.id.sDate;
      SwitchCompat sDate = ViewBindings.findChildViewById(rootView, id);
      if (sDate == null) {
        break missingId;
      }

      id = R.id.sRoll;
      TripleToggleButton sRoll = ViewBindings.findChildViewById(rootView, id);
      if (sRoll == null) {
        break missingId;
      }

      id = R.id.sTilt;
      TripleToggleButton sTilt = ViewBindings.findChildViewById(rootView, id);
      if (sTilt == null) {
        break missingId;
      }

      id = R.id.sTiltRoll;
      SwitchCompat sTiltRoll = ViewBindings.findChildViewById(rootView, id);
      if (sTiltRoll == null) {
        break missingId;
      }

      id = R.id.sTimeFormat;
      SwitchCompat sTimeFormat = ViewBindings.findChildViewById(rootView, id);
      if (sTimeFormat == null) {
        break missingId;
      }

      id = R.id.sTimeZone;
      SwitchCompat sTimeZone = ViewBindings.findChildViewById(rootView, id);
      if (sTimeZone == null) {
        break missingId;
      }

      // The SeekBar is fetched here; its range and progress are set in the layout or by callers,
      // not by bind.
      id = R.id.sbBackgroundGradient;
      SeekBar sbBackgroundGradient = ViewBindings.findChildViewById(rootView, id);
      if (sbBackgroundGradient == null) {
        break missingId;
      }

      // Required like every other child, so the layout must keep a view with this id.
      id = R.id.settingsArrowRight;
      ImageView settingsArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (settingsArrowRight == null) {
        break missingId;
      }

      // Fetched separately from the groups above; a Group with this id must be present.
      id = R.id.timeSettingsGroup;
      Group timeSettingsGroup = ViewBindings.findChildViewById(rootView, id);
      if (timeSettingsGroup == null) {
        break missingId;
      }

      id = R.id.ttgCrosshairSize;
      TripleToggleButton ttgCrosshairSize = ViewBindings.findChildViewById(rootView, id);
      if (ttgCrosshairSize == null) {
        break missingId;
      }

      id = R.id.ttgDates;
      TripleToggleButton ttgDates = ViewBindings.findChildViewById(rootView, id);
      if (ttgDates == null) {
        break missingId;
      }

      id = R.id.ttgSeparator;
      TripleToggleButton ttgSeparator = ViewBindings.findChildViewById(rootView, id);
      if (ttgSeparator == null) {
        break missingId;
      }

      id = R.id.ttgTextColor;
      TripleToggleButton ttgTextColor = ViewBindings.findChildViewById(rootView, id);
      if (ttgTextColor == null) {
        break missingId;
      }

      id = R.id.ttgTextRollSize;
      TripleToggleButton ttgTextRollSize = ViewBindings.findChildViewById(rootView, id);
      if (ttgTextRollSize == null) {
        break missingId;
      }

      // TextView lookups close the chain, from tvBackgroundGradient to tvWatermark; since every
      // earlier check ran first, an error naming one of these means all the views above it were
      // found.
      id = R.id.tvBackgroundGradient;
      TextView tvBackgroundGradient = ViewBindings.findChildViewById(rootView, id);
      if (tvBackgroundGradient == null) {
        break missingId;
      }

      id = R.id.tvBackgroundGradientPercent;
      TextView tvBackgroundGradientPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvBackgroundGradientPercent == null) {
        break missingId;
      }

      id = R.id.tvCrosshair;
      TextView tvCrosshair = ViewBindings.findChildViewById(rootView, id);
      if (tvCrosshair == null) {
        break missingId;
      }

      id = R.id.tvCrosshairSize;
      TextView tvCrosshairSize = ViewBindings.findChildViewById(rootView, id);
      if (tvCrosshairSize == null) {
        break missingId;
      }

      id = R.id.tvDDMMYY;
      TextView tvDDMMYY = ViewBindings.findChildViewById(rootView, id);
      if (tvDDMMYY == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDateFormat;
      TextView tvDateFormat = ViewBindings.findChildViewById(rootView, id);
      if (tvDateFormat == null) {
        break missingId;
      }

      id = R.id.tvDateSeparator;
      TextView tvDateSeparator = ViewBindings.findChildViewById(rootView, id);
      if (tvDateSeparator == null) {
        break missingId;
      }

      id = R.id.tvFontSize;
      TextView tvFontSize = ViewBindings.findChildViewById(rootView, id);
      if (tvFontSize == null) {
        break missingId;
      }

      id = R.id.tvFontSizeValue;
      TextView tvFontSizeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvFontSizeValue == null) {
        break missingId;
      }

      id = R.id.tvRoll;
      TextView tvRoll = ViewBindings.findChildViewById(rootView, id);
      if (tvRoll == null) {
        break missingId;
      }

      id = R.id.tvTextColor;
      TextView tvTextColor = ViewBindings.findChildViewById(rootView, id);
      if (tvTextColor == null) {
        break missingId;
      }

      id = R.id.tvTextRollSize;
      TextView tvTextRollSize = ViewBindings.findChildViewById(rootView, id);
      if (tvTextRollSize == null) {
        break missingId;
      }

      id = R.id.tvTilt;
      TextView tvTilt = ViewBindings.findChildViewById(rootView, id);
      if (tvTilt == null) {
        break missingId;
      }

      id = R.id.tvTiltRoll;
      TextView tvTiltRoll = ViewBindings.findChildViewById(rootView, id);
      if (tvTiltRoll == null) {
        break missingId;
      }

      id = R.id.tvTimeFormat;
      TextView tvTimeFormat = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeFormat == null) {
        break missingId;
      }

      id = R.id.tvTimeZone;
      TextView tvTimeZone = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeZone == null) {
        break missingId;
      }

      id = R.id.tvWatermark;
      TextView tvWatermark = ViewBindings.findChildViewById(rootView, id);
      if (tvWatermark == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view; settingsScrollView fills both the rootView
      // and settingsScrollView parameters, since the root is the scroll view itself.
      return new SettingsBinding(settingsScrollView, aFontSize, dBackgroundGradient, dCrosshair,
          dCrosshairSize, dDateFormat, dDateSeparator, dRoll, dTTGDates, dTextColor, dTextRollSize,
          dTilt, dTiltRoll, dTimeFormat, dTimeZone, dTvDate, dWatermark, etWatermarkSettings,
          gCenter, gDateSeparator, gDateTime, gTiltRoll, guideline1, guideline2, guideline3,
          guideline4, settingsScrollView, sCrosshair, sDate, sRoll, sTilt, sTiltRoll, sTimeFormat,
          sTimeZone, sbBackgroundGradient, settingsArrowRight, timeSettingsGroup, ttgCrosshairSize,
          ttgDates, ttgSeparator, ttgTextColor, ttgTextRollSize, tvBackgroundGradient,
          tvBackgroundGradientPercent, tvCrosshair, tvCrosshairSize, tvDDMMYY, tvDate, tvDateFormat,
          tvDateSeparator, tvFontSize, tvFontSizeValue, tvRoll, tvTextColor, tvTextRollSize, tvTilt,
          tvTiltRoll, tvTimeFormat, tvTimeZone, tvWatermark);
    }
    // id still holds the failed lookup, for example tvTilt if every view before it was found;
    // getResourceName turns that int into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
