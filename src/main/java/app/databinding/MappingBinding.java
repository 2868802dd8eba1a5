/*
 * Binds the activity_mapping layout into typed fields, including a nested MapButtonsBinding and
 * the app's own CustomToggleButton and ShareBottomSheet widgets. The one-argument inflate forwards
 * to the three-argument one with no parent, which inflates detached and passes the root to bind.
 * bind checks each required ID in a fixed order, builds the nested binding as soon as its
 * container is found, and throws a NullPointerException naming the first ID it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;
import com.veltazo.widget.CustomToggleButton;
import com.veltazo.widget.ShareBottomSheet;

public final class MappingBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView calculationsView;

  @NonNull
  public final TextView mapBackButton;

  @NonNull
  public final TextView mapListButton;

  @NonNull
  public final ImageView mapShareButton;

  @NonNull
  public final TextView mapTitle;

  @NonNull
  public final CustomToggleButton mapToggleButton;

  /**
   * Nested binding built by MapButtonsBinding.bind from the view found under R.id.mappingButtons,
   * so its children are reached through this field rather than directly.
   */
  @NonNull
  public final MapButtonsBinding mappingButtons;

  @NonNull
  public final ShareBottomSheet shareBottomSheet;

  @NonNull
  public final SwitchCompat showMyLocationToggle;

  /**
   * Seventeen positional arguments with several repeated types, so reordering two TextViews such
   * as mapBackButton and mapListButton compiles but binds the wrong views.
   */
  private MappingBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomBarBackground,
      @NonNull TextView calculationsView, @NonNull View headerBackground,
      @NonNull ImageView mapAddMarker, @NonNull TextView mapBackButton,
      @NonNull TextView mapListButton, @NonNull ImageView mapShareButton,
      @NonNull TextView mapTitle, @NonNull CustomToggleButton mapToggleButton,
      @NonNull MapButtonsBinding mappingButtons, @NonNull FrameLayout mappingExportFragment,
      @NonNull FrameLayout mappingMap, @NonNull ConstraintLayout myLocationHeader,
      @NonNull ShareBottomSheet shareBottomSheet, @NonNull TextView showMyLocationButton,
      @NonNull SwitchCompat showMyLocationToggle) {
    this.rootView = rootView;
    this.calculationsView = calculationsView;
    this.mapBackButton = mapBackButton;
    this.mapListButton = mapListButton;
    this.mapShareButton = mapShareButton;
    this.mapTitle = mapTitle;
    this.mapToggleButton = mapToggleButton;
    this.mappingButtons = mappingButtons;
    this.shareBottomSheet = shareBottomSheet;
    this.showMyLocationToggle = showMyLocationToggle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MappingBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for callers with no parent: the view is never attached, so a null parent is
    // fine here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MappingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the layout root that bind expects; a given parent
    // only supplies layout params until addView below.
    View root = inflater.inflate(R.layout.activity_mapping, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; the one-argument overload never reaches this branch.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MappingBinding bind(@NonNull View rootView) {
    // id always holds the lookup in progress, so a missing view is reported by its own name; e.g.
    // with bottomBarBackground and calculationsView present but headerBackground absent, the
    // message uses R.id.headerBackground.
    int id = R.id.bottomBarBackground;
    missingId: {
      View bottomBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarBackground == null) {
        break missingId;
      }

      id = R.id.calculationsView;
      TextView calculationsView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (calculationsView == null) {
        break missingId;
      }

      id = R.id.headerBackground;
      View headerBackground = ViewBindings.findChildViewById(rootView, id);
      if (headerBackground == null) {
        break missingId;
      }

      id = R.id.mapAddMarker;
      ImageView mapAddMarker = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mapAddMarker == null) {
        break missingId;
      }

      id = R.id.mapBtnBack;
      TextView mapBackButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mapBackButton == null) {
        break missingId;
      }

      id = R.id.mapBtnList;
      TextView mapListButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mapListButton == null) {
        break missingId;
      }

      id = R.id.mapShare;
      ImageView mapShareButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mapShareButton == null) {
        break missingId;
      }

      id = R.id.mapTitle;
      TextView mapTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mapTitle == null) {
        break missingId;
      }

      id = R.id.mapToggleButton;
      // The view under this ID must be a CustomToggleButton or a subclass, otherwise
      // ClassCastException is thrown rather than the missing-view exception.
      CustomToggleButton mapToggleButton = (CustomToggleButton) ViewBindings.findChildViewById(rootView, id);
      if (mapToggleButton == null) {
        break missingId;
      }

      id = R.id.mappingButtons;
      // Found as a plain View because it is handed to MapButtonsBinding.bind rather than stored
      // directly.
      View mappingButtons = ViewBindings.findChildViewById(rootView, id);
      if (mappingButtons == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so the nested binding is built even when a later ID
      // turns out to be missing.
      MapButtonsBinding binding_mappingButtons = MapButtonsBinding.bind(mappingButtons);

      id = R.id.mappingExportFragment;
      FrameLayout mappingExportFragment = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mappingExportFragment == null) {
        break missingId;
      }

      id = R.id.mappingMap;
      FrameLayout mappingMap = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mappingMap == null) {
        break missingId;
      }

      id = R.id.myLocationHeader;
      ConstraintLayout myLocationHeader = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (myLocationHeader == null) {
        break missingId;
      }

      id = R.id.share_bottom_sheet;
      // Must be the ShareBottomSheet widget class, not just any view, for the cast to succeed.
      ShareBottomSheet shareBottomSheet = (ShareBottomSheet) ViewBindings.findChildViewById(rootView, id);
      if (shareBottomSheet == null) {
        break missingId;
      }

      id = R.id.showMyLocationBtn;
      TextView showMyLocationButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (showMyLocationButton == null) {
        break missingId;
      }

      id = R.id.showMyLocationToggle;
      SwitchCompat showMyLocationToggle = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (showMyLocationToggle == null) {
        break missingId;
      }

      // Reached only after all sixteen child lookups succeed; the root itself must be a
      // ConstraintLayout.
      return new MappingBinding((ConstraintLayout) rootView, bottomBarBackground, calculationsView,
          headerBackground, mapAddMarker, mapBackButton, mapListButton, mapShareButton, mapTitle,
          mapToggleButton, binding_mappingButtons, mappingExportFragment, mappingMap, myLocationHeader,
          shareBottomSheet, showMyLocationButton, showMyLocationToggle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
