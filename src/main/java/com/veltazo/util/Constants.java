/*
 * Holds the string keys, defaults, symbols and patterns shared across the app, with no logic.
 * Every member is a static final primitive or String set from a literal, so javac inlines each
 * value into the classes that read it, and a changed value reaches them only when they are
 * recompiled. Most members are String keys, and many boolean and int settings come as a key plus a
 * *_DEFAULT. The string, not the constant's name, is what any saved value is filed under, so
 * editing a string detaches data kept under the old one.
 */
package com.veltazo.util;

public class Constants {
    /**
     * Name of the preferences file; PhotoCopier opens it in private mode and keeps its copy
     * progress there.
     */
    public final static String APP_SHARED_PREFERENCES = "MY_SHARED_PREF";
    //save values for camera modes
    public final static String CAMERA_MODE_KEY = "camera_mode";
    /**
     * Export and mail each have their own zip flag, both defaulting to true, so turning one off
     * leaves the other on.
     */
    public static final String EXPORT_FILES_AS_ZIP_SP = "export_files_as_zip_sp";
    public static final boolean EXPORT_FILES_AS_ZIP_DEFAULT = true;
    public static final String MAIL_FILES_AS_ZIP_SP = "mail_files_as_zip_sp";
    public static final boolean MAIL_FILES_AS_ZIP_DEFAULT = true;
    public static final String CAMERA_QUALITY_SP = "camera_quality";
    public static final String LOCATION_UPDATE_FREQUENCY_KEY = "location_update_frequency";
    public static final boolean SHOW_POSITION_DEFAULT = true;
    public static final String PIN_TITLE_PROJECT_NAME = "pin_title_name";
    public static final String PIN_TITLE_NUMBER = "pin_title_number";
    public static final String PIN_TITLE_DESCRIPTION = "pin_title_description";
    public static final String PIN_TITLE_WATERMARK = "pin_title_watermark";
    public final static String COORDINATES_TYPE_KEY = "coordinate_formates_index";
    public final static String COORDINATES_FORMATES = "coordinate_formates";
    public final static String OVERLAY_AREA_ALPHA_SP = "overlay_area_alpha_sp";
    /**
     * The stored string differs from the constant name, as with many btn-prefixed keys below, so
     * search by the string when tracing saved data.
     */
    public static final String SHOW_POSITION_KEY = "btnLatLon";
    /**
     * Default for CAMERA_MODE_KEY, declared apart from it.
     */
    public static final int CAMERA_MODE_DEFAULT_VALUE = 0;
    //save photo paths
    public static final String SIGNED_PHOTO_PATH_SP = "signedPath";
    public static final String ORIGINAL_PHOTO_PATH_SP = "originalPath";
    public static final String WATERMARK_SP = "watermark";
    public static final String IS_TRIAL_USED_SP = "isTrialUsed";
    public static final String PHOTO_ID_EXTRAS = "photoId";
    public static final String EXTRA_SELECTED_PHOTOS_KEY = "extra_selected_photos_key";
    public static final String CAMERA_CHOSEN_FLASH_MODE_KEY = "Flash";
    public static final String ONEDRIVE_DRIVE_TYPE = "onedrive_drive_type";
    public static final String ONEDRIVE_SAVED_ORIGINAL_DRIVE = "onedrive_saved_original_drive";
    public static final String ONEDRIVE_SAVED_STAMPED_DRIVE = "onedrive_saved_stamped_drive";
    public static final String ONEDRIVE_IS_PERSONAL = "onedrive_is_personal";
    public static final String APP_LOCALE = "application_locale";
    public static final String DEFAULT_LANGUAGE = "en";
    public static final String ONEDRIVE_CHOSEN_DRIVE = "onedrive_chosen_drive";
    public static final String ONEDRIVE_AUTHORITY = "onedrive_authority";
    public static final String LOGOUT_INTENTION = "sign_out_intention";
    public static final String CHANGE_COLOR_SP = "change_color";
    public static final String IS_BTN_TRY_USED_SP = "is_btnTry_used";
    public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";
    /**
     * The string drops the word saving that the constant name carries; the sibling keys for
     * originals and display paths follow their own string patterns.
     */
    public static final String CHOSEN_PATH_FOR_SAVING_STAMPED_KEY = "chosen_path_for_stamped_key";
    public static final String CHOSEN_PATH_FOR_SAVING_ACTIVITY_RESULT_KEY = "chosen_path_for_saving_activity_result_key";
    public static final String DROPBOX_AUTH_TOKEN = "dropbox_auth_token";
    /**
     * Plain int values 13, 12 and 11 declared from highest to lowest; they are matched by value,
     * so reordering these lines changes nothing but renumbering does.
     */
    public static final int MGRS_COORDINATES_INDEX = 13;
    public static final int UTM_BANDS_COORDINATES_INDEX = 12;
    public static final int UTM_COORDINATES_INDEX = 11;
    public static final String CHOSEN_PATH_CLOUD_ACTIVITY_RESULT_KEY = "chosen_path_cloud_activity_result_key";
    public static final String OPENED_CLOUD = "opened_cloud";
    /**
     * Package-private, unlike most constants here, so it is reachable only from
     * com.veltazo.util.
     */
    static final String SYMBOL_MINUTE = "'";
    /**
     * Like SYMBOL_MINUTE this is package-private; its value is a single double-quote character,
     * escaped inside the literal.
     */
    static final String SYMBOL_SECOND = "\"";
    /**
     * The non-ASCII symbols in this class compile as written only when javac reads the source in
     * an encoding that covers them, such as UTF-8.
     */
    public static final String SYMBOL_STAR = "❂";
    public static final String SYMBOL_DEGREE = "°";
    public static final String GOOGLE_AUTH_EMAIL = "google_auth_email";
    public static final String FEATURE_SENSOR_ACCELEROMETER = "FEATURE_SENSOR_ACCELEROMETER";
    public static final String CHOSEN_SUBFOLDER_FOR_STAMPED_KEY = "chosen_subfolder_for_stamped_key";
    public static final String CHOSEN_PATH_FOR_SAVING_ORIGINAL_KEY = "chosen_path_for_original_key";
    public static final String CHOSEN_SUBFOLDER_FOR_ORIGINAL_KEY = "chosen_subfolder_for_original_key";
    public static final String CHOSEN_CLOUD_FOR_STAMPED_KEY = "chosen_cloud_for_stamped_key";
    public static final String CHOSEN_CLOUD_FOR_ORIGINAL_KEY = "chosen_cloud_for_original_key";
    public static final String CLOUD_STORAGE_NEEDS_TO_OPEN_KEY = "cloud_storage_needs_to_open_key";
    public static final String UPDATING_DISTANCE_INDEX_SP = "updating_distance_index";
    public static final String NOTES_FONT_SIZE_SP = "notes_font_size_value";
    public static final String TRIAL_COUNTER_SP = "trial_counter";
    /**
     * These keys use mixed-case strings starting with ExportOptions, unlike the snake_case keys
     * elsewhere, so any lookup must keep that exact case.
     */
    public static final String DESCRIPTION_CUSTOM = "ExportOptionsDescription";
    public static final String PROJECT_NAME_CUSTOM = "ExportOptionsProjectName";
    public static final String NUMBER_CUSTOM = "ExportOptionsNumber";
    public static final String TIME_CUSTOM = "ExportOptionsTime";
    public static final String DATE_CUSTOM = "ExportOptionsDate";
    public static final String WATERMARK_CUSTOM = "ExportOptionsWatermark";
    public static final String USER_DEFINED_CUSTOM = "ExportOptionsUserDefined";
    public static final String ADDRESS_CUSTOM = "ExportOptionsStreetAddress";
    /**
     * Mail and share exports keep separate keys for both sort direction and sort type, so each can
     * be sorted differently.
     */
    public static final String IS_MAIL_EXPORT_SORT_DESCENDING = "is_mail_export_sort_descending";
    public static final String IS_SHARE_EXPORT_SORT_DESCENDING = "is_share_export_sort_descending";
    public static final String MAIL_EXPORT_SORT_TYPE = "mail_export_sort_type";
    public static final String SHARE_EXPORT_SORT_TYPE = "share_export_sort_type";
    public static final String CUSTOM_KMZ_PHOTO_SIZE = "custom_kmz_photo_size";
    /**
     * One of the two int defaults in the class; the other is CAMERA_MODE_DEFAULT_VALUE, which is
     * 0.
     */
    public static final int CUSTOM_KMZ_PHOTO_SIZE_DEFAULT_VALUE = 2;
    public static final String SYMBOL_PLUS_MINUS = "±";
    public static final String SYMBOL_MAGNETIC_NORTH = "(M)";
    public static final String SYMBOL_TRUE_NORTH = "(T)";
    public static final String SYMBOL_BLACK_TRIANGLE = "▲";
    public static final String SYMBOL_FISHEYE = "◉";
    /**
     * From here most boolean settings sit as a *_KEY and a *_DEFAULT on adjacent lines. Of all the
     * boolean defaults in the class, only LANDSCAPE_LOCKED_DEFAULT and UPLOADING_WIFI_ONLY_DEFAULT
     * are false; every other one is true.
     */
    public static final String SHOW_CAPTURE_MODE_KEY = "btnShowCaptureModes";
    public static final boolean SHOW_CAPTURE_MODE_DEFAULT = true;
    public static final String SWITCH_CAMERA_MODES_KEY = "btnSwitchCaptureModes";
    public static final boolean SWITCH_CAMERA_MODES_DEFAULT = true;
    public static final String CAMERA_DIRECTION_ICON_KEY = "btnSwitchCameraMode";
    public static final boolean CAMERA_DIRECTION_ICON_DEFAULT = true;
    public static final String HOURS_FORMAT_24_KEY = "btnTimeFormat";
    public static final boolean HOURS_FORMAT_24_DEFAULT = true;
    public static final String GPS_INFO_WITH_ICON_KEY = "btnShowGPSWithIcon";
    public static final boolean GPS_INFO_WITH_ICON_DEFAULT = true;
    public static final String PLAY_SHUTTER_SOUND_SP = "play_shutter_sound_sp";
    public static final boolean PLAY_SHUTTER_SOUND_DEFAULT = true;
    public static final String AUTOSAVE_STAMPED_PHOTO_KEY = "btnAutosaveStampedPhoto";
    public static final boolean AUTOSAVE_STAMPED_PHOTO_DEFAULT = true;
    public static final String AUTOSAVE_ORIGINAL_PHOTO_KEY = "btnAutosaveOriginalPhoto";
    public static final boolean AUTOSAVE_ORIGINAL_PHOTO_DEFAULT = true;
    public static final String ROLL_INDICATOR_KEY = "btnRoll";
    public static final boolean ROLL_INDICATOR_DEFAULT = true;
    public static final String USE_METRIC_UNITS_KEY = "btnUseMetricUnits";
    public static final boolean USE_METRIC_UNITS_DEFAULT = true;
    public static final String USER_TRUE_NORTH_KEY = "btnTrueNorth";
    public static final boolean USER_TRUE_NORTH_DEFAULT = true;
    public static final String LANDSCAPE_LOCKED_KEY = "btnLandscapeModeBlocked";
    /**
     * One of the two false boolean defaults, so landscape stays unlocked until a value is saved.
     */
    public static final boolean LANDSCAPE_LOCKED_DEFAULT = false;
    public static final String LOCKED_LOCATION_ALERT_KEY = "btnGPSAlert";
    public static final boolean LOCKED_LOCATION_ALERT_DEFAULT = true;
    public static final String SHOW_ACCURACY_KEY = "btnAccuracy";
    public static final boolean SHOW_ACCURACY_DEFAULT = true;
    public static final String SHOW_ALTITUDE_KEY = "btnAltitude";
    public static final boolean SHOW_ALTITUDE_DEFAULT = true;
    public static final String SHOW_BEARING_KEY = "btnBRG";
    public static final boolean SHOW_BEARING_DEFAULT = true;
    public static final String SHOW_DATE_AND_TINE_KEY = "btnDate";
    public static final boolean SHOW_DATE_AND_TINE_DEFAULT = true;
    public static final String SHOW_PLUMB_INDICATOR_KEY = "plumbIndicator";
    public static final boolean SHOW_PLUMB_INDICATOR_DEFAULT = true;
    public static final String SHOW_GPS_INFO_KEY = "btnShowGPS";
    public static final boolean SHOW_GPS_INFO_DEFAULT = true;
    public static final String SELF_TIMER_SP = "SELF_TIMER_SP";
    public static final boolean SELF_TIMER_SP_DEFAULT = true;
    /**
     * SimpleDateFormat pattern of year, month, day, 24-hour hour, minute and second joined by
     * hyphens; its output holds only digits and hyphens, none of which RESTRICTED_SYMBOLS_REGEX
     * matches.
     */
    public final static String DATE_FORMAT = "yyyy-MM-dd-HH-mm-ss";
    public final static String SORTED_BY_KEY = "sortedBy";
    /**
     * The stored string IS_LOCKED_GPS shares nothing with the constant's name, so search by the
     * string when tracing this setting.
     */
    public static final String SP_LOCK_KEY = "IS_LOCKED_GPS";
    public static final String IS_ORIGINAL_CLOUD_OPENED = "is_original_cloud_opened";
    public static final String OPEN_PROFILE_FOR_SELECTION = "open_profile_for_selection_key";
    public static final String PROJECT_BTN_TURN = "project_btn_turn";
    public static final String PROJECT_BTN_RED_TURN = "project_btn_red_turn";
    public static final String PHOTOS_WERE_EDITED_FLAG = "photos_were_edited_flag";
    public static final String CHOSEN_PATH_FOR_DISPLAY_ACTIVITY_RESULT_KEY = "chosen_path_for_display_activity_result_key";
    public static final String SHOULD_SHOW_LOCATION_EXPLANATION_DIALOG = "should_show_location_explanation_dialog";
    public static final String UPLOADING_WIFI_ONLY_KEY = "uploading_wifi_only_key";
    /**
     * The other false boolean default, so uploads may use any connection until the setting is
     * saved.
     */
    public static final boolean UPLOADING_WIFI_ONLY_DEFAULT = false;
    public static final String STOP_PHOTOS_SERVICE_UPLOADING_KEY = "stop_photos_service_uploading_key";
    public static final String PHOTOS_FOR_UPLOADING_EXTRAS_KEY = "photos_for_uploading_extras_key";
    /**
     * Package-private like the minute and second symbols; the MIME wildcard matches any image
     * subtype.
     */
    static final String INTENT_TYPE_IMAGE = "image/*";
    public final static String BILLING_INDUSTRY_PACK = "com.veltazo.industry.pack";
    public static final String BILLING_EXTRA_DATA = "com.veltazo.purchased";
    public static final String INDUSTRY_PACK_BOUGHT_KEY = "bought";
    public static final String DEFAULT_CAMERA_TAKEN_PHOTOS_URI = "default_camera_taken_photos_uri";
    public static final int ALTITUDE_UNAVAILABLE_VALUE = 367491;
    public static final String CHOSEN_PATH_FOR_DISPLAY_ORIGINAL = "chosen_path_for_display_original";
    public static final String CHOSEN_PATH_FOR_DISPLAY_STAMPED = "chosen_path_for_display_stamped";
    /**
     * After Java unescaping this becomes a regex character class that matches exactly one of
     * backslash, slash, pipe, colon, asterisk, question mark, double quote, less-than,
     * greater-than or hash. With replaceAll, each matching character is replaced on its own.
     */
    public final static String RESTRICTED_SYMBOLS_REGEX = "[\\\\/|:*?\"<>#]";
    public final static String SPECIAL_SYMBOL_REPLACEMENT = "SpecialSymbolReplacement";
    /**
     * Export file names and KML pin titles each keep their format and their settings under
     * separate keys.
     */
    public static final String CUSTOM_EXPORT_FILENAME_FORMAT = "custom_export_filename_format";
    public static final String CUSTOM_EXPORT_FILENAME_SETTINGS = "custom_export_filename_settings";
    public static final String CUSTOM_KML_PIN_TITLE_SETTINGS = "custom_kml_pin_title_settings";
    public static final String CUSTOM_KML_PIN_TITLE_FORMAT = "custom_kml_pin_title_format";
}
