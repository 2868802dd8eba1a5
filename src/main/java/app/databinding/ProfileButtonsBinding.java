/*
 * Binds a LinearLayout of five profile action buttons to typed ImageButton fields from an existing
 * view; there is no inflate here. bind checks the IDs in a fixed order and throws a
 * NullPointerException naming the first missing one, so a built binding holds no null button.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;

public final class ProfileButtonsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backCameraButton;

  @NonNull
  public final ImageButton cancelPhotoButton;

  @NonNull
  public final ImageButton deletePhotoButton;

  @NonNull
  public final ImageButton setProjectButton;

  @NonNull
  public final ImageButton showOnMapButton;

  /**
   * All five buttons share the ImageButton type, so arguments swapped here compile but bind each
   * field to the wrong button.
   */
  private ProfileButtonsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton backCameraButton, @NonNull ImageButton cancelPhotoButton,
      @NonNull ImageButton deletePhotoButton, @NonNull ImageButton setProjectButton,
      @NonNull ImageButton showOnMapButton) {
    this.rootView = rootView;
    this.backCameraButton = backCameraButton;
    this.cancelPhotoButton = cancelPhotoButton;
    this.deletePhotoButton = deletePhotoButton;
    this.setProjectButton = setProjectButton;
    this.showOnMapButton = showOnMapButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileButtonsBinding bind(@NonNull View rootView) {
    // id is reassigned before each lookup, so if the back-camera and cancel-photo buttons exist
    // but profile_btnDeletePhoto does not, the exception names profile_btnDeletePhoto.
    int id = R.id.profile_btnBackCamera;
    missingId: {
      // A view with this ID of another class, such as a plain ImageView, throws ClassCastException
      // instead of the missing-view exception.
      ImageButton backCameraButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (backCameraButton == null) {
        break missingId;
      }

      id = R.id.profile_btnCancelPhoto;
      ImageButton cancelPhotoButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (cancelPhotoButton == null) {
        break missingId;
      }

      id = R.id.profile_btnDeletePhoto;
      ImageButton deletePhotoButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (deletePhotoButton == null) {
        break missingId;
      }

      id = R.id.profile_btnSetProject;
      ImageButton setProjectButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (setProjectButton == null) {
        break missingId;
      }

      id = R.id.profile_btnShowOnMap;
      ImageButton showOnMapButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (showOnMapButton == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout and is only reached after all five buttons are
      // found.
      return new ProfileButtonsBinding((LinearLayout) rootView, backCameraButton, cancelPhotoButton,
          deletePhotoButton, setProjectButton, showOnMapButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
