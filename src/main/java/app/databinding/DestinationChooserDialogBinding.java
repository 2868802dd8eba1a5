/*
 * Binds the views of the dialog_one_drive_destination_chooser layout, whose root is a
 * ConstraintLayout holding four FrameLayout containers, five TextViews and four plain views.
 * inflate creates the tree, and bind checks all thirteen children by id before building the
 * binding through the private constructor. Only the four containers and two of the plain views
 * become fields. The other children must still exist for bind to succeed. A missing view ends bind
 * with a NullPointerException naming it, so fields of a returned binding are never null.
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

public final class DestinationChooserDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout containerCancel;

  @NonNull
  public final FrameLayout containerMyFiles;

  @NonNull
  public final FrameLayout containerMyTeams;

  @NonNull
  public final FrameLayout containerSites;

  @NonNull
  public final View dContainerMyTeamsBottom;

  @NonNull
  public final View dContainerSitesBottom;

  /**
   * Of the thirteen child views passed in, six are stored. dMyFilesBottom,
   * dTvChooseDestinationBottom and all five TextViews are verified by bind but not kept.
   */
  private DestinationChooserDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout containerCancel, @NonNull FrameLayout containerMyFiles,
      @NonNull FrameLayout containerMyTeams, @NonNull FrameLayout containerSites,
      @NonNull View dContainerMyTeamsBottom, @NonNull View dContainerSitesBottom,
      @NonNull View dMyFilesBottom, @NonNull View dTvChooseDestinationBottom,
      @NonNull TextView tvCancel, @NonNull TextView tvChooseDestination,
      @NonNull TextView tvMyFiles, @NonNull TextView tvMyTeams, @NonNull TextView tvSites) {
    this.rootView = rootView;
    this.containerCancel = containerCancel;
    this.containerMyFiles = containerMyFiles;
    this.containerMyTeams = containerMyTeams;
    this.containerSites = containerSites;
    this.dContainerMyTeamsBottom = dContainerMyTeamsBottom;
    this.dContainerSitesBottom = dContainerSitesBottom;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DestinationChooserDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating into parent without attaching sets layout params from parent but returns the
    // dialog root, which is the view bind expects.
    View root = inflater.inflate(R.layout.dialog_one_drive_destination_chooser, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DestinationChooserDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so a break leaves it holding the id of the first view
    // that was not found, in the order listed below.
    missingId: {
      id = R.id.containerCancel;
      FrameLayout containerCancel = ViewBindings.findChildViewById(rootView, id);
      if (containerCancel == null) {
        break missingId;
      }

      id = R.id.containerMyFiles;
      FrameLayout containerMyFiles = ViewBindings.findChildViewById(rootView, id);
      if (containerMyFiles == null) {
        break missingId;
      }

      id = R.id.containerMyTeams;
      FrameLayout containerMyTeams = ViewBindings.findChildViewById(rootView, id);
      if (containerMyTeams == null) {
        break missingId;
      }

      id = R.id.containerSites;
      FrameLayout containerSites = ViewBindings.findChildViewById(rootView, id);
      if (containerSites == null) {
        break missingId;
      }

      id = R.id.dContainerMyTeamsBottom;
      View dContainerMyTeamsBottom = ViewBindings.findChildViewById(rootView, id);
      if (dContainerMyTeamsBottom == null) {
        break missingId;
      }

      id = R.id.dContainerSitesBottom;
      View dContainerSitesBottom = ViewBindings.findChildViewById(rootView, id);
      if (dContainerSitesBottom == null) {
        break missingId;
      }

      id = R.id.dMyFilesBottom;
      View dMyFilesBottom = ViewBindings.findChildViewById(rootView, id);
      if (dMyFilesBottom == null) {
        break missingId;
      }

      id = R.id.dTvChooseDestinationBottom;
      View dTvChooseDestinationBottom = ViewBindings.findChildViewById(rootView, id);
      if (dTvChooseDestinationBottom == null) {
        break missingId;
      }

      // The lookup result is assigned to a TextView, so a view of another class under this id
      // throws ClassCastException rather than breaking out as missing.
      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvChooseDestination;
      TextView tvChooseDestination = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseDestination == null) {
        break missingId;
      }

      id = R.id.tvMyFiles;
      TextView tvMyFiles = ViewBindings.findChildViewById(rootView, id);
      if (tvMyFiles == null) {
        break missingId;
      }

      id = R.id.tvMyTeams;
      TextView tvMyTeams = ViewBindings.findChildViewById(rootView, id);
      if (tvMyTeams == null) {
        break missingId;
      }

      id = R.id.tvSites;
      TextView tvSites = ViewBindings.findChildViewById(rootView, id);
      if (tvSites == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all thirteen lookups succeed, so a root of
      // another type fails here with ClassCastException.
      return new DestinationChooserDialogBinding((ConstraintLayout) rootView, containerCancel,
          containerMyFiles, containerMyTeams, containerSites, dContainerMyTeamsBottom,
          dContainerSitesBottom, dMyFilesBottom, dTvChooseDestinationBottom, tvCancel,
          tvChooseDestination, tvMyFiles, tvMyTeams, tvSites);
    }
    // The id left by the break is turned into its resource name, such as package:id/tvSites, for
    // the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
