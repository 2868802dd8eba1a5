package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.veltazo.R;
import com.veltazo.ui.settings.BuildingAttributesViewModel;

/**
 * Binds the activity_building_attributes layout (the building attributes settings screen),
 * written by hand in the style of the app's other bindings. It also keeps the screen's lifecycle
 * owner and view model, as the screen hands them to it.
 */
public final class ActivityBuildingAttributesBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextInputEditText input;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final TextView saveButton;

  @NonNull
  public final RecyclerView suffixList;

  @Nullable
  private LifecycleOwner lifecycleOwner;

  @Nullable
  private BuildingAttributesViewModel viewModel;

  private ActivityBuildingAttributesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull TextInputEditText input,
      @NonNull TextInputLayout inputLayout, @NonNull TextView saveButton,
      @NonNull RecyclerView suffixList) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.input = input;
    this.inputLayout = inputLayout;
    this.saveButton = saveButton;
    this.suffixList = suffixList;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @Nullable
  public LifecycleOwner getLifecycleOwner() {
    return lifecycleOwner;
  }

  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    this.lifecycleOwner = lifecycleOwner;
  }

  @Nullable
  public BuildingAttributesViewModel getViewModel() {
    return viewModel;
  }

  public void setViewModel(@Nullable BuildingAttributesViewModel viewModel) {
    this.viewModel = viewModel;
  }

  @NonNull
  public static ActivityBuildingAttributesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBuildingAttributesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_building_attributes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBuildingAttributesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.input;
      TextInputEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.inputLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.saveButton;
      TextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.suffixList;
      RecyclerView suffixList = ViewBindings.findChildViewById(rootView, id);
      if (suffixList == null) {
        break missingId;
      }

      return new ActivityBuildingAttributesBinding((ConstraintLayout) rootView, backButton, input,
          inputLayout, saveButton, suffixList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
