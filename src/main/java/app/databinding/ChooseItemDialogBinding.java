/*
 * Binds the views of the dialog_choose_item layout into typed, final fields. inflate creates the
 * view tree and hands it to bind, which looks up each required child ID in order and throws a
 * NullPointerException naming the first one it cannot find, so a returned binding never holds a
 * null view.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;

public final class ChooseItemDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout containerCancel;

  @NonNull
  public final RecyclerView itemsList;

  @NonNull
  public final TextView chooseDestinationText;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private ChooseItemDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout containerCancel, @NonNull View dTvChooseDestinationBottom,
      @NonNull RecyclerView itemsList, @NonNull TextView cancelText,
      @NonNull TextView chooseDestinationText) {
    this.rootView = rootView;
    this.containerCancel = containerCancel;
    this.itemsList = itemsList;
    this.chooseDestinationText = chooseDestinationText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseItemDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the layout's own root rather than the parent, which is the view
    // bind must receive; attaching is then done by hand below.
    View root = inflater.inflate(R.layout.dialog_choose_item, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseItemDialogBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress, so a break leaves it on the missing view: if
    // containerCancel is found but rvItems is not, the message is built from R.id.rvItems.
    int id = R.id.containerCancel;
    missingId: {
      FrameLayout containerCancel = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (containerCancel == null) {
        break missingId;
      }

      id = R.id.dTvChooseDestinationBottom;
      View dTvChooseDestinationBottom = ViewBindings.findChildViewById(rootView, id);
      if (dTvChooseDestinationBottom == null) {
        break missingId;
      }

      id = R.id.rvItems;
      RecyclerView itemsList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (itemsList == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView cancelText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = R.id.tvChooseDestination;
      TextView chooseDestinationText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (chooseDestinationText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new ChooseItemDialogBinding((ConstraintLayout) rootView, containerCancel,
          dTvChooseDestinationBottom, itemsList, cancelText, chooseDestinationText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
