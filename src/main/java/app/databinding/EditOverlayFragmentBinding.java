/*
 * Binds fragment_edit_overlay, exposing tvCancel, tvDone and an included settings sub-layout
 * through its own SettingsBinding. bind checks seven children in a fixed order, wraps the included
 * one and throws, naming the first missing view, before any binding is built.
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

public final class EditOverlayFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SettingsBinding editOverlay;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvDone;

  /**
   * bBar, dTvNotes, tvNotes and tvOverlay are required by bind, but the constructor does not store
   * them.
   */
  private EditOverlayFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull View bBar,
      @NonNull View dTvNotes, @NonNull SettingsBinding editOverlay, @NonNull TextView tvCancel,
      @NonNull TextView tvDone, @NonNull TextView tvNotes, @NonNull TextView tvOverlay) {
    this.rootView = rootView;
    this.editOverlay = editOverlay;
    this.tvCancel = tvCancel;
    this.tvDone = tvDone;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditOverlayFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation does not attach, so root is the fragment_edit_overlay root and not parent.
    View root = inflater.inflate(R.layout.fragment_edit_overlay, parent, false);
    // Attaching needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditOverlayFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bBar;
      View bBar = ViewBindings.findChildViewById(rootView, id);
      if (bBar == null) {
        break missingId;
      }

      id = R.id.dTvNotes;
      View dTvNotes = ViewBindings.findChildViewById(rootView, id);
      if (dTvNotes == null) {
        break missingId;
      }

      // The included view is looked up under id lEditOverlay and exposed as the field editOverlay.
      id = R.id.lEditOverlay;
      View lEditOverlay = ViewBindings.findChildViewById(rootView, id);
      if (lEditOverlay == null) {
        break missingId;
      }
      // SettingsBinding.bind runs on the included view before the later lookups, so a fault inside
      // the sub-layout surfaces before tvCancel and the remaining views are checked.
      SettingsBinding binding_editOverlay = SettingsBinding.bind(lEditOverlay);

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvDone;
      TextView tvDone = ViewBindings.findChildViewById(rootView, id);
      if (tvDone == null) {
        break missingId;
      }

      id = R.id.tvNotes;
      TextView tvNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvNotes == null) {
        break missingId;
      }

      id = R.id.tvOverlay;
      TextView tvOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvOverlay == null) {
        break missingId;
      }

      return new EditOverlayFragmentBinding((ConstraintLayout) rootView, bBar, dTvNotes,
          binding_editOverlay, tvCancel, tvDone, tvNotes, tvOverlay);
    }
    // id still holds the failed lookup, so the message names the exact view, such as
    // package:id/tvDone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
