/*
 * Holds typed references to the views of the fragment_album layout, so callers can reach them
 * without their own lookups. inflate builds the view tree from that layout and passes its root to
 * bind. bind finds each required child by id, wraps the two included sub-layouts in their own
 * bindings and hands everything to the private constructor. bind stops at the first missing view
 * and throws an exception naming it, so a returned binding never holds a null field. getRoot
 * returns the root the binding was built from, for use as the fragment's content view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;
import com.veltazo.widget.ShareBottomSheet;

public final class AlbumFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView AlbumListView;

  @NonNull
  public final AlbumSortBinding bar;

  @NonNull
  public final ProgressBar progressBarAlbum;

  @NonNull
  public final View progressBarBackground;

  @NonNull
  public final TextView select;

  @NonNull
  public final ItemActionsBinding selectBar;

  @NonNull
  public final ShareBottomSheet shareBottomSheet;

  @NonNull
  public final TextView title;

  /**
   * The constructor also receives albumExportFragment, bgBlack and header. bind requires them to
   * exist, but no field keeps them.
   */
  private AlbumFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView AlbumListView, @NonNull FrameLayout albumExportFragment,
      @NonNull AlbumSortBinding bar, @NonNull View bgBlack, @NonNull RelativeLayout header,
      @NonNull ProgressBar progressBarAlbum, @NonNull View progressBarBackground,
      @NonNull TextView select, @NonNull ItemActionsBinding selectBar,
      @NonNull ShareBottomSheet shareBottomSheet, @NonNull TextView title) {
    this.rootView = rootView;
    this.AlbumListView = AlbumListView;
    this.bar = bar;
    this.progressBarAlbum = progressBarAlbum;
    this.progressBarBackground = progressBarBackground;
    this.select = select;
    this.selectBar = selectBar;
    this.shareBottomSheet = shareBottomSheet;
    this.title = title;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlbumFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the new root layout params from parent and
    // still returns the layout root itself. With true, inflate would return parent instead, and
    // bind would then try to cast parent.
    View root = inflater.inflate(R.layout.fragment_album, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlbumFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so breaking out of this labeled block leaves id naming the
    // view that was not found. Lookups run in a fixed order, and only the first missing view is
    // reported.
    missingId: {
      id = R.id.AlbumListView;
      RecyclerView AlbumListView = ViewBindings.findChildViewById(rootView, id);
      if (AlbumListView == null) {
        break missingId;
      }

      id = R.id.albumExportFragment;
      FrameLayout albumExportFragment = ViewBindings.findChildViewById(rootView, id);
      if (albumExportFragment == null) {
        break missingId;
      }

      id = R.id.bar;
      View bar = ViewBindings.findChildViewById(rootView, id);
      if (bar == null) {
        break missingId;
      }
      // The included bar view is wrapped in its own binding, whose bind call can throw if that
      // sub-layout lacks its own required children.
      AlbumSortBinding binding_bar = AlbumSortBinding.bind(bar);

      id = R.id.bgBlack;
      View bgBlack = ViewBindings.findChildViewById(rootView, id);
      if (bgBlack == null) {
        break missingId;
      }

      id = R.id.header;
      RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.progressBarAlbum;
      ProgressBar progressBarAlbum = ViewBindings.findChildViewById(rootView, id);
      if (progressBarAlbum == null) {
        break missingId;
      }

      id = R.id.progressBarBackground;
      View progressBarBackground = ViewBindings.findChildViewById(rootView, id);
      if (progressBarBackground == null) {
        break missingId;
      }

      id = R.id.select;
      TextView select = ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }

      id = R.id.select_bar;
      View selectBar = ViewBindings.findChildViewById(rootView, id);
      if (selectBar == null) {
        break missingId;
      }
      ItemActionsBinding binding_selectBar = ItemActionsBinding.bind(selectBar);

      id = R.id.share_bottom_sheet;
      ShareBottomSheet shareBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (shareBottomSheet == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout here, after every child has been found, so binding a
      // root of another type throws ClassCastException at this point.
      return new AlbumFragmentBinding((RelativeLayout) rootView, AlbumListView, albumExportFragment,
          binding_bar, bgBlack, header, progressBarAlbum, progressBarBackground, select,
          binding_selectBar, shareBottomSheet, title);
    }
    // getResourceName turns the numeric id into its full resource name, of the form
    // package:id/entry, for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
