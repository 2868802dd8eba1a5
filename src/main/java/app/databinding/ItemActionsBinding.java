/*
 * Binds a row of item actions, delete, edit, mapping and share, from an existing view; there is no
 * inflate, so callers supply the tree. bind checks four IDs in order and throws a
 * NullPointerException naming the first missing one.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;

public final class ItemActionsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final ImageButton editButton;

  /**
   * Typed as ImageView rather than ImageButton, matching the cast in bind.
   */
  @NonNull
  public final ImageView mappingButton;

  @NonNull
  public final ImageButton shareButton;

  private ItemActionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton deleteButton, @NonNull ImageButton editButton,
      @NonNull ImageView mappingButton, @NonNull ImageButton shareButton) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.editButton = editButton;
    this.mappingButton = mappingButton;
    this.shareButton = shareButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemActionsBinding bind(@NonNull View rootView) {
    // On a break, id still holds the failed lookup, e.g. R.id.btnEdit when btnDelete exists but
    // btnEdit does not.
    int id = R.id.btnDelete;
    missingId: {
      ImageButton deleteButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      ImageButton editButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.btnMapping;
      // Any ImageView subclass, including an ImageButton, satisfies this cast.
      ImageView mappingButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mappingButton == null) {
        break missingId;
      }

      id = R.id.btn_share;
      ImageButton shareButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; the cast is only reached after all four children are
      // found.
      return new ItemActionsBinding((ConstraintLayout) rootView, deleteButton, editButton,
          mappingButton, shareButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
