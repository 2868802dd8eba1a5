package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * Binding of the included taken-photo layout (R.layout.layout_taken_photo) of fragment_vp_camera,
 * under the name CameraFragmentBinding gives it. The layout binds no views below its root.
 */
public final class PermissionHelper {
  @NonNull
  private final FrameLayout rootView;

  private PermissionHelper(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PermissionHelper bind(@NonNull View rootView) {
    return new PermissionHelper((FrameLayout) rootView);
  }
}
