/*
 * Binds a ConstraintLayout that holds four map text buttons. bind takes an already-built view
 * tree, finds the area, direction, distance and user buttons by id, and returns a holder with them
 * and the root. No inflate step exists in this class, so the caller must supply a view tree that
 * contains all four.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;

public final class MapButtonsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView areaButton;

  @NonNull
  public final TextView directionButton;

  @NonNull
  public final TextView distanceButton;

  @NonNull
  public final TextView userButton;

  private MapButtonsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView areaButton,
      @NonNull TextView directionButton, @NonNull TextView distanceButton,
      @NonNull TextView userButton) {
    this.rootView = rootView;
    this.areaButton = areaButton;
    this.directionButton = directionButton;
    this.distanceButton = distanceButton;
    this.userButton = userButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run area, direction, distance, then user; the first absent one ends the block, so with
   * both area and user absent only the area id is reported.
   */
  @NonNull
  public static MapButtonsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.mapBtnArea;
      TextView areaButton = ViewBindings.findChildViewById(rootView, id);
      if (areaButton == null) {
        break missingId;
      }

      id = R.id.mapBtnDir;
      TextView directionButton = ViewBindings.findChildViewById(rootView, id);
      if (directionButton == null) {
        break missingId;
      }

      id = R.id.mapBtnDist;
      TextView distanceButton = ViewBindings.findChildViewById(rootView, id);
      if (distanceButton == null) {
        break missingId;
      }

      id = R.id.mapBtnUser;
      TextView userButton = ViewBindings.findChildViewById(rootView, id);
      if (userButton == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only after all four lookups succeed, so a root of
      // another type fails with ClassCastException, not with the missing-view error.
      return new MapButtonsBinding((ConstraintLayout) rootView, areaButton, directionButton,
          distanceButton, userButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
