/*
 * Wraps the item_sorting_type layout: inflate builds the view tree and passes it to bind, which
 * finds the title text and the check icon and returns them with the root. The constructor takes
 * the title before the icon, the reverse of the field order, so arguments must follow the
 * parameter list.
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
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;

public final class ItemSortingTypeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkIcon;

  @NonNull
  public final TextView title;

  private ItemSortingTypeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title,
      @NonNull ImageView checkIcon) {
    this.rootView = rootView;
    this.checkIcon = checkIcon;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSortingTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching means bind receives the item root itself, while the parent, if
    // any, still shapes its layout parameters.
    View root = inflater.inflate(R.layout.item_sorting_type, parent, false);
    // attachToParent true with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSortingTypeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.sortingTypeTitle;
      TextView sortingTypeTitle = ViewBindings.findChildViewById(rootView, id);
      if (sortingTypeTitle == null) {
        break missingId;
      }

      id = R.id.typeChecked;
      ImageView typeChecked = ViewBindings.findChildViewById(rootView, id);
      if (typeChecked == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after both children are found, so a wrong
      // root type throws ClassCastException rather than the missing-view error.
      return new ItemSortingTypeBinding((ConstraintLayout) rootView, sortingTypeTitle, typeChecked);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
