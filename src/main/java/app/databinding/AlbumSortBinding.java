/*
 * Wraps an already-inflated album sort bar. bind finds six image buttons under a given root by id
 * and stores them in final fields, which callers then use to reach the buttons directly. If any
 * button is missing, no binding is built and an exception names the missing resource.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;

/**
 * Instances come only from bind, because the constructor is private, so every field holds a
 * non-null button found under the same root.
 */
public final class AlbumSortBinding {
  @NonNull
  public final ImageButton albumSortCityButton;

  @NonNull
  public final ImageButton albumSortDateButton;

  @NonNull
  public final ImageButton albumSortDistanceButton;

  @NonNull
  public final ImageButton albumSortProjectButton;

  @NonNull
  public final ImageButton btnBackCamera;

  @NonNull
  public final ImageButton btnCloudReupload;

  private AlbumSortBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton albumSortCityButton, @NonNull ImageButton albumSortDateButton,
      @NonNull ImageButton albumSortDistanceButton, @NonNull ImageButton albumSortProjectButton,
      @NonNull ImageButton btnBackCamera, @NonNull ImageButton btnCloudReupload) {
    this.albumSortCityButton = albumSortCityButton;
    this.albumSortDateButton = albumSortDateButton;
    this.albumSortDistanceButton = albumSortDistanceButton;
    this.albumSortProjectButton = albumSortProjectButton;
    this.btnBackCamera = btnBackCamera;
    this.btnCloudReupload = btnCloudReupload;
  }

  /**
   * rootView must be a ConstraintLayout that contains all six ids. Any other root type fails at
   * the cast with a ClassCastException, which happens only after every lookup has succeeded.
   */
  @NonNull
  public static AlbumSortBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one leaves the block with its id set.
    int id;
    // Lookups run in field order. If several buttons are missing, only the first in that order is
    // reported.
    missingId: {
      id = R.id.album_sort_city_btn;
      ImageButton albumSortCityButton = ViewBindings.findChildViewById(rootView, id);
      if (albumSortCityButton == null) {
        break missingId;
      }

      id = R.id.album_sort_date_btn;
      ImageButton albumSortDateButton = ViewBindings.findChildViewById(rootView, id);
      if (albumSortDateButton == null) {
        break missingId;
      }

      id = R.id.album_sort_distance_btn;
      ImageButton albumSortDistanceButton = ViewBindings.findChildViewById(rootView, id);
      if (albumSortDistanceButton == null) {
        break missingId;
      }

      id = R.id.album_sort_project_btn;
      ImageButton albumSortProjectButton = ViewBindings.findChildViewById(rootView, id);
      if (albumSortProjectButton == null) {
        break missingId;
      }

      id = R.id.btnBackCamera;
      ImageButton btnBackCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnBackCamera == null) {
        break missingId;
      }

      id = R.id.btnCloudReupload;
      ImageButton btnCloudReupload = ViewBindings.findChildViewById(rootView, id);
      if (btnCloudReupload == null) {
        break missingId;
      }

      return new AlbumSortBinding((ConstraintLayout) rootView, albumSortCityButton,
          albumSortDateButton, albumSortDistanceButton, albumSortProjectButton, btnBackCamera,
          btnCloudReupload);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so a missing date
    // button is reported by its album_sort_date_btn entry rather than as a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
