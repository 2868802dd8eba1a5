/*
 * Wraps the item_drive layout, whose root is a ConstraintLayout: inflate builds the view tree and
 * passes it to bind. bind requires the drive image, selection mark and name views and returns a
 * holder exposing the selection image and the name text. bind throws on the first absent child, so
 * a returned instance has every field set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;

public final class ItemDriveBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checked;

  @NonNull
  public final TextView driveName;

  private ItemDriveBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout dContainer, @NonNull ImageView driveImage,
      @NonNull ImageView checked, @NonNull TextView driveName) {
    this.rootView = rootView;
    this.checked = checked;
    this.driveName = driveName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDriveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout parameters; attaching is left to the next step so
    // that the inflated item root is what reaches bind.
    View root = inflater.inflate(R.layout.item_drive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDriveBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // A root that is not a ConstraintLayout makes this cast throw before any child lookup runs.
      ConstraintLayout dContainer = (ConstraintLayout) rootView;

      // Lookups run image, selection mark, then name; the first null one stops the chain, and its
      // id is the one reported.
      id = R.id.ivDriveImage;
      ImageView driveImage = ViewBindings.findChildViewById(rootView, id);
      if (driveImage == null) {
        break missingId;
      }

      id = R.id.ivSelected;
      ImageView checked = ViewBindings.findChildViewById(rootView, id);
      if (checked == null) {
        break missingId;
      }

      id = R.id.tvDriveName;
      TextView driveName = ViewBindings.findChildViewById(rootView, id);
      if (driveName == null) {
        break missingId;
      }

      return new ItemDriveBinding((ConstraintLayout) rootView, dContainer, driveImage, checked,
          driveName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
