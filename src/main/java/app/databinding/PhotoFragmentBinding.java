/*
 * Binds fragment_photo, a ConstraintLayout root holding an error TextView, a progress bar, a
 * TouchImageView and an included project sub-layout wrapped in a ProjectDescriptionBinding. bind
 * casts the root, checks the four children in order and throws on the first one missing.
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
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;
import com.veltazo.widget.TouchImageView;

public final class PhotoFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView loadingErrorMessage;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final TouchImageView photo;

  @NonNull
  public final ProjectDescriptionBinding profileProjectBar;

  /**
   * layout is the root passed a second time, and no field keeps it.
   */
  private PhotoFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layout, @NonNull TextView loadingErrorMessage,
      @NonNull ProgressBar loadingProgressBar, @NonNull TouchImageView photo,
      @NonNull ProjectDescriptionBinding profileProjectBar) {
    this.rootView = rootView;
    this.loadingErrorMessage = loadingErrorMessage;
    this.loadingProgressBar = loadingProgressBar;
    this.photo = photo;
    this.profileProjectBar = profileProjectBar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the fragment_photo root, which bind casts to
    // ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_photo, parent, false);
    // A true flag requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of another type throws ClassCastException
      // instead of the missing-view exception.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.loadingErrorMessage;
      TextView loadingErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (loadingErrorMessage == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.photo;
      TouchImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      // The included view is found by id, and ProjectDescriptionBinding.bind then wraps it. That
      // call may throw for missing views inside the sub-layout.
      id = R.id.profile_project_bar;
      View profileProjectBar = ViewBindings.findChildViewById(rootView, id);
      if (profileProjectBar == null) {
        break missingId;
      }
      ProjectDescriptionBinding binding_profileProjectBar = ProjectDescriptionBinding.bind(profileProjectBar);

      return new PhotoFragmentBinding((ConstraintLayout) rootView, rootView_, loadingErrorMessage,
          loadingProgressBar, photo, binding_profileProjectBar);
    }
    // id holds the lookup that failed, for example the one for photo, and its resource name goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
