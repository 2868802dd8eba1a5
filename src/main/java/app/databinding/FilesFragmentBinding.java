/*
 * Binds fragment_files, a ConstraintLayout with header and footer views, a file list, a floating
 * action button, a progress bar and a new-folder container. bind looks up thirteen children in a
 * fixed order, casts the root once it has found two of them and builds the binding. Eight children
 * become public fields. The rest only have to be present. The first missing child ends bind with a
 * NullPointerException that names its resource.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veltazo.R;

public final class FilesFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout containerChooseDestination;

  @NonNull
  public final FloatingActionButton filesFab;

  @NonNull
  public final ConstraintLayout newFolderContainer;

  @NonNull
  public final ProgressBar progressBarFiles;

  @NonNull
  public final RecyclerView rvFiles;

  @NonNull
  public final TextView tvChooseDestination;

  @NonNull
  public final TextView tvHeaderTitle;

  @NonNull
  public final View viewFooterBackground;

  /**
   * addIcon, backBtn, newFolderBtn, selectFolderBtn and viewHeaderBackground are verified by bind
   * but not stored. filesFragmentLayout is the root view passed again.
   */
  private FilesFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView addIcon,
      @NonNull Button backBtn, @NonNull ConstraintLayout filesFragmentLayout,
      @NonNull LinearLayout containerChooseDestination, @NonNull FloatingActionButton filesFab,
      @NonNull TextView newFolderBtn, @NonNull ConstraintLayout newFolderContainer,
      @NonNull ProgressBar progressBarFiles, @NonNull RecyclerView rvFiles,
      @NonNull TextView selectFolderBtn, @NonNull TextView tvChooseDestination,
      @NonNull TextView tvHeaderTitle, @NonNull View viewFooterBackground,
      @NonNull View viewHeaderBackground) {
    this.rootView = rootView;
    this.containerChooseDestination = containerChooseDestination;
    this.filesFab = filesFab;
    this.newFolderContainer = newFolderContainer;
    this.progressBarFiles = progressBarFiles;
    this.rvFiles = rvFiles;
    this.tvChooseDestination = tvChooseDestination;
    this.tvHeaderTitle = tvHeaderTitle;
    this.viewFooterBackground = viewFooterBackground;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is this layout's root, which bind needs to
    // cast.
    View root = inflater.inflate(R.layout.fragment_files, parent, false);
    // When attaching, parent must be non-null, or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilesFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each id assignment precedes its lookup, so after a break id names the first absent view.
    missingId: {
      id = R.id.addIcon;
      ImageView addIcon = ViewBindings.findChildViewById(rootView, id);
      if (addIcon == null) {
        break missingId;
      }

      id = R.id.backBtn;
      Button backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      // The cast happens after addIcon and backBtn are found. A non-ConstraintLayout root throws
      // ClassCastException here, before containerChooseDestination is checked.
      ConstraintLayout filesFragmentLayout = (ConstraintLayout) rootView;

      id = R.id.containerChooseDestination;
      LinearLayout containerChooseDestination = ViewBindings.findChildViewById(rootView, id);
      if (containerChooseDestination == null) {
        break missingId;
      }

      id = R.id.filesFab;
      FloatingActionButton filesFab = ViewBindings.findChildViewById(rootView, id);
      if (filesFab == null) {
        break missingId;
      }

      id = R.id.newFolderBtn;
      TextView newFolderBtn = ViewBindings.findChildViewById(rootView, id);
      if (newFolderBtn == null) {
        break missingId;
      }

      id = R.id.newFolderContainer;
      // newFolderContainer is a nested ConstraintLayout found under the root, separate from the
      // root cast above.
      ConstraintLayout newFolderContainer = ViewBindings.findChildViewById(rootView, id);
      if (newFolderContainer == null) {
        break missingId;
      }

      id = R.id.progressBarFiles;
      ProgressBar progressBarFiles = ViewBindings.findChildViewById(rootView, id);
      if (progressBarFiles == null) {
        break missingId;
      }

      id = R.id.rvFiles;
      RecyclerView rvFiles = ViewBindings.findChildViewById(rootView, id);
      if (rvFiles == null) {
        break missingId;
      }

      id = R.id.selectFolderBtn;
      TextView selectFolderBtn = ViewBindings.findChildViewById(rootView, id);
      if (selectFolderBtn == null) {
        break missingId;
      }

      id = R.id.tvChooseDestination;
      TextView tvChooseDestination = ViewBindings.findChildViewById(rootView, id);
      if (tvChooseDestination == null) {
        break missingId;
      }

      id = R.id.tvHeaderTitle;
      TextView tvHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeaderTitle == null) {
        break missingId;
      }

      id = R.id.viewFooterBackground;
      View viewFooterBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewFooterBackground == null) {
        break missingId;
      }

      id = R.id.viewHeaderBackground;
      View viewHeaderBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewHeaderBackground == null) {
        break missingId;
      }

      // All thirteen lookups have succeeded by this point, so every argument is non-null.
      return new FilesFragmentBinding((ConstraintLayout) rootView, addIcon, backBtn,
          filesFragmentLayout, containerChooseDestination, filesFab, newFolderBtn,
          newFolderContainer, progressBarFiles, rvFiles, selectFolderBtn, tvChooseDestination,
          tvHeaderTitle, viewFooterBackground, viewHeaderBackground);
    }
    // The message takes the form Missing required view with ID: followed by the full resource
    // name, for example package:id/rvFiles.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
