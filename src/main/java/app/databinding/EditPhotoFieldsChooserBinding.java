/*
 * Binds the dialog_edit_photo_fields_chooser layout, a LinearLayout root holding four text views
 * that are all kept as fields. inflate creates the tree and passes it to bind, which requires
 * every text view by ID and casts the root to LinearLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;

public final class EditPhotoFieldsChooserBinding {
  /**
   * Typed as LinearLayout, unlike the ConstraintLayout roots of the other bindings here; bind
   * casts to this type, so changing the layout's root element needs a matching change here.
   */
  private final LinearLayout rootView;

  public final TextView tvCancel;

  public final TextView tvDescription;

  public final TextView tvProjectName;

  public final TextView tvProjectNameAndDescription;

  private EditPhotoFieldsChooserBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCancel,
      @NonNull TextView tvDescription, @NonNull TextView tvProjectName,
      @NonNull TextView tvProjectNameAndDescription) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvDescription = tvDescription;
    this.tvProjectName = tvProjectName;
    this.tvProjectNameAndDescription = tvProjectNameAndDescription;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument form exists here; pass null and false for an unattached view, and a
   * non-null parent whenever attachToParent is true.
   */
  @NonNull
  public static EditPhotoFieldsChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_edit_photo_fields_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditPhotoFieldsChooserBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its ID.
    int id;
    // Lookup order is tvCancel, tvDescription, tvProjectName, tvProjectNameAndDescription; if
    // tvDescription and tvProjectName were both missing, only tvDescription would be reported.
    missingId: {
      id = R.id.tvCancel
  ;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvDescription
  ;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvProjectName
  ;
      TextView tvProjectName = ViewBindings.findChildViewById(rootView, id);
      if (tvProjectName == null) {
        break missingId;
      }

      id = R.id.tvProjectNameAndDescription
  ;
      TextView tvProjectNameAndDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvProjectNameAndDescription == null) {
        break missingId;
      }

      // Every constructor parameter after the root is a TextView, so this argument order is the
      // only thing tying each field to its ID; a swap would compile and bind the wrong view.
      return new EditPhotoFieldsChooserBinding((LinearLayout) rootView, tvCancel, tvDescription,
          tvProjectName, tvProjectNameAndDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
