/*
 * Binds an already inflated picture-size row to typed fields; there is no inflate method, so
 * callers pass in the view. bind checks three child IDs in order and throws a NullPointerException
 * naming the first missing one.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;

public final class ChoosePictureSizeBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView, since bind casts the root itself into this field.
   */
  @NonNull
  public final RelativeLayout pictureSizeLayout;

  @NonNull
  public final TextView pictureSizeText;

  private ChoosePictureSizeBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout pictureSizeLayout, @NonNull ImageView choosePictureSizeArrowRight,
      @NonNull TextView lblChoosePictureSize, @NonNull TextView pictureSizeText) {
    this.rootView = rootView;
    this.pictureSizeLayout = pictureSizeLayout;
    this.pictureSizeText = pictureSizeText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChoosePictureSizeBinding bind(@NonNull View rootView) {
    // The root is cast before any lookup, so a root that is not a RelativeLayout fails with
    // ClassCastException even when every child exists.
    RelativeLayout pictureSizeLayout = (RelativeLayout) rootView;
    // Lookup order decides which ID is reported when several are absent; the arrow is checked
    // first.
    int id = R.id.choose_picture_size_arrow_right;
    missingId: {
      ImageView choosePictureSizeArrowRight = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (choosePictureSizeArrowRight == null) {
        break missingId;
      }

      id = R.id.lbl_choose_picture_size;
      TextView lblChoosePictureSize = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lblChoosePictureSize == null) {
        break missingId;
      }

      id = R.id.text_choose_picture_size;
      TextView pictureSizeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (pictureSizeText == null) {
        break missingId;
      }

      return new ChoosePictureSizeBinding((RelativeLayout) rootView, pictureSizeLayout,
          choosePictureSizeArrowRight, lblChoosePictureSize, pictureSizeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
