/*
 * Binds the dialog_cloud_chooser layout, with entries named for Dropbox, Google Drive, OneDrive
 * and removing a destination, to typed fields. inflate creates the tree unattached and passes it
 * to bind, which checks eighteen child IDs one after another and throws a NullPointerException
 * naming the first absent one. The binding exposes the remove-destination icon, the four titles
 * and the four row views, while the label, dividers, guideline and remaining icons are checked for
 * presence only. A returned binding therefore guarantees that every one of those eighteen views
 * was found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;

public final class CloudChooserDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView removeDestinationIcon;

  @NonNull
  public final TextView dropboxTitle;

  @NonNull
  public final TextView oneDriveTitle;

  @NonNull
  public final TextView removeDestinationTitle;

  @NonNull
  public final TextView googleDriveTitle;

  /**
   * The four row views are typed as plain View, so any view class under those IDs is accepted.
   */
  @NonNull
  public final View dropboxView;

  @NonNull
  public final View googleDriveView;

  @NonNull
  public final View oneDriveView;

  @NonNull
  public final View removeDestinationView;

  /**
   * Arguments are positional and several share a type, so swapping two of them, such as
   * dropboxTitle and oneDriveTitle, still compiles but binds each field to the wrong view.
   */
  private CloudChooserDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cloudChooserDialogLabel, @NonNull View divider0, @NonNull View divider1,
      @NonNull View divider2, @NonNull View divider3, @NonNull Guideline guideline_v_1,
      @NonNull ImageView dropboxIcon, @NonNull ImageView oneDriveIcon,
      @NonNull ImageView removeDestinationIcon, @NonNull TextView dropboxTitle,
      @NonNull TextView oneDriveTitle, @NonNull TextView removeDestinationTitle,
      @NonNull ImageView googleDriveIcon, @NonNull TextView googleDriveTitle,
      @NonNull View dropboxView, @NonNull View googleDriveView, @NonNull View oneDriveView,
      @NonNull View removeDestinationView) {
    this.rootView = rootView;
    this.removeDestinationIcon = removeDestinationIcon;
    this.dropboxTitle = dropboxTitle;
    this.oneDriveTitle = oneDriveTitle;
    this.removeDestinationTitle = removeDestinationTitle;
    this.googleDriveTitle = googleDriveTitle;
    this.dropboxView = dropboxView;
    this.googleDriveView = googleDriveView;
    this.oneDriveView = oneDriveView;
    this.removeDestinationView = removeDestinationView;
  }

  /**
   * Returns the same ConstraintLayout that was passed to bind.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudChooserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the layout root; attachToParent true then needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.dialog_cloud_chooser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudChooserDialogBinding bind(@NonNull View rootView) {
    // id always names the lookup in progress; e.g. if every ID through divider3 is found but
    // guideline_v_1 is not, the exception is built from R.id.guideline_v_1.
    int id = R.id.cloudChooserDialogLabel;
    missingId: {
      TextView cloudChooserDialogLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cloudChooserDialogLabel == null) {
        break missingId;
      }

      id = R.id.divider0;
      // Dividers are looked up as plain View, so only their presence is checked, not their class.
      View divider0 = ViewBindings.findChildViewById(rootView, id);
      if (divider0 == null) {
        break missingId;
      }

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.guideline_v_1;
      // The view under guideline_v_1 must be a ConstraintLayout Guideline, or this cast throws
      // ClassCastException.
      Guideline guideline_v_1 = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline_v_1 == null) {
        break missingId;
      }

      id = R.id.ivDropboxIcon;
      ImageView dropboxIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dropboxIcon == null) {
        break missingId;
      }

      id = R.id.ivOneDriveIcon;
      ImageView oneDriveIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (oneDriveIcon == null) {
        break missingId;
      }

      id = R.id.ivRemoveDestIcon;
      ImageView removeDestinationIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (removeDestinationIcon == null) {
        break missingId;
      }

      id = R.id.tvCloudDropboxTitle;
      TextView dropboxTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (dropboxTitle == null) {
        break missingId;
      }

      id = R.id.tvCloudOneDriveTitle;
      TextView oneDriveTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (oneDriveTitle == null) {
        break missingId;
      }

      id = R.id.tvCloudRemoveDestTitle;
      TextView removeDestinationTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (removeDestinationTitle == null) {
        break missingId;
      }

      id = R.id.tvGoogleDriveIcon;
      // The view under tvGoogleDriveIcon is cast to ImageView, so the layout must use an ImageView
      // or subclass for that ID.
      ImageView googleDriveIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (googleDriveIcon == null) {
        break missingId;
      }

      id = R.id.tvGoogleDriveTitle;
      TextView googleDriveTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (googleDriveTitle == null) {
        break missingId;
      }

      id = R.id.viewDropbox;
      View dropboxView = ViewBindings.findChildViewById(rootView, id);
      if (dropboxView == null) {
        break missingId;
      }

      id = R.id.viewGoogleDrive;
      View googleDriveView = ViewBindings.findChildViewById(rootView, id);
      if (googleDriveView == null) {
        break missingId;
      }

      id = R.id.viewOneDrive;
      View oneDriveView = ViewBindings.findChildViewById(rootView, id);
      if (oneDriveView == null) {
        break missingId;
      }

      id = R.id.viewRemoveDestination;
      View removeDestinationView = ViewBindings.findChildViewById(rootView, id);
      if (removeDestinationView == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups succeeded; the root cast needs a ConstraintLayout.
      return new CloudChooserDialogBinding((ConstraintLayout) rootView, cloudChooserDialogLabel,
          divider0, divider1, divider2, divider3, guideline_v_1, dropboxIcon, oneDriveIcon,
          removeDestinationIcon, dropboxTitle, oneDriveTitle, removeDestinationTitle, googleDriveIcon,
          googleDriveTitle, dropboxView, googleDriveView, oneDriveView, removeDestinationView);
    }
    // getResourceName turns the numeric ID back into its resource name for the message, and throws
    // Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
