/*
 * Brings stored preferences up to the current settings layout, then hands control back through the
 * listener. runMigrations is the only public entry. It clears outdated camera and
 * coordinate-format keys by comparing the int under versionTagKey with the target version. It then
 * records the installed version code, stores a sensor flag and the UI language, and rebuilds the
 * export filename and pin title property lists. All steps share one SharedPreferences instance,
 * and apply updates it in memory at once, so later steps read what earlier ones wrote.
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

import java.util.ArrayList;
import java.util.Locale;

import migration.SettingsMigrationListener;

public class SettingsMigrator {
    private SharedPreferences prefs;
    /**
     * Key holding the last recorded package version code, compared with the installed one in
     * updateStoredVersionCode.
     */
    private String versionCodeKey;
    private int currentVersion;
    /**
     * Key holding the settings schema version. The camera and coordinate steps read it and write
     * currentVersion after clearing keys.
     */
    private String versionTagKey;
    private Context context;
    private SettingsMigrationListener listener;

    /**
     * Package-private, so only code in this package constructs it. Nothing is read or written
     * until runMigrations.
     */
    SettingsMigrator(SharedPreferences prefs, Context context, String versionCodeKey, int currentVersion, String versionTagKey, SettingsMigrationListener listener) {
        this.prefs = prefs;
        this.context = context;
        this.versionCodeKey = versionCodeKey;
        this.currentVersion = currentVersion;
        this.versionTagKey = versionTagKey;
        this.listener = listener;
    }

    /**
     * Both steps get currentVersion as their target, and the camera step runs first and usually
     * stamps that version already. So from runMigrations this only fires for a stored version of
     * exactly 10: stored 10 with target 12 skips the camera stamp, leaves 10 in place, and this
     * step clears the keys and writes 12.
     */
    private void coordinateFormatsMigrationIfNeeded(int targetVersion) {
        SharedPreferences prefs = this.prefs;
        // A missing key reads as 0, so a fresh install counts as older than any positive target.
        int storedPrefsVersion = prefs.getInt(versionTagKey, 0);

        if (storedPrefsVersion < targetVersion) {
            prefs.edit().remove("coordinate_formates").apply();
            prefs.edit().remove("coordinate_formates_index").apply();

            prefs.edit().putInt(versionTagKey, currentVersion).apply();
        }

    }

    /**
     * Stored version is read once into a local, so the second check below still sees the old
     * number after this block has stamped currentVersion. Example: stored 5, target 12 clears
     * these keys, writes 12, and still runs the second block.
     */
    private void migrateCameraSettings(int targetVersion) {
        SharedPreferences prefs = this.prefs;
        int storedPrefsVersion = prefs.getInt(versionTagKey, 0);

        if (storedPrefsVersion < targetVersion && storedPrefsVersion != 10) {
            prefs.edit().remove("camera_position_mode").apply();
            prefs.edit().remove("pictureSizeWidth").apply();
            prefs.edit().remove("pictureSizeHeight").apply();
            prefs.edit().remove("pictureSizeWidthBackCamera").apply();
            prefs.edit().remove("pictureSizeHeightBackCamera").apply();
            prefs.edit().remove("cameraPictureSizesListBackCamera").apply();
            prefs.edit().remove("pictureSizeWidthFrontCamera").apply();
            prefs.edit().remove("pictureSizeHeightFrontCamera").apply();
            prefs.edit().remove("cameraPictureSizesListFrontCamera").apply();
            prefs.edit().remove("isCameraPicSizeNeedsUpdate").apply();

            prefs.edit().putInt(versionTagKey, currentVersion).apply();
        }
        // Independent of the block above: the two picture-size keys are cleared for any older
        // stored version, 10 included, but only when the target is 12.
        if (storedPrefsVersion < targetVersion && targetVersion == 12) {
            prefs.edit().remove("camera_back_picture_size_key")
                    .apply();
            prefs.edit().remove("camera_front_picture_size_key").apply();
        }

    }

    /**
     * With nothing saved, writes the default filename properties. Otherwise each saved entry gets
     * its label recomputed by Utils.getExportPropertyLabel, keeping its active, key and editable
     * values. The list is stored as JSON and also saved as the derived format.
     */
    private void migrateExportFilenameSettings() {
        String filenamePropertyString = prefs.getString("custom_export_filename_settings", "");
        ArrayList<ExportFilenameProperty> exportSettingsList = new ArrayList<>();
        // Empty or absent JSON means nothing saved yet. Eight defaults are seeded with the first
        // three active; the last is an unlabeled user-defined entry and is the only editable one.
        if(TextUtils.isEmpty(filenamePropertyString)) {
            exportSettingsList.add(new ExportFilenameProperty(context.getString(R.string.project_name_export_property), true, "ExportOptionsProjectName", false));
            exportSettingsList.add(new ExportFilenameProperty(context.getString(R.string.date_export_property), true, "ExportOptionsDate", false));
            exportSettingsList.add(new ExportFilenameProperty(context.getString(R.string.time_export_property), true, "ExportOptionsTime", false));
            exportSettingsList.add(new ExportFilenameProperty(context.getString(R.string.description_export_property), false, "ExportOptionsDescription", false));
            exportSettingsList.add(new ExportFilenameProperty(context.getString(R.string.watermark_export_property), false, "ExportOptionsWatermark", false));
            exportSettingsList.add(new ExportFilenameProperty(context.getString(R.string.address_export_property), false, "ExportOptionsStreetAddress", false));
            exportSettingsList.add(new ExportFilenameProperty(context.getString(R.string.number), false, "ExportOptionsNumber", false));
            exportSettingsList.add(new ExportFilenameProperty("", false, "ExportOptionsUserDefined", true));
        } else {
            // The key is removed before parsing but written again by the put at the end, so the
            // stored list is always replaced, not deleted.
            prefs.edit().remove("custom_export_filename_settings").apply();
            TypeToken<ArrayList<ExportFilenameProperty>> propertyType = new TypeToken<ArrayList<ExportFilenameProperty>>() {};
            // The TypeToken carries the generic element type, so Gson returns
            // ExportFilenameProperty objects rather than maps.
            exportSettingsList = new Gson().fromJson(filenamePropertyString, propertyType.getType());

            ArrayList<ExportFilenameProperty> updatedExportSettingsList = new ArrayList<>();
            // An empty saved array leaves the updated list empty, so an empty list is written back
            // rather than the defaults.
            if(exportSettingsList.size() > 0) {
                for(ExportFilenameProperty property : exportSettingsList) {
                    String label = Utils.getExportPropertyLabel(property, context);
                    updatedExportSettingsList.add(new ExportFilenameProperty(label, property.isActive(), property.getPreferencesText(), property.isEditable()));
                }
            }
            // Replaces the parsed entries with the relabeled ones in the same list, so the shared
            // save code below handles both branches.
            exportSettingsList.clear();
            exportSettingsList.addAll(updatedExportSettingsList);
        }
        // Both branches end here. The defaults are therefore persisted on the first run, and every
        // later launch takes the relabel path.
        prefs.edit().putString("custom_export_filename_settings", new Gson().toJson(exportSettingsList)).apply();
        Utils.saveExportFilename(exportSettingsList, "custom_export_filename_format", prefs);
    }

    /**
     * Uses the same seed-or-relabel flow as the export filename settings, but for the pin title
     * properties. Its four defaults are all active and none editable, and the format is saved
     * under custom_kml_pin_title_format.
     */
    private void migratePinTitleSettings() {
        String titleProperty = prefs.getString("custom_kml_pin_title_settings", "");
        ArrayList<ExportFilenameProperty> exportSettingsList = new ArrayList<>();
        if(TextUtils.isEmpty(titleProperty)) {
            exportSettingsList.add(new ExportFilenameProperty(context.getString(R.string.project_name_export_property), true, "pin_title_name", false));
            exportSettingsList.add(new ExportFilenameProperty(context.getString(R.string.description_export_property), true, "pin_title_description", false));
            exportSettingsList.add(new ExportFilenameProperty(context.getString(R.string.watermark_export_property), true, "pin_title_watermark", false));
            exportSettingsList.add(new ExportFilenameProperty(context.getString(R.string.number_export_property), true, "pin_title_number", false));
        } else {
            prefs.edit().remove("custom_kml_pin_title_settings").apply();
            TypeToken<ArrayList<ExportFilenameProperty>> propertyType = new TypeToken<ArrayList<ExportFilenameProperty>>() {};
            exportSettingsList = new Gson().fromJson(titleProperty, propertyType.getType());

            // saved settings with three or fewer entries get the number property added
            if(exportSettingsList.size() <= 3) {
                // An empty saved array also passes this check and ends up holding only the number
                // entry. Unlike the export filename step, this list is therefore never written
                // back empty.
                exportSettingsList.add(new ExportFilenameProperty(context.getString(R.string.number_export_property), true, "pin_title_number", false));
            }

            ArrayList<ExportFilenameProperty> updatedExportSettingsList = new ArrayList<>();
            if(exportSettingsList.size() > 0) {
                for(ExportFilenameProperty property : exportSettingsList) {
                    String label = Utils.getExportPropertyLabel(property, context);
                    updatedExportSettingsList.add(new ExportFilenameProperty(label, property.isActive(), property.getPreferencesText(), property.isEditable()));
                }
            }
            exportSettingsList.clear();
            exportSettingsList.addAll(updatedExportSettingsList);
        }
        prefs.edit().putString("custom_kml_pin_title_settings", new Gson().toJson(exportSettingsList)).apply();
        Utils.saveExportFilename(exportSettingsList, "custom_kml_pin_title_format", prefs);
    }

    /**
     * Raises the stored version code only when the installed package is newer; an equal or higher
     * stored value is left alone. Example: stored 40 and installed 41 sets the what's-new flag and
     * stores 41, while stored 0 (fresh install) stores 41 without the flag.
     */
    private void updateStoredVersionCode() {
        SharedPreferences prefs = this.prefs;
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        if (prefs.getInt(versionCodeKey, 0) < pInfo.versionCode) {
            // After an update (not a first install) the camera screen opens WhatsNewActivity once,
            // as SplashScreenInit.recordAppVersion flags it.
            if (prefs.getInt(versionCodeKey, 0) != 0) {
                prefs.edit().putBoolean("should_show_whats_new_244", true).apply();
            }
            prefs.edit()
                    .putInt(versionCodeKey, pInfo.versionCode)
                    .apply();
        }
    }

    /**
     * The order matters: the camera step's version stamp decides whether the coordinate step runs,
     * and the listener is called only after every write has been queued.
     */
    public void runMigrations() {
        migrateCameraSettings(currentVersion);
        coordinateFormatsMigrationIfNeeded(currentVersion);
        updateStoredVersionCode();
        // Stores whether PackageManager reports FEATURE_SENSOR_COMPASS under the
        // FEATURE_SENSOR_ACCELEROMETER key, rewriting it on every run.
        boolean isSensorAccelerometer = context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        prefs.edit()
                .putBoolean(
                        "FEATURE_SENSOR_ACCELEROMETER",
                        isSensorAccelerometer)
                .apply();

        // Only the language part of the configured locale is kept, e.g. "de" for a German
        // (Germany) locale.
        Locale locale = context.getResources().getConfiguration().locale;
        prefs.edit().putString("application_locale", locale.getLanguage()).apply();
        migrateExportFilenameSettings();
        migratePinTitleSettings();

        listener.proceedAfterConsent();

    }
}
