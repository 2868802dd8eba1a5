/*
 * Wraps the item_dialog_choose layout: inflate builds the view tree and passes it to bind, which
 * checks the required children and returns the root plus the title text view. bind throws rather
 * than return a partial object, so the fields of a returned instance need no null checks.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;

public final class ItemDialogChooseBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView title;

  private ItemDialogChooseBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout itemLayout,
      @NonNull View dContainerMyTeamsBottom, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDialogChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the item root, not the parent, so bind gets the right
    // view, while the parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.item_dialog_choose, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDialogChooseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      FrameLayout itemLayout = (FrameLayout) rootView;

      id = R.id.dContainerMyTeamsBottom;
      View dContainerMyTeamsBottom = ViewBindings.findChildViewById(rootView, id);
      if (dContainerMyTeamsBottom == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemDialogChooseBinding((FrameLayout) rootView, itemLayout,
          dContainerMyTeamsBottom, title);
    }
    // Reached only by a break, so id names the failed lookup: for example title, when
    // dContainerMyTeamsBottom was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
