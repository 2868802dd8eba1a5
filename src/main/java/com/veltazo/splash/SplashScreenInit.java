/*
 * Runs startup migrations on SharedPreferences before the splash flow continues. runStartupTasks
 * drives a fixed sequence. It first clears camera and coordinate settings when their stored
 * version is older. It then records the installed version code, which can flag the What's New
 * screen. After that it stores a device feature flag and the locale language, and rebuilds the
 * export filename and KML pin title property lists. It notifies the callback last. The camera and
 * coordinate steps share the stored-version key, so the first one to bump it changes what the
 * second sees.
 */
package com.veltazo.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltazo.R;
import com.veltazo.model.ExportFilenameProperty;
import com.veltazo.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class SplashScreenInit {
    /**
     * Set once by the constructor and shared by every step. appVersionKey holds the last seen
     * package version code. storedVersionKey holds the settings version that is compared against
     * currentVersion.
     */
    private SharedPreferences preferences;
    private Context context;
    private String appVersionKey;
    private int currentVersion;
    private String storedVersionKey;
    private InitCallback callback;

    /**
     * Package-private, so only code in the splash package can build one; nothing runs until
     * runStartupTasks is called.
     */
    SplashScreenInit(SharedPreferences preferences,
                     Context context,
                     String appVersionKey,
                     int currentVersion,
                     String storedVersionKey,
                     InitCallback callback) {

        this.preferences = preferences;
        this.context = context;
        this.appVersionKey = appVersionKey;
        this.currentVersion = currentVersion;
        this.storedVersionKey = storedVersionKey;
        this.callback = callback;
    }

    //Clear any stored coordinate format
    private void clearCoordinateFormats(int currentVersion) {
        // A missing key reads as 0, so a fresh install counts as older than any positive version.
        // clearCameraSettings runs first and usually writes currentVersion here, and apply updates
        // the in-memory value at once. So this branch fires only when that step was skipped, for
        // example stored 10 and current 12.
        int storedVersion = preferences.getInt(storedVersionKey, 0);
        if (storedVersion < currentVersion) {
            preferences.edit().remove("coordinate_formates").apply();
            preferences.edit().remove("coordinate_formates_index").apply();
            preferences.edit().putInt(storedVersionKey, this.currentVersion).apply();
        }
    }


    //Clear any stored camera settings
    private void clearCameraSettings(int currentVersion) {

        int storedVersion = preferences.getInt(storedVersionKey, 0);

        // Stored version 10 is exempt from this reset. Example: stored 5 and current 12 clears
        // saved picture sizes and camera position, then stores 12; stored 10 keeps them.
        if (storedVersion < currentVersion && storedVersion != 10) {
            preferences.edit().remove("camera_position_mode").apply();

            preferences.edit().remove("pictureSizeWidth").apply();
            preferences.edit().remove("pictureSizeHeight").apply();

            preferences.edit().remove("pictureSizeWidthBackCamera").apply();
            preferences.edit().remove("pictureSizeHeightBackCamera").apply();
            preferences.edit().remove("cameraPictureSizesListBackCamera").apply();
            preferences.edit().remove("pictureSizeWidthFrontCamera").apply();
            preferences.edit().remove("pictureSizeHeightFrontCamera").apply();
            preferences.edit().remove("cameraPictureSizesListFrontCamera").apply();

            preferences.edit().remove("isCameraPicSizeNeedsUpdate").apply();
            preferences.edit().putInt(storedVersionKey, this.currentVersion).apply();
        }

        // Uses the value read before the bump above, so it still fires on the upgrade launch; it
        // only acts on an upgrade to version 12, including one from 10.
        if (storedVersion < currentVersion && currentVersion == 12) {
            preferences.edit().remove("camera_back_picture_size_key").apply();
            preferences.edit().remove("camera_front_picture_size_key").apply();
        }

    }

    //Set initial state of new and existing export filename settings
    private void migrateExportFilenameSettings() {
        // An absent or empty value means no list was saved yet, so defaults are built; otherwise
        // the saved JSON is parsed and each entry is relabelled.
        String appSettings = preferences.getString("custom_export_filename_settings", "");
        ArrayList<ExportFilenameProperty> exportProperties = new ArrayList<>();

        //Create custom filename properties
        if (TextUtils.isEmpty(appSettings)) {
            // Eight defaults in display order: project name, date and time start active, the rest
            // inactive, and only the final user-defined entry is editable.
            exportProperties.add(new ExportFilenameProperty(context.getString(R.string.project_name_export_property), true, "ExportOptionsProjectName", false));
            exportProperties.add(new ExportFilenameProperty(context.getString(R.string.date_export_property), true, "ExportOptionsDate", false));
            exportProperties.add(new ExportFilenameProperty(context.getString(R.string.time_export_property), true, "ExportOptionsTime", false));
            exportProperties.add(new ExportFilenameProperty(context.getString(R.string.description_export_property), false, "ExportOptionsDescription", false));
            exportProperties.add(new ExportFilenameProperty(context.getString(R.string.watermark_export_property), false, "ExportOptionsWatermark", false));
            exportProperties.add(new ExportFilenameProperty(context.getString(R.string.address_export_property), false, "ExportOptionsStreetAddress", false));
            exportProperties.add(new ExportFilenameProperty(context.getString(R.string.number), false, "ExportOptionsNumber", false));
            //User-defined property, the only editable one
            exportProperties.add(new ExportFilenameProperty("", false, "ExportOptionsUserDefined", true));
        }
        else {
            // The same key is written again at the end of the method, so removing it here leaves
            // no gap once the method completes.
            preferences.edit().remove("custom_export_filename_settings").apply();

            Type listType = new TypeToken<ArrayList<ExportFilenameProperty>>(){}.getType();
            exportProperties = new Gson().fromJson(appSettings, listType);
            ArrayList<ExportFilenameProperty> exportPropertiesUpdated = new ArrayList<>();
            if (exportProperties.size() > 0) {
                for (int i = 0; i < exportProperties.size(); i++) {
                    // Only the label is recomputed, by Utils.getExportPropertyLabel from the
                    // stored property and the context; active state, preference key and
                    // editability are copied unchanged.
                    String stringValue = Utils.getExportPropertyLabel(exportProperties.get(i), context);
                    exportPropertiesUpdated.add(new ExportFilenameProperty(stringValue, exportProperties.get(i).isActive(), exportProperties.get(i).getPreferencesText(), exportProperties.get(i).isEditable()));
                }
            }
            // The list is emptied and refilled in place, so the list written below holds the
            // relabelled entries in their stored order.
            exportProperties.clear();
            exportProperties.addAll(exportPropertiesUpdated);
        }

        // Saves both the JSON list and the format that Utils.saveExportFilename derives from it,
        // so the two match after every startup.
        preferences.edit().putString("custom_export_filename_settings", new Gson().toJson(exportProperties)).apply();
        Utils.saveExportFilename(exportProperties, "custom_export_filename_format", preferences);
    }

    //Set initial state of new KML pin title settings
    private void migrateKmlPinTitleSettings() {
        String appSettings = preferences.getString("custom_kml_pin_title_settings", "");
        ArrayList<ExportFilenameProperty> exportProperties = new ArrayList<>();

        //Create custom filename properties if they aren't already in app state
        if (TextUtils.isEmpty(appSettings)) {
            exportProperties.add(new ExportFilenameProperty(context.getString(R.string.project_name_export_property), true, "pin_title_name", false));
            exportProperties.add(new ExportFilenameProperty(context.getString(R.string.description_export_property), true, "pin_title_description", false));
            exportProperties.add(new ExportFilenameProperty(context.getString(R.string.watermark_export_property), true, "pin_title_watermark", false));
            exportProperties.add(new ExportFilenameProperty(context.getString(R.string.number_export_property), true, "pin_title_number", false));
        }
        else {
            preferences.edit().remove("custom_kml_pin_title_settings").apply();

            Type listType = new TypeToken<ArrayList<ExportFilenameProperty>>(){}.getType();
            exportProperties = new Gson().fromJson(appSettings, listType);

            ArrayList<ExportFilenameProperty> exportPropertiesUpdated = new ArrayList<>();

            //Add 'number' when the stored list has three or fewer properties
            if (exportProperties.size() <= 3) {
                exportProperties.add(new ExportFilenameProperty(context.getString(R.string.number_export_property), true, "pin_title_number", false));
            }
            if (exportProperties.size() > 0) {
                for (int i = 0; i < exportProperties.size(); i++) {
                    String stringValue = Utils.getExportPropertyLabel(exportProperties.get(i), context);
                    exportPropertiesUpdated.add(new ExportFilenameProperty(stringValue, exportProperties.get(i).isActive(), exportProperties.get(i).getPreferencesText(), exportProperties.get(i).isEditable()));
                }
            }
            exportProperties.clear();
            exportProperties.addAll(exportPropertiesUpdated);
        }

        preferences.edit().putString("custom_kml_pin_title_settings", new Gson().toJson(exportProperties)).apply();
        Utils.saveExportFilename(exportProperties, "custom_kml_pin_title_format", preferences);
    }

    //Record the installed version code and flag the What's New screen after an upgrade
    private void recordAppVersion() {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A stored 0 means no version was recorded yet, which marks a first install.
        int previousVersionCode = preferences.getInt(appVersionKey, 0);

        // Example: stored 40 and installed 41 sets the What's New flag and stores 41; stored 0
        // stores the code without the flag; an equal or lower installed code changes nothing.
        if (pInfo.versionCode > previousVersionCode) {

            //Don't show a 'what's new' dialog during an initial install, only when an update has occurred
            if (previousVersionCode != 0) {
                preferences.edit().putBoolean("should_show_whats_new_244", true).apply();
            }

            preferences.edit().putInt(appVersionKey, pInfo.versionCode).apply();
        }
    }

    public void runStartupTasks() {

        clearCameraSettings(currentVersion);
        clearCoordinateFormats(currentVersion);
        recordAppVersion();

        PackageManager packageManager = context.getPackageManager();
        boolean accelerometerSensorExists = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        // Rewritten on every launch, so the stored value always reflects the feature check on the
        // current device.
        preferences.edit().putBoolean("FEATURE_SENSOR_ACCELEROMETER", accelerometerSensorExists).apply();

        //Store the app locale
        Locale appLocale = context.getResources().getConfiguration().locale;
        // Only the language part is saved, for example en rather than a full language and country
        // tag.
        preferences.edit().putString("application_locale", appLocale.getLanguage()).apply();

        // Neither migration checks a version, so both property lists are rebuilt on every launch,
        // not only after an upgrade.
        migrateExportFilenameSettings();
        migrateKmlPinTitleSettings();
        // Called last and synchronously; the apply calls above have already updated the in-memory
        // preferences, though their disk writes may still be pending.
        callback.onInitComplete();
    }
}
