/*
 * Binds the dialog_edit_photo layout, exposing two input pairs, each a TextInputLayout with its
 * TextInputEditText, under a ConstraintLayout root. inflate creates the tree and hands it to bind,
 * which requires all four children by ID. The root also fills the rootLayout constructor argument,
 * so no child lookup is made for it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.veltazo.R;

public final class EditPhotoDialogBinding {
  private final ConstraintLayout rootView;

  /**
   * Each edit text has its TextInputLayout stored beside it as a separate field; bind looks both
   * up independently by their own IDs, so neither is derived from the other.
   */
  public final TextInputEditText descriptionEdt;

  public final TextInputLayout descriptionLayout;

  public final TextInputEditText projectNameEdt;

  public final TextInputLayout projectNameLayout;

  /**
   * rootLayout arrives as the same object as rootView and is not stored; the root is kept once, in
   * rootView.
   */
  private EditPhotoDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText descriptionEdt, @NonNull TextInputLayout descriptionLayout,
      @NonNull TextInputEditText projectNameEdt, @NonNull TextInputLayout projectNameLayout,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.descriptionEdt = descriptionEdt;
    this.descriptionLayout = descriptionLayout;
    this.projectNameEdt = projectNameEdt;
    this.projectNameLayout = projectNameLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditPhotoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload with no parent: nothing is attached, and the XML layout parameters of the root have
    // no parent to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditPhotoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_edit_photo, parent, false);
    // attachToParent true with a null parent fails at parent.addView, so callers that attach must
    // pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditPhotoDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its ID.
    int id;
    missingId: {
      id = R.id.descriptionEdt
  ;
      TextInputEditText descriptionEdt = ViewBindings.findChildViewById(rootView, id);
      if (descriptionEdt == null) {
        break missingId;
      }

      id = R.id.descriptionLayout
  ;
      TextInputLayout descriptionLayout = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLayout == null) {
        break missingId;
      }

      id = R.id.projectNameEdt
  ;
      TextInputEditText projectNameEdt = ViewBindings.findChildViewById(rootView, id);
      if (projectNameEdt == null) {
        break missingId;
      }

      id = R.id.projectNameLayout
  ;
      TextInputLayout projectNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (projectNameLayout == null) {
        break missingId;
      }

      // The root is cast rather than looked up, since findChildViewById searches only among
      // rootView's children; a root that is not a ConstraintLayout throws ClassCastException here,
      // before the constructor runs.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new EditPhotoDialogBinding((ConstraintLayout) rootView, descriptionEdt,
          descriptionLayout, projectNameEdt, projectNameLayout, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
