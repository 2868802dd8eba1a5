/*
 * Holds typed references to the views of a layout whose root is a ConstraintLayout, and is built
 * only through the static bind method on a view that is already inflated. bind looks up twenty-six
 * children by resource ID in a fixed order and, when all are found, passes them to the private
 * constructor. The constructor keeps ten references as final fields: the root, four
 * ConstraintLayout containers, the switch and four text views. If any lookup returns null, bind
 * throws a NullPointerException naming that ID instead of returning a partial binding.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.veltazo.R;

public final class AutoSaveSettingsBinding {
  /**
   * Set to the view passed to bind, cast to ConstraintLayout; getRoot returns this same instance
   * every time rather than searching again.
   */
  private final ConstraintLayout rootView;

  /**
   * Field names drop the cl prefix of their layout IDs: originalPhotosItem is the view found under
   * R.id.clOriginalPhotosItem, and the other three container fields follow the same pattern.
   */
  public final ConstraintLayout originalPhotosItem;

  public final ConstraintLayout originalPhotosSubfolderItem;

  public final ConstraintLayout stampedPhotosItem;

  public final ConstraintLayout stampedPhotosSubfolderItem;

  public final SwitchCompat switchUploadingWifiOnly;

  public final TextView autoSaveOriginalFolder;

  public final TextView autoSaveStampedFolder;

  public final TextView originalSubfolderName;

  public final TextView stampedSubfolderName;

  /**
   * Takes the root and every child bind found, in bind's lookup order, but keeps only the ten that
   * have fields; the dividers, guidelines, icons, arrows and label text views are accepted without
   * being stored. Being private, it is reached only from bind, so every argument has already
   * passed a null check.
   */
  private AutoSaveSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout originalPhotosItem,
      @NonNull ConstraintLayout originalPhotosSubfolderItem,
      @NonNull ConstraintLayout stampedPhotosItem,
      @NonNull ConstraintLayout stampedPhotosSubfolderItem, @NonNull View divider1,
      @NonNull View divider2, @NonNull View divider3, @NonNull View divider4,
      @NonNull Guideline guidelineV1, @NonNull Guideline guidelineV2,
      @NonNull Guideline guidelineV3, @NonNull ImageView ivAutoSaveArrowRight,
      @NonNull ImageView ivAutoSaveOriginalSubfolderArrowRight,
      @NonNull ImageView ivAutoSaveStampedArrowRight,
      @NonNull ImageView ivAutoSaveStampedSubfolderArrowRight,
      @NonNull ImageView ivOriginalPhotoIcon, @NonNull ImageView ivStampedPhotoIcon,
      @NonNull SwitchCompat switchUploadingWifiOnly,
      @NonNull TextView tvAutoSaveOriginalFolder,
      @NonNull TextView tvAutoSaveOriginalLabel,
      @NonNull TextView tvAutoSaveStampedFolder,
      @NonNull TextView tvAutoSaveStampedLabel, @NonNull TextView tvOriginalSubfolderName,
      @NonNull TextView tvStampedSubfolderName, @NonNull TextView tvSubfolderLabel,
      @NonNull TextView tvSubfolderStampedLabel) {
    this.rootView = rootView;
    this.originalPhotosItem = originalPhotosItem;
    this.originalPhotosSubfolderItem = originalPhotosSubfolderItem;
    this.stampedPhotosItem = stampedPhotosItem;
    this.stampedPhotosSubfolderItem = stampedPhotosSubfolderItem;
    this.switchUploadingWifiOnly = switchUploadingWifiOnly;
    // The four TextView fields drop the tv prefix of their IDs, so tvAutoSaveOriginalFolder is
    // stored as autoSaveOriginalFolder; search for the tv name when tracing a field back to the
    // layout.
    this.autoSaveOriginalFolder = tvAutoSaveOriginalFolder;
    this.autoSaveStampedFolder = tvAutoSaveStampedFolder;
    this.originalSubfolderName = tvOriginalSubfolderName;
    this.stampedSubfolderName = tvStampedSubfolderName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Precondition: rootView is a ConstraintLayout with all twenty-six IDs among the views under it.
   * A child whose ID matches but whose class differs from the local variable's type fails with
   * ClassCastException at the assignment, because findChildViewById returns an unchecked generic
   * type.
   */
  @NonNull
  public static AutoSaveSettingsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported by its ID.
    int id;
    // The labeled block lets each failed lookup jump straight to the exception code after it while
    // id still holds the ID being looked up; for example, if divider3 is absent, id equals
    // R.id.divider3 when control leaves the block.
    missingId: {
      id = R.id.clOriginalPhotosItem
  ;
      // Lookups run and are checked in sequence, so when several children are missing only the
      // first in this order is reported, and later lookups never run.
      ConstraintLayout originalPhotosItem = ViewBindings.findChildViewById(rootView, id);
      if (originalPhotosItem == null) {
        break missingId;
      }

      id = R.id.clOriginalPhotosSubfolderItem
  ;
      ConstraintLayout originalPhotosSubfolderItem = ViewBindings.findChildViewById(rootView, id);
      if (originalPhotosSubfolderItem == null) {
        break missingId;
      }

      id = R.id.clStampedPhotosItem
  ;
      ConstraintLayout stampedPhotosItem = ViewBindings.findChildViewById(rootView, id);
      if (stampedPhotosItem == null) {
        break missingId;
      }

      id = R.id.clStampedPhotosSubfolderItem
  ;
      ConstraintLayout stampedPhotosSubfolderItem = ViewBindings.findChildViewById(rootView, id);
      if (stampedPhotosSubfolderItem == null) {
        break missingId;
      }

      id = R.id.divider1
  ;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2
  ;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3
  ;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.divider4
  ;
      View divider4 = ViewBindings.findChildViewById(rootView, id);
      if (divider4 == null) {
        break missingId;
      }

      // Guidelines are looked up like any other child, so removing or renaming one in the layout
      // makes bind throw even though no field refers to it.
      id = R.id.guideline_v_1
  ;
      Guideline guidelineV1 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineV1 == null) {
        break missingId;
      }

      id = R.id.guideline_v_2
  ;
      Guideline guidelineV2 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineV2 == null) {
        break missingId;
      }

      id = R.id.guideline_v_3
  ;
      Guideline guidelineV3 = ViewBindings.findChildViewById(rootView, id);
      if (guidelineV3 == null) {
        break missingId;
      }

      id = R.id.ivAutoSaveArrowRight
  ;
      ImageView ivAutoSaveArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ivAutoSaveArrowRight == null) {
        break missingId;
      }

      id = R.id.ivAutoSaveOriginalSubfolderArrowRight
  ;
      ImageView ivAutoSaveOriginalSubfolderArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ivAutoSaveOriginalSubfolderArrowRight == null) {
        break missingId;
      }

      id = R.id.ivAutoSaveStampedArrowRight
  ;
      ImageView ivAutoSaveStampedArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ivAutoSaveStampedArrowRight == null) {
        break missingId;
      }

      id = R.id.ivAutoSaveStampedSubfolderArrowRight
  ;
      ImageView ivAutoSaveStampedSubfolderArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ivAutoSaveStampedSubfolderArrowRight == null) {
        break missingId;
      }

      id = R.id.ivOriginalPhotoIcon
  ;
      ImageView ivOriginalPhotoIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivOriginalPhotoIcon == null) {
        break missingId;
      }

      id = R.id.ivStampedPhotoIcon
  ;
      ImageView ivStampedPhotoIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivStampedPhotoIcon == null) {
        break missingId;
      }

      // The switch's ID matches its field name exactly, unlike the container and text view fields.
      id = R.id.switchUploadingWifiOnly
  ;
      SwitchCompat switchUploadingWifiOnly = ViewBindings.findChildViewById(rootView, id);
      if (switchUploadingWifiOnly == null) {
        break missingId;
      }

      id = R.id.tvAutoSaveOriginalFolder
  ;
      TextView tvAutoSaveOriginalFolder = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoSaveOriginalFolder == null) {
        break missingId;
      }

      id = R.id.tvAutoSaveOriginalLabel
  ;
      TextView tvAutoSaveOriginalLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoSaveOriginalLabel == null) {
        break missingId;
      }

      id = R.id.tvAutoSaveStampedFolder
  ;
      TextView tvAutoSaveStampedFolder = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoSaveStampedFolder == null) {
        break missingId;
      }

      id = R.id.tvAutoSaveStampedLabel
  ;
      TextView tvAutoSaveStampedLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoSaveStampedLabel == null) {
        break missingId;
      }

      id = R.id.tvOriginalSubfolderName
  ;
      TextView tvOriginalSubfolderName = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalSubfolderName == null) {
        break missingId;
      }

      id = R.id.tvStampedSubfolderName
  ;
      TextView tvStampedSubfolderName = ViewBindings.findChildViewById(rootView, id);
      if (tvStampedSubfolderName == null) {
        break missingId;
      }

      id = R.id.tvSubfolderLabel
  ;
      TextView tvSubfolderLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSubfolderLabel == null) {
        break missingId;
      }

      id = R.id.tvSubfolderStampedLabel
  ;
      TextView tvSubfolderStampedLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSubfolderStampedLabel == null) {
        break missingId;
      }

      // Reached only after all twenty-six lookups succeed. The cast throws ClassCastException if
      // the root is not a ConstraintLayout, and the arguments must stay in the constructor's exact
      // order, since many parameters share a type and a swap would compile while binding the wrong
      // view to a field.
      return new AutoSaveSettingsBinding((ConstraintLayout) rootView, originalPhotosItem,
          originalPhotosSubfolderItem, stampedPhotosItem, stampedPhotosSubfolderItem, divider1,
          divider2, divider3, divider4, guidelineV1, guidelineV2, guidelineV3,
          ivAutoSaveArrowRight, ivAutoSaveOriginalSubfolderArrowRight,
          ivAutoSaveStampedArrowRight, ivAutoSaveStampedSubfolderArrowRight, ivOriginalPhotoIcon,
          ivStampedPhotoIcon, switchUploadingWifiOnly, tvAutoSaveOriginalFolder,
          tvAutoSaveOriginalLabel, tvAutoSaveStampedFolder, tvAutoSaveStampedLabel,
          tvOriginalSubfolderName, tvStampedSubfolderName, tvSubfolderLabel,
          tvSubfolderStampedLabel);
    }
    // getResourceName turns the numeric ID into its package-qualified name, so the message names
    // the layout ID rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
