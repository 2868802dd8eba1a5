/*
 * Binds a dialog layout with a ConstraintLayout root whose required children are three FrameLayout
 * containers, three divider views and four text views. inflate creates the tree and always routes
 * through bind, which checks the ten children by ID in a fixed order and throws naming the first
 * one absent. Only the root and the three containers are kept as fields; the dividers and text
 * views must be present for binding to succeed but are not stored.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;

public final class OneDriveChooserBinding {
  private final ConstraintLayout rootView;

  /**
   * R.id.containerCancel is a single constant, so this field and the one of the same name in
   * EditPhotoChooserBinding are found by the same ID in their own layouts.
   */
  public final FrameLayout containerCancel;

  public final FrameLayout containerOneDriveForBusiness;

  public final FrameLayout containerOneDrivePersonal;

  /**
   * Receives the root and all ten children but stores four references; bind still requires the
   * rest, so removing one from the layout makes binding fail.
   */
  private OneDriveChooserBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout containerCancel, @NonNull FrameLayout containerOneDriveForBusiness,
      @NonNull FrameLayout containerOneDrivePersonal,
      @NonNull View dContainerOneDriveBusinessBottom, @NonNull View dContainerOneDrivePersonalBottom,
      @NonNull View dTvSelectTypeBottom, @NonNull TextView tvCancel,
      @NonNull TextView tvOneDriveForBusiness, @NonNull TextView tvOneDrivePersonal,
      @NonNull TextView tvSelectType) {
    this.rootView = rootView;
    this.containerCancel = containerCancel;
    this.containerOneDriveForBusiness = containerOneDriveForBusiness;
    this.containerOneDrivePersonal = containerOneDrivePersonal;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * attachToParent true needs a non-null parent; the view is inflated unattached and added
   * afterwards so the binding's root is the inflated layout rather than the parent.
   */
  @NonNull
  public static OneDriveChooserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_one_drive_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OneDriveChooserBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its ID.
    int id;
    // Example: a layout that has every earlier child but lacks tvCancel leaves this block with id
    // equal to R.id.tvCancel, and the three lookups after it never run.
    missingId: {
      id = R.id.containerCancel
  ;
      FrameLayout containerCancel = ViewBindings.findChildViewById(rootView, id);
      if (containerCancel == null) {
        break missingId;
      }

      id = R.id.containerOneDriveForBusiness
  ;
      FrameLayout containerOneDriveForBusiness = ViewBindings.findChildViewById(rootView, id);
      if (containerOneDriveForBusiness == null) {
        break missingId;
      }

      id = R.id.containerOneDrivePersonal
  ;
      FrameLayout containerOneDrivePersonal = ViewBindings.findChildViewById(rootView, id);
      if (containerOneDrivePersonal == null) {
        break missingId;
      }

      id = R.id.dContainerOneDriveBusinessBottom
  ;
      View dContainerOneDriveBusinessBottom = ViewBindings.findChildViewById(rootView, id);
      if (dContainerOneDriveBusinessBottom == null) {
        break missingId;
      }

      id = R.id.dContainerOneDrivePersonalBottom
  ;
      View dContainerOneDrivePersonalBottom = ViewBindings.findChildViewById(rootView, id);
      if (dContainerOneDrivePersonalBottom == null) {
        break missingId;
      }

      id = R.id.dTvSelectTypeBottom
  ;
      View dTvSelectTypeBottom = ViewBindings.findChildViewById(rootView, id);
      if (dTvSelectTypeBottom == null) {
        break missingId;
      }

      // The same tvCancel constant is also looked up by EditPhotoChooserBinding and
      // EditPhotoFieldsChooserBinding, so renaming that ID affects all three layouts.
      id = R.id.tvCancel
  ;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvOneDriveForBusiness
  ;
      TextView tvOneDriveForBusiness = ViewBindings.findChildViewById(rootView, id);
      if (tvOneDriveForBusiness == null) {
        break missingId;
      }

      id = R.id.tvOneDrivePersonal
  ;
      TextView tvOneDrivePersonal = ViewBindings.findChildViewById(rootView, id);
      if (tvOneDrivePersonal == null) {
        break missingId;
      }

      id = R.id.tvSelectType
  ;
      TextView tvSelectType = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectType == null) {
        break missingId;
      }

      // The three FrameLayout arguments after the root must stay in the constructor's order, since
      // swapping two would compile and put a container under the wrong field.
      return new OneDriveChooserBinding((ConstraintLayout) rootView, containerCancel,
          containerOneDriveForBusiness, containerOneDrivePersonal,
          dContainerOneDriveBusinessBottom, dContainerOneDrivePersonalBottom, dTvSelectTypeBottom,
          tvCancel, tvOneDriveForBusiness, tvOneDrivePersonal, tvSelectType);
    }
    // getResourceName returns the ID in the form package:id/name, which is appended to the message
    // so the failure names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
