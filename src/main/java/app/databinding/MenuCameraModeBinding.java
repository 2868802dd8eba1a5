package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Binding of the included R.layout.menu_camera_mode of fragment_vp_settings. CameraSettingsBinding
 * calls only bind(View); the layout binds no views below its root.
 */
public final class MenuCameraModeBinding {
  @NonNull
  private final LinearLayout rootView;

  private MenuCameraModeBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuCameraModeBinding bind(@NonNull View rootView) {
    return new MenuCameraModeBinding((LinearLayout) rootView);
  }
}
