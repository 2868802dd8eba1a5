/*
 * Maps layout resource ids and root-view tag strings to the data-binding classes that bind those
 * layouts. A layout id is first turned into a local number from 1 to 20 through
 * INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then switches on that number and checks the root view's
 * tag to pick the binding class. For activity_logo_preview, the tag's folder prefix chooses
 * between the portrait and landscape bindings. getLayoutId goes the other way, from tag string
 * back to layout id, through the InnerLayoutIdLookup map. The base-adapters mapper is the only
 * dependency returned by collectDependencies.
 */
package com.veltazo;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import databinding.ActivityBuildingAttributesBinding2;
import databinding.ActivityLogoPreviewBinding;
import databinding.ActivityLogoPreviewLandBinding;
import databinding.DialogMoveIconBinding;
import databinding.FragmentAlbumBinding;
import databinding.FragmentEditGeospatialBinding;
import databinding.FragmentProfileBinding;
import databinding.FragmentRecentlyDeletedBinding;
import databinding.FragmentVpCameraBinding;
import databinding.FragmentVpSettingsBinding;
import databinding.IncludeAlbumBarBinding;
import databinding.ItemAlbumHeaderBinding;
import databinding.ItemAlbumPhotoBinding;
import databinding.ItemBuildingSuffixBinding;
import databinding.ItemRecentlyDeletedBinding;
import databinding.LayoutNavBtnSettingsBinding;
import databinding.LayoutRotatableOverlayBinding;
import databinding.LayoutStampableOverlayBinding;
import databinding.MenuCameraModeBinding;
import databinding.ProfileProjectBarBinding;
import databinding.SelectBarBinding;

/**
 * Lookup takes two steps: resource id to local number, then local number plus tag to binding
 * class. Adding a layout therefore needs a constant, an INTERNAL_LAYOUT_ID_LOOKUP entry, a switch
 * case and a tag entry in InnerLayoutIdLookup, all kept in agreement.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * this mapper does not handle the layout. Each constant has its own case in getDataBinder.
   */
  private static final int LAYOUT_ACTIVITYBUILDINGATTRIBUTES = 1;

  private static final int LAYOUT_ACTIVITYLOGOPREVIEW = 2;

  private static final int LAYOUT_DIALOGMOVEICON = 3;

  private static final int LAYOUT_FRAGMENTALBUM = 4;

  private static final int LAYOUT_FRAGMENTEDITGEOSPATIAL = 5;

  private static final int LAYOUT_FRAGMENTPROFILE = 6;

  private static final int LAYOUT_FRAGMENTRECENTLYDELETED = 7;

  private static final int LAYOUT_FRAGMENTVPCAMERA = 8;

  private static final int LAYOUT_FRAGMENTVPSETTINGS = 9;

  private static final int LAYOUT_INCLUDEALBUMBAR = 10;

  private static final int LAYOUT_ITEMALBUMHEADER = 11;

  private static final int LAYOUT_ITEMALBUMPHOTO = 12;

  private static final int LAYOUT_ITEMBUILDINGSUFFIX = 13;

  private static final int LAYOUT_ITEMRECENTLYDELETED = 14;

  private static final int LAYOUT_LAYOUTNAVBTNSETTINGS = 15;

  private static final int LAYOUT_LAYOUTROTATABLEOVERLAY = 16;

  private static final int LAYOUT_LAYOUTSTAMPABLEOVERLAY = 17;

  private static final int LAYOUT_MENUCAMERAMODE = 18;

  private static final int LAYOUT_PROFILEPROJECTBAR = 19;

  private static final int LAYOUT_SELECTBAR = 20;

  /**
   * Keys are layout resource ids and values are the LAYOUT_ constants. One entry per layout,
   * twenty in all, matching the initial capacity.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(20);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_building_attributes, LAYOUT_ACTIVITYBUILDINGATTRIBUTES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_logo_preview, LAYOUT_ACTIVITYLOGOPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_move_icon, LAYOUT_DIALOGMOVEICON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_album, LAYOUT_FRAGMENTALBUM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_edit_geospatial, LAYOUT_FRAGMENTEDITGEOSPATIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_profile, LAYOUT_FRAGMENTPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_recently_deleted, LAYOUT_FRAGMENTRECENTLYDELETED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_vp_camera, LAYOUT_FRAGMENTVPCAMERA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_vp_settings, LAYOUT_FRAGMENTVPSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.include_album_bar, LAYOUT_INCLUDEALBUMBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_album_header, LAYOUT_ITEMALBUMHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_album_photo, LAYOUT_ITEMALBUMPHOTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_building_suffix, LAYOUT_ITEMBUILDINGSUFFIX);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_recently_deleted, LAYOUT_ITEMRECENTLYDELETED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_nav_btn_settings, LAYOUT_LAYOUTNAVBTNSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_rotatable_overlay, LAYOUT_LAYOUTROTATABLEOVERLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_stampable_overlay, LAYOUT_LAYOUTSTAMPABLEOVERLAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.menu_camera_mode, LAYOUT_MENUCAMERAMODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.profile_project_bar, LAYOUT_PROFILEPROJECTBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.select_bar, LAYOUT_SELECTBAR);
  }

  /**
   * Returns a new binding for a single-root layout, or null when layoutId is unknown. Throws
   * RuntimeException for a root with no tag, and IllegalArgumentException for a known layout whose
   * tag matches none of its variants.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown id gives 0 here, which skips the tag check and the switch and ends in the final
    // return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is the layout path string on the root view. Without it no variant can be chosen,
      // so a missing tag is an error rather than a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag strings that InnerLayoutIdLookup lists for that
      // layout. Any other tag throws instead of falling through to null.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBUILDINGATTRIBUTES: {
          // Example: R.layout.activity_building_attributes looks up to 1, and a root tagged
          // "layout/activity_building_attributes_0" yields ActivityBuildingAttributesBinding2.
          if ("layout/activity_building_attributes_0".equals(tag)) {
            return new ActivityBuildingAttributesBinding2(component, view);
          }
          // Reached when, for example, a view inflated from another layout is passed with this
          // layout's id. The message includes the tag actually received.
          throw new IllegalArgumentException("The tag for activity_building_attributes is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGOPREVIEW: {
          // activity_logo_preview has two variants sharing layout id and local number 2. The
          // default-folder tag gives ActivityLogoPreviewBinding and the layout-land tag gives
          // ActivityLogoPreviewLandBinding.
          if ("layout/activity_logo_preview_0".equals(tag)) {
            return new ActivityLogoPreviewBinding(component, view);
          }
          if ("layout-land/activity_logo_preview_0".equals(tag)) {
            return new ActivityLogoPreviewLandBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_logo_preview is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMOVEICON: {
          if ("layout/dialog_move_icon_0".equals(tag)) {
            return new DialogMoveIconBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_move_icon is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTALBUM: {
          if ("layout/fragment_album_0".equals(tag)) {
            return new FragmentAlbumBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_album is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEDITGEOSPATIAL: {
          if ("layout/fragment_edit_geospatial_0".equals(tag)) {
            return new FragmentEditGeospatialBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_geospatial is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPROFILE: {
          if ("layout/fragment_profile_0".equals(tag)) {
            return new FragmentProfileBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRECENTLYDELETED: {
          if ("layout/fragment_recently_deleted_0".equals(tag)) {
            return new FragmentRecentlyDeletedBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_recently_deleted is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVPCAMERA: {
          if ("layout/fragment_vp_camera_0".equals(tag)) {
            return new FragmentVpCameraBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_vp_camera is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVPSETTINGS: {
          if ("layout/fragment_vp_settings_0".equals(tag)) {
            return new FragmentVpSettingsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_vp_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_INCLUDEALBUMBAR: {
          if ("layout/include_album_bar_0".equals(tag)) {
            return new IncludeAlbumBarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for include_album_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMALBUMHEADER: {
          if ("layout/item_album_header_0".equals(tag)) {
            return new ItemAlbumHeaderBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_album_header is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMALBUMPHOTO: {
          if ("layout/item_album_photo_0".equals(tag)) {
            return new ItemAlbumPhotoBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_album_photo is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBUILDINGSUFFIX: {
          if ("layout/item_building_suffix_0".equals(tag)) {
            return new ItemBuildingSuffixBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_building_suffix is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRECENTLYDELETED: {
          if ("layout/item_recently_deleted_0".equals(tag)) {
            return new ItemRecentlyDeletedBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_recently_deleted is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTNAVBTNSETTINGS: {
          if ("layout/layout_nav_btn_settings_0".equals(tag)) {
            return new LayoutNavBtnSettingsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_nav_btn_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTROTATABLEOVERLAY: {
          if ("layout/layout_rotatable_overlay_0".equals(tag)) {
            return new LayoutRotatableOverlayBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_rotatable_overlay is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSTAMPABLEOVERLAY: {
          if ("layout/layout_stampable_overlay_0".equals(tag)) {
            return new LayoutStampableOverlayBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_stampable_overlay is invalid. Received: " + tag);
        }
        case  LAYOUT_MENUCAMERAMODE: {
          if ("layout/menu_camera_mode_0".equals(tag)) {
            return new MenuCameraModeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for menu_camera_mode is invalid. Received: " + tag);
        }
        case  LAYOUT_PROFILEPROJECTBAR: {
          if ("layout/profile_project_bar_0".equals(tag)) {
            return new ProfileProjectBarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for profile_project_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_SELECTBAR: {
          if ("layout/select_bar_0".equals(tag)) {
            return new SelectBarBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for select_bar is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from INTERNAL_LAYOUT_ID_LOOKUP, since every known case
    // either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read, and a missing tag still throws. The switch has no
      // cases, so a known layout with a tag then returns null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as an unknown tag, without touching the lookup map.
    if (tag == null) {
      return 0;
    }
    // Example: both "layout/activity_logo_preview_0" and "layout-land/activity_logo_preview_0"
    // give R.layout.activity_logo_preview. The null check avoids unboxing a missing key, which
    // would throw NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 for the single dependency. Each call builds a new base-adapters mapper instance.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class: sKeys is filled when this class is first used, which is the first getLayoutId
   * call with a non-null tag.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Holds 21 entries, one tag per layout plus a second landscape tag for activity_logo_preview.
     * Keys are exact tag strings, so a suffix other than _0 finds nothing.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(20);

    static {
      sKeys.put("layout/activity_building_attributes_0", R.layout.activity_building_attributes);
      sKeys.put("layout/activity_logo_preview_0", R.layout.activity_logo_preview);
      // Both folder variants map to one id, so getLayoutId cannot tell them apart. getDataBinder
      // separates them by tag instead.
      sKeys.put("layout-land/activity_logo_preview_0", R.layout.activity_logo_preview);
      sKeys.put("layout/dialog_move_icon_0", R.layout.dialog_move_icon);
      sKeys.put("layout/fragment_album_0", R.layout.fragment_album);
      sKeys.put("layout/fragment_edit_geospatial_0", R.layout.fragment_edit_geospatial);
      sKeys.put("layout/fragment_profile_0", R.layout.fragment_profile);
      sKeys.put("layout/fragment_recently_deleted_0", R.layout.fragment_recently_deleted);
      sKeys.put("layout/fragment_vp_camera_0", R.layout.fragment_vp_camera);
      sKeys.put("layout/fragment_vp_settings_0", R.layout.fragment_vp_settings);
      sKeys.put("layout/include_album_bar_0", R.layout.include_album_bar);
      sKeys.put("layout/item_album_header_0", R.layout.item_album_header);
      sKeys.put("layout/item_album_photo_0", R.layout.item_album_photo);
      sKeys.put("layout/item_building_suffix_0", R.layout.item_building_suffix);
      sKeys.put("layout/item_recently_deleted_0", R.layout.item_recently_deleted);
      sKeys.put("layout/layout_nav_btn_settings_0", R.layout.layout_nav_btn_settings);
      sKeys.put("layout/layout_rotatable_overlay_0", R.layout.layout_rotatable_overlay);
      sKeys.put("layout/layout_stampable_overlay_0", R.layout.layout_stampable_overlay);
      sKeys.put("layout/menu_camera_mode_0", R.layout.menu_camera_mode);
      sKeys.put("layout/profile_project_bar_0", R.layout.profile_project_bar);
      sKeys.put("layout/select_bar_0", R.layout.select_bar);
    }
  }
}
