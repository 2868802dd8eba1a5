/*
 * Binds fragment_drives, a ConstraintLayout holding a floating action button, a progress bar, a
 * RecyclerView, two guidelines and two header views. bind checks seven children and the root's
 * type, and the binding exposes only the button, the progress bar and the list. Any missing child
 * raises a NullPointerException that names the first one not found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veltazo.R;

public final class DrivesFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton chooseDriveBtn;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final RecyclerView rvDrives;

  /**
   * layout is the root passed a second time. g1, g2, tvHeaderTitle and viewHeaderBackground are
   * checked by bind, but no field keeps them.
   */
  private DrivesFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton chooseDriveBtn, @NonNull ConstraintLayout layout,
      @NonNull Guideline g1, @NonNull Guideline g2, @NonNull ProgressBar loadingProgressBar,
      @NonNull RecyclerView rvDrives, @NonNull TextView tvHeaderTitle,
      @NonNull View viewHeaderBackground) {
    this.rootView = rootView;
    this.chooseDriveBtn = chooseDriveBtn;
    this.loadingProgressBar = loadingProgressBar;
    this.rvDrives = rvDrives;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrivesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root, not parent. The caller's flag
    // is applied separately below.
    View root = inflater.inflate(R.layout.fragment_drives, parent, false);
    // A true flag with a null parent fails in addView, so callers attaching must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrivesFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the constructor call and reaches the throw, with id still
    // set to the lookup that failed.
    missingId: {
      id = R.id.chooseDriveBtn;
      FloatingActionButton chooseDriveBtn = ViewBindings.findChildViewById(rootView, id);
      if (chooseDriveBtn == null) {
        break missingId;
      }

      // The cast comes after chooseDriveBtn is found and before the guidelines are checked. A root
      // that is not a ConstraintLayout therefore throws ClassCastException at this point.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.g1;
      Guideline g1 = ViewBindings.findChildViewById(rootView, id);
      if (g1 == null) {
        break missingId;
      }

      id = R.id.g2;
      Guideline g2 = ViewBindings.findChildViewById(rootView, id);
      if (g2 == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.rvDrives;
      RecyclerView rvDrives = ViewBindings.findChildViewById(rootView, id);
      if (rvDrives == null) {
        break missingId;
      }

      id = R.id.tvHeaderTitle;
      TextView tvHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTitle == null) {
        break missingId;
      }

      id = R.id.viewHeaderBackground;
      View viewHeaderBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewHeaderBackground == null) {
        break missingId;
      }

      return new DrivesFragmentBinding((ConstraintLayout) rootView, chooseDriveBtn, layout, g1, g2,
          loadingProgressBar, rvDrives, tvHeaderTitle, viewHeaderBackground);
    }
    // For example, a layout without g2 makes bind throw, with the resource name of g2 appended to
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
