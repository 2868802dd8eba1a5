/*
 * Wraps the dialog_contact_support layout: inflate creates the view tree and bind checks that its
 * one required child, supportDialogText, exists under a ConstraintLayout root before exposing it
 * as a field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;

public final class ContactSupportDialogBinding {
  private final ConstraintLayout rootView;

  public final TextView supportDialogText;

  private ContactSupportDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView supportDialogText) {
    this.rootView = rootView;
    this.supportDialogText = supportDialogText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactSupportDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root's own layout parameters from the XML have no
    // parent to be resolved against and the view comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactSupportDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view afterwards, so root is the
    // inflated layout itself rather than the parent that inflate returns when attaching; parent
    // must be non-null whenever attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.dialog_contact_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactSupportDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its ID.
    int id;
    missingId: {
      id = R.id.supportDialogText
  ;
      TextView supportDialogText = ViewBindings.findChildViewById(rootView, id);
      if (supportDialogText == null) {
        break missingId;
      }

      return new ContactSupportDialogBinding((ConstraintLayout) rootView, supportDialogText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
