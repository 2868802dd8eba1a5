/*
 * Binds the dialog_edit_photo_chooser layout, a ConstraintLayout whose required children are four
 * containers, three divider views, one warning icon and four text views. inflate creates the view
 * tree and always routes through bind, which checks all twelve children by ID in a fixed order
 * before building the binding. Only the root, the cancel, edit-name and edit-watermark containers,
 * the icon and tvEditWatermark are kept as fields. containerTitle, the dividers and the other text
 * views must exist for bind to succeed but cannot be reached from the binding afterward.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;

public final class EditPhotoChooserBinding {
  private final ConstraintLayout rootView;

  public final FrameLayout containerCancel;

  public final FrameLayout containerEditName;

  /**
   * Unlike the other two container fields this one is a ConstraintLayout, so a change to its
   * element type in the layout must be mirrored here and in bind, or the lookup's cast fails.
   */
  public final ConstraintLayout containerEditWatermark;

  /**
   * The only ImageView in this layout, and it is kept as a field alongside tvEditWatermark, the
   * one text view stored out of four.
   */
  public final ImageView icEditUnavailableWarning;

  public final TextView tvEditWatermark;

  /**
   * Receives the root and all twelve looked-up children in bind's lookup order, and keeps six
   * references counting the root.
   */
  private EditPhotoChooserBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout containerCancel, @NonNull FrameLayout containerEditName,
      @NonNull ConstraintLayout containerEditWatermark, @NonNull FrameLayout containerTitle,
      @NonNull View dContainerEditNameBottom, @NonNull View dContainerEditWatermarkBottom,
      @NonNull View dContainerTitle, @NonNull ImageView icEditUnavailableWarning,
      @NonNull TextView tvCancel, @NonNull TextView tvEditName, @NonNull TextView tvEditWatermark,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.containerCancel = containerCancel;
    this.containerEditName = containerEditName;
    this.containerEditWatermark = containerEditWatermark;
    this.icEditUnavailableWarning = icEditUnavailableWarning;
    this.tvEditWatermark = tvEditWatermark;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument form exists in this class; pass null and false for an unattached view,
   * and a non-null parent whenever attachToParent is true, since parent.addView is called on it.
   */
  @NonNull
  public static EditPhotoChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false even when attaching keeps root as the inflated layout, so
    // bind receives the layout itself rather than the parent.
    View root = inflater.inflate(R.layout.dialog_edit_photo_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditPhotoChooserBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its ID.
    int id;
    // If, say, tvEditName is absent, the block is left with id equal to R.id.tvEditName and the
    // message below names that ID; the checks after it never run.
    missingId: {
      id = R.id.containerCancel
  ;
      FrameLayout containerCancel = ViewBindings.findChildViewById(rootView, id);
      if (containerCancel == null) {
        break missingId;
      }

      id = R.id.containerEditName
  ;
      FrameLayout containerEditName = ViewBindings.findChildViewById(rootView, id);
      if (containerEditName == null) {
        break missingId;
      }

      id = R.id.containerEditWatermark
  ;
      ConstraintLayout containerEditWatermark = ViewBindings.findChildViewById(rootView, id);
      if (containerEditWatermark == null) {
        break missingId;
      }

      // containerTitle and the three d-prefixed views are required here although the constructor
      // stores none of them, so deleting one from the layout still makes bind throw.
      id = R.id.containerTitle
  ;
      FrameLayout containerTitle = ViewBindings.findChildViewById(rootView, id);
      if (containerTitle == null) {
        break missingId;
      }

      id = R.id.dContainerEditNameBottom
  ;
      View dContainerEditNameBottom = ViewBindings.findChildViewById(rootView, id);
      if (dContainerEditNameBottom == null) {
        break missingId;
      }

      id = R.id.dContainerEditWatermarkBottom
  ;
      View dContainerEditWatermarkBottom = ViewBindings.findChildViewById(rootView, id);
      if (dContainerEditWatermarkBottom == null) {
        break missingId;
      }

      id = R.id.dContainerTitle
  ;
      View dContainerTitle = ViewBindings.findChildViewById(rootView, id);
      if (dContainerTitle == null) {
        break missingId;
      }

      id = R.id.icEditUnavailableWarning
  ;
      ImageView icEditUnavailableWarning = ViewBindings.findChildViewById(rootView, id);
      if (icEditUnavailableWarning == null) {
        break missingId;
      }

      id = R.id.tvCancel
  ;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvEditName
  ;
      TextView tvEditName = ViewBindings.findChildViewById(rootView, id);
      if (tvEditName == null) {
        break missingId;
      }

      id = R.id.tvEditWatermark
  ;
      TextView tvEditWatermark = ViewBindings.findChildViewById(rootView, id);
      if (tvEditWatermark == null) {
        break missingId;
      }

      id = R.id.tvTitle
  ;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Argument order mirrors the constructor's parameters; FrameLayout, View and TextView
      // parameters each appear several times, so swapping two of the same type would compile and
      // bind the wrong view to a field.
      return new EditPhotoChooserBinding((ConstraintLayout) rootView, containerCancel,
          containerEditName, containerEditWatermark, containerTitle, dContainerEditNameBottom,
          dContainerEditWatermarkBottom, dContainerTitle, icEditUnavailableWarning, tvCancel,
          tvEditName, tvEditWatermark, tvTitle);
    }
    // getResourceName yields the package-qualified name of the ID, so the exception message is
    // readable without looking up the integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
