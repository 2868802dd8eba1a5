/*
 * Binds fragment_profile, a ConstraintLayout with a header, back and share buttons, a title, a
 * ViewPager, a share sheet and an included button bar wrapped in a ProfileButtonsBinding. bind
 * checks nine children in a fixed order. Seven reach public fields, and the other two only have to
 * exist. The first missing child ends bind with a NullPointerException naming its resource, so no
 * field of a returned binding is null.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.veltazo.R;
import com.veltazo.widget.ShareBottomSheet;

public final class ProfileFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProfileButtonsBinding profileBar;

  @NonNull
  public final ImageView profileBtnBack;

  @NonNull
  public final ImageButton profileBtnShare;

  @NonNull
  public final ConstraintLayout profileHeader;

  @NonNull
  public final ShareBottomSheet profileShareSheet;

  @NonNull
  public final TextView profileTitle;

  @NonNull
  public final ViewPager profileViewPager;

  /**
   * bgBlack and profileExportFragment are passed in after bind has verified them, but the
   * constructor keeps no field for either.
   */
  private ProfileFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull View bgBlack,
      @NonNull ProfileButtonsBinding profileBar, @NonNull ImageView profileBtnBack,
      @NonNull ImageButton profileBtnShare, @NonNull FrameLayout profileExportFragment,
      @NonNull ConstraintLayout profileHeader, @NonNull ShareBottomSheet profileShareSheet,
      @NonNull TextView profileTitle, @NonNull ViewPager profileViewPager) {
    this.rootView = rootView;
    this.profileBar = profileBar;
    this.profileBtnBack = profileBtnBack;
    this.profileBtnShare = profileBtnShare;
    this.profileHeader = profileHeader;
    this.profileShareSheet = profileShareSheet;
    this.profileTitle = profileTitle;
    this.profileViewPager = profileViewPager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that root is the fragment_profile layout itself, which bind later
    // casts to ConstraintLayout.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    // parent must be non-null here, since addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is set to the view's id, so a break leaves it naming the first child
    // not found.
    missingId: {
      id = R.id.bgBlack;
      View bgBlack = ViewBindings.findChildViewById(rootView, id);
      if (bgBlack == null) {
        break missingId;
      }

      id = R.id.profile_bar;
      View profileBar = ViewBindings.findChildViewById(rootView, id);
      if (profileBar == null) {
        break missingId;
      }
      // The included bar is wrapped right after it is found. Errors inside
      // ProfileButtonsBinding.bind therefore surface before profile_btn_back and later views are
      // checked.
      ProfileButtonsBinding binding_profileBar = ProfileButtonsBinding.bind(profileBar);

      id = R.id.profile_btn_back;
      ImageView profileBtnBack = ViewBindings.findChildViewById(rootView, id);
      if (profileBtnBack == null) {
        break missingId;
      }

      id = R.id.profile_btn_share;
      ImageButton profileBtnShare = ViewBindings.findChildViewById(rootView, id);
      if (profileBtnShare == null) {
        break missingId;
      }

      id = R.id.profileExportFragment;
      FrameLayout profileExportFragment = ViewBindings.findChildViewById(rootView, id);
      if (profileExportFragment == null) {
        break missingId;
      }

      id = R.id.profile_header;
      ConstraintLayout profileHeader = ViewBindings.findChildViewById(rootView, id);
      if (profileHeader == null) {
        break missingId;
      }

      id = R.id.profile_share_sheet;
      ShareBottomSheet profileShareSheet = ViewBindings.findChildViewById(rootView, id);
      if (profileShareSheet == null) {
        break missingId;
      }

      id = R.id.profile_title;
      TextView profileTitle = ViewBindings.findChildViewById(rootView, id);
      if (profileTitle == null) {
        break missingId;
      }

      id = R.id.profile_viewPager;
      // The result is assigned to a ViewPager, so a view of a different class under this id throws
      // ClassCastException rather than being reported as missing.
      ViewPager profileViewPager = ViewBindings.findChildViewById(rootView, id);
      if (profileViewPager == null) {
        break missingId;
      }

      // The root cast happens only after all nine lookups succeed, so a root of another type fails
      // here.
      return new ProfileFragmentBinding((ConstraintLayout) rootView, bgBlack, binding_profileBar,
          profileBtnBack, profileBtnShare, profileExportFragment, profileHeader, profileShareSheet,
          profileTitle, profileViewPager);
    }
    // The message ends with the full resource name of the missing view, for example
    // package:id/profile_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
