/*
 * Keeps two parallel sets of file-type toggles, one for export and one for mail, plus zip flags, a
 * KMZ photo size code and sort settings, all read from the private "MY_SHARED_PREF" store. The
 * constructor loads every value first and then builds two ordered ExportOption lists from resource
 * string arrays, using the flags loaded at that moment. Each setter updates its field and writes
 * the same key back at once, so a later loadSettings returns what was set. The two option lists
 * are built only in the constructor; loadSettings, reload and the setters never rebuild them.
 * describeExport and describeMail turn the current fields into one summary line each.
 */
package com.veltazo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltazo.R;

import options.ExportOption;
import options.ExportOption.ExportType;
import app.ui.options.SortType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExportSettings {
    /**
     * Same preference file that LocationTracker and LockedLocationStore open, so all three share
     * one key space.
     */
    private SharedPreferences preferences;
    private boolean exportZip;
    private boolean mailZip;

    private boolean exportPhotos;
    private boolean exportPhotoDetails;
    private boolean exportSingleMap;
    private boolean exportMultiMap;
    private boolean exportKml;
    private boolean exportKmz;
    /**
     * Size code 0 to 3 that describeKmzSize maps to a label; any other value produces an empty
     * label.
     */
    private int kmzSize;
    private boolean exportCsv;
    /**
     * Consulted only when mail files are not zipped; with zip on, the mail summary always states
     * filename ascending instead.
     */
    private SortType mailSortType;
    private boolean mailSortDescending;

    private boolean mailPhotos;
    private boolean mailPhotoDetails;
    private boolean mailSingleMap;
    private boolean mailMultiMap;
    private boolean mailKml;
    private boolean mailKmz;
    private boolean mailCsv;
    /**
     * The sort settings used by describeExport when export files are not zipped; the export path
     * has no sort fields of its own.
     */
    private SortType shareSortType;
    private boolean shareSortDescending;

    /**
     * Position i pairs with item i of the main and additional string arrays in the option
     * builders, so this order fixes the order of the options shown.
     */
    private ExportType [] exportTypes = {ExportType.PHOTOS, ExportType.PHOTO_DETAILS, ExportType.SINGLE_MAP, ExportType.MULTI_MAP, ExportType.KML, ExportType.KMZ, ExportType.CSV};
    private ExportType [] mailTypes = {ExportType.PHOTOS, ExportType.PHOTO_DETAILS, ExportType.SINGLE_MAP, ExportType.MULTI_MAP, ExportType.KML, ExportType.KMZ, ExportType.CSV};
    private List<ExportOption> exportOptions;
    private List<ExportOption> mailOptions;

    /**
     * loadSettings must run before the builders, because each ExportOption is given the flag value
     * held at that moment.
     */
    public ExportSettings(Context context) {
        preferences = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
        loadSettings();
        exportOptions = buildExportOptions(context);
        mailOptions = buildMailOptions(context);
    }

    /**
     * Overwrites every field from storage. A missing key falls back to a default: zip, photos and
     * mail photo details are on, the other file types are off, the KMZ size code is 2, and both
     * sort types are DATE, ascending.
     */
    public void loadSettings() {
        exportZip = preferences.getBoolean("export_files_as_zip_sp", true);
        mailZip = preferences.getBoolean("mail_files_as_zip_sp", true);

        exportPhotos = preferences.getBoolean("export_photo_settings_sp", true);
        exportPhotoDetails = preferences.getBoolean("export_photo_details_settings_sp", false);
        preferences.getBoolean("export_map_settings_sp", false);
        exportSingleMap = preferences.getBoolean("export_single_map_settings_sp", false);
        exportMultiMap = preferences.getBoolean("export_multi_map_settings_sp", false);
        exportKml = preferences.getBoolean("export_kml_settings_sp", false);
        exportKmz = preferences.getBoolean("export_kmz_settings_sp", false);
        kmzSize = preferences.getInt("custom_kmz_photo_size", 2);
        exportCsv = preferences.getBoolean("export_csv_settings_sp", false);

        // The stored value is an integer code that fromCode turns back into a SortType; when no
        // code is stored, DATE's own code is the default.
        mailSortType = SortType.Companion.fromCode(preferences.getInt("mail_export_sort_type", SortType.DATE.getCode()));
        mailSortDescending = preferences.getBoolean("is_mail_export_sort_descending", false);
        mailPhotos = preferences.getBoolean("mail_photo_settings_sp", true);
        mailPhotoDetails = preferences.getBoolean("mail_photo_details_settings_sp", true);
        preferences.getBoolean("mail_map_settings", false);
        mailSingleMap = preferences.getBoolean("mail_single_map_settings_sp", false);
        mailMultiMap = preferences.getBoolean("mail_multi_map_settings_sp", false);
        mailKml = preferences.getBoolean("mail_kml_settings_sp", false);
        mailKmz = preferences.getBoolean("mail_kmz_settings_sp", false);
        mailCsv = preferences.getBoolean("mail_csv_settings_sp", false);
        shareSortType = SortType.Companion.fromCode(preferences.getInt("share_export_sort_type", SortType.DATE.getCode()));
        shareSortDescending = preferences.getBoolean("is_share_export_sort_descending", false);
    }

    /**
     * apply() writes in the background, but the caller has already set the field, so getters on
     * this object see the new value at once.
     */
    private void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Builds exactly seven options, one per entry of exportTypes, each holding its title, subtitle
     * and current flag; resource arrays with fewer than seven items make get() throw
     * IndexOutOfBoundsException.
     */
    private List<ExportOption> buildExportOptions(Context context) {
        List<ExportOption> exportOptions = new ArrayList<>();
        List<String> mainList = Arrays.asList(context.getResources().getStringArray(R.array.export_options_main_list));
        List<String> subList = Arrays.asList(context.getResources().getStringArray(R.array.export_options_additional_list));

        exportOptions.add(new ExportOption(exportTypes[0], mainList.get(0), subList.get(0), exportPhotos, context));
        exportOptions.add(new ExportOption(exportTypes[1], mainList.get(1), subList.get(1), exportPhotoDetails, context));
        exportOptions.add(new ExportOption(exportTypes[2], mainList.get(2), subList.get(2), exportSingleMap, context));
        exportOptions.add(new ExportOption(exportTypes[3], mainList.get(3), subList.get(3), exportMultiMap, context));
        exportOptions.add(new ExportOption(exportTypes[4], mainList.get(4), subList.get(4), exportKml, context));
        exportOptions.add(new ExportOption(exportTypes[5], mainList.get(5), subList.get(5), exportKmz, context));
        exportOptions.add(new ExportOption(exportTypes[6], mainList.get(6), subList.get(6), exportCsv, context));

        return exportOptions;
    }

    /**
     * Mirrors buildExportOptions using the mail arrays and the mail flags.
     */
    private List<ExportOption> buildMailOptions(Context context) {
        List<ExportOption> mailOptions = new ArrayList<>();
        List<String> mainList = Arrays.asList(context.getResources().getStringArray(R.array.mail_options_main_list));
        List<String> subList = Arrays.asList(context.getResources().getStringArray(R.array.mail_options_additional_list));

        mailOptions.add(new ExportOption(mailTypes[0], mainList.get(0), subList.get(0), mailPhotos, context));
        mailOptions.add(new ExportOption(mailTypes[1], mainList.get(1), subList.get(1), mailPhotoDetails, context));
        mailOptions.add(new ExportOption(mailTypes[2], mainList.get(2), subList.get(2), mailSingleMap, context));
        mailOptions.add(new ExportOption(mailTypes[3], mainList.get(3), subList.get(3), mailMultiMap, context));
        mailOptions.add(new ExportOption(mailTypes[4], mainList.get(4), subList.get(4), mailKml, context));
        mailOptions.add(new ExportOption(mailTypes[5], mainList.get(5), subList.get(5), mailKmz, context));
        mailOptions.add(new ExportOption(mailTypes[6], mainList.get(6), subList.get(6), mailCsv, context));

        return mailOptions;
    }

    /**
     * Turns the direction flag into the word used in the summaries; false gives "ascending".
     */
    private String describeOrder(Boolean descending) {
        return descending ? "descending" : "ascending";
    }

    public boolean isMailPhotoDetails() {
        return mailPhotoDetails;
    }

    public boolean isMailSingleMap() {
        return mailSingleMap;
    }

    public boolean isShareSortDescending() {
        return shareSortDescending;
    }

    /**
     * Re-reads the fields only; the option lists keep the values they were built with.
     */
    public void reload() {
        loadSettings();
    }

    /**
     * Routes one toggle to the mail or export switch; in both, each case calls the matching
     * setter, so the value is stored and persisted together.
     */
    public void setEnabled(ExportType type, boolean isEnabled, boolean isMail) {
        if (isMail) {
            applyMailSetting(type, isEnabled);
        } else {
            applyExportSetting(type, isEnabled);
        }
    }

    /**
     * Each of the seven types in exportTypes has a case here; any other constant leaves every
     * field unchanged.
     */
    private void applyExportSetting(ExportType type, boolean isEnabled) {
        switch (type) {
            case PHOTOS:
                setExportPhotos(isEnabled);
                break;
            case PHOTO_DETAILS:
                setExportPhotoDetails(isEnabled);
                break;
            case SINGLE_MAP:
                setExportSingleMap(isEnabled);
                break;
            case MULTI_MAP:
                setExportMultiMap(isEnabled);
                break;
            case KML:
                setExportKml(isEnabled);
                break;
            case KMZ:
                setExportKmz(isEnabled);
                break;
            case CSV:
                setExportCsv(isEnabled);
                break;
        }
    }

    private void applyMailSetting(ExportType type, boolean isEnabled) {
        switch (type) {
            case PHOTOS:
                setMailPhotos(isEnabled);
                break;
            case PHOTO_DETAILS:
                setMailPhotoDetails(isEnabled);
                break;
            case SINGLE_MAP:
                setMailSingleMap(isEnabled);
                break;
            case MULTI_MAP:
                setMailMultiMap(isEnabled);
                break;
            case KML:
                setMailKml(isEnabled);
                break;
            case KMZ:
                setMailKmz(isEnabled);
                break;
            case CSV:
                setMailCsv(isEnabled);
                break;
        }
    }

    /**
     * Each setter uses the same key that loadSettings reads for that field, which keeps memory and
     * storage in step.
     */
    public void setExportCsv(boolean enabled) {
        exportCsv = enabled;
        saveBoolean("export_csv_settings_sp", enabled);
    }

    public void setExportKml(boolean enabled) {
        exportKml = enabled;
        saveBoolean("export_kml_settings_sp", enabled);
    }

    public void setExportKmz(boolean enabled) {
        exportKmz = enabled;
        saveBoolean("export_kmz_settings_sp", enabled);
    }

    public void setExportMultiMap(boolean enabled) {
        exportMultiMap = enabled;
        saveBoolean("export_multi_map_settings_sp", enabled);
    }

    public void setExportPhotos(boolean enabled) {
        exportPhotos = enabled;
        saveBoolean("export_photo_settings_sp", enabled);
    }

    public void setExportPhotoDetails(boolean enabled) {
        exportPhotoDetails = enabled;
        saveBoolean("export_photo_details_settings_sp", enabled);
    }

    public void setExportSingleMap(boolean enabled) {
        exportSingleMap = enabled;
        saveBoolean("export_single_map_settings_sp", enabled);
    }

    public void setMailCsv(boolean enabled) {
        mailCsv = enabled;
        saveBoolean("mail_csv_settings_sp", enabled);
    }

    public void setMailKml(boolean enabled) {
        mailKml = enabled;
        saveBoolean("mail_kml_settings_sp", enabled);
    }

    public void setMailKmz(boolean enabled) {
        mailKmz = enabled;
        saveBoolean("mail_kmz_settings_sp", enabled);
    }

    public void setMailMultiMap(boolean enabled) {
        mailMultiMap = enabled;
        saveBoolean("mail_multi_map_settings_sp", enabled);
    }

    public void setMailPhotos(boolean enabled) {
        mailPhotos = enabled;
        saveBoolean("mail_photo_settings_sp", enabled);
    }

    public void setMailPhotoDetails(boolean enabled) {
        mailPhotoDetails = enabled;
        saveBoolean("mail_photo_details_settings_sp", enabled);
    }

    public void setMailSingleMap(boolean enabled) {
        mailSingleMap = enabled;
        saveBoolean("mail_single_map_settings_sp", enabled);
    }

    /**
     * Returns this object's own list rather than a copy, so a caller's changes to it show up for
     * every other caller.
     */
    public List<ExportOption> getExportOptions() {
        return exportOptions;
    }

    /**
     * Builds a comma-separated list of the enabled types, then a sort clause, then " (zip)" when
     * zipping. Example: photos and KML on, zip on gives "<photos label>, KML; Sorted by <filename
     * label in lower case> ascending (zip)". exportZip is read as it stands; unlike isExportZip,
     * this method does not reload first.
     */
    public String describeExport(Context context) {
        StringBuilder descriptions = new StringBuilder();

        if (exportPhotos != false) {
            String name = context.getString(R.string.photos_string);
            descriptions.append(name);
        }

        if (exportPhotoDetails != false) {
            String name = "Photo details (HTML)";
            // Adds the ", " separator only when something has already been written, so the first
            // name never has a leading comma.
            descriptions.append(descriptions.toString().isEmpty() ? name : ", " + name);
        }

        // A single map takes precedence: the multi-map name appears only when the single-map flag
        // is off, even if both are on.
        if (exportSingleMap != false) {
            String name = context.getString(R.string.single_map_string);
            descriptions.append(descriptions.toString().isEmpty() ? name : ", " + name);
        } else {
            if (exportMultiMap != false) {
                String name = context.getString(R.string.multi_map_string);
                descriptions.append(descriptions.toString().isEmpty() ? name : ", " + name);
            }

        }

        if (exportKml != false) {
            String name = "KML";
            descriptions.append(descriptions.toString().isEmpty() ? name : ", " + name);
        }

        if (exportKmz != false) {
            String name = "KMZ";
            descriptions.append(descriptions.toString().isEmpty() ? name : ", " + name);
            // Joins KMZ to its size label with a dash; with code 2 this reads "KMZ-<original
            // label> <images label>".
            descriptions.append("-");
            descriptions.append(describeKmzSize(context));
        }


        if (exportCsv != false) {
            String name = "CSV";
            descriptions.append(descriptions.toString().isEmpty() ? name : ", " + name);

        }

        // With zip on, the clause always says filename ascending and shareSortType is ignored;
        // otherwise it uses the share sort type and direction.
        if (exportZip != false) {
            descriptions.append("; Sorted by ");
            String thisSortType = SortType.FILENAME.getLabel().toLowerCase();
            descriptions.append(thisSortType);
            descriptions.append(" ");
            descriptions.append(describeOrder(false));
        } else {
            descriptions.append("; Sorted by ");
            String thisSortType = shareSortType.getLabel().toLowerCase();
            descriptions.append(thisSortType);
            descriptions.append(" ");
            descriptions.append(describeOrder(shareSortDescending));
        }

        if (exportZip != false) {
            descriptions.append(" (zip)");
        }

        return descriptions.toString();
    }

    /**
     * Code 0 gives 360p, 1 gives 480p, 2 gives original and 3 gives 720p, each followed by the
     * images word; any other code returns "", leaving a bare dash after KMZ.
     */
    public String describeKmzSize(Context context) {
        StringBuilder descriptions = new StringBuilder();
        switch (kmzSize) {
            case 0:
                descriptions.append(context.getString(R.string.string_360p));
                descriptions.append(" ");
                descriptions.append(context.getString(R.string.images_lowercase));
                break;

            case 1:
                descriptions.append(context.getString(R.string.string_480p));
                descriptions.append(" ");
                descriptions.append(context.getString(R.string.images_lowercase));
                break;

            case 2:
                descriptions.append(context.getString(R.string.original));
                descriptions.append(" ");
                descriptions.append(context.getString(R.string.images_lowercase));
                break;

            case 3:
                descriptions.append(context.getString(R.string.string_720p));
                descriptions.append(" ");
                descriptions.append(context.getString(R.string.images_lowercase));
                break;
        }

        return descriptions.toString();
    }

    public List<ExportOption> getMailOptions() {
        return mailOptions;
    }

    /**
     * Same layout and rules as describeExport, built from the mail flags and mailZip; the
     * photo-details name comes from resources here, not from a literal.
     */
    public String describeMail(Context context) {
        StringBuilder descriptions = new StringBuilder();

        if (mailPhotos != false) {
            String name = context.getString(R.string.photos_string);
            descriptions.append(name);
        }

        if (mailPhotoDetails != false) {
            String name = context.getString(R.string.photo_details);
            descriptions.append(descriptions.toString().isEmpty() ? name : ", " + name);
        }

        // As in the export summary, multi map is named only when single map is off.
        if (mailSingleMap != false) {
            String name = context.getString(R.string.single_map_string);
            descriptions.append(descriptions.toString().isEmpty() ? name : ", " + name);
        } else {
            if (mailMultiMap != false) {
                String name = context.getString(R.string.multi_map_string);
                descriptions.append(descriptions.toString().isEmpty() ? name : ", " + name);
            }

        }

        if (mailKml != false) {
            String name = "KML";
            descriptions.append(descriptions.toString().isEmpty() ? name : ", " + name);
        }

        if (mailKmz != false) {
            String name = "KMZ";
            descriptions.append(descriptions.toString().isEmpty() ? name : ", " + name);
            descriptions.append("-");
            descriptions.append(describeKmzSize(context));
        }


        if (mailCsv != false) {
            String name = "CSV";
            descriptions.append(descriptions.toString().isEmpty() ? name : ", " + name);

        }

        // With zip on, the mail clause is fixed to filename ascending; otherwise it uses
        // mailSortType and mailSortDescending.
        if (mailZip != false) {
            descriptions.append("; Sorted by ");
            String thisSortType = SortType.FILENAME.getLabel().toLowerCase();
            descriptions.append(thisSortType);
            descriptions.append(" ");
            descriptions.append(describeOrder(false));
        } else {
            descriptions.append("; Sorted by ");
            String thisSortType = mailSortType.getLabel().toLowerCase();
            descriptions.append(thisSortType);
            descriptions.append(" ");
            descriptions.append(describeOrder(mailSortDescending));
        }

        if (mailZip != false) {
            descriptions.append(" (zip)");
        }

        return descriptions.toString();
    }

    public SortType getMailSortType() {
        return mailSortType;
    }

    public SortType getShareSortType() {
        return shareSortType;
    }

    /**
     * Exposes the store itself; values written through it reach these fields only after
     * loadSettings or reload.
     */
    public SharedPreferences getPreferences() {
        return preferences;
    }

    public boolean isMailSortDescending() {
        return mailSortDescending;
    }

    /**
     * Reloads every field before answering, so a zip flag written elsewhere into the store is
     * picked up.
     */
    public boolean isExportZip() {
        loadSettings();
        return exportZip;
    }

    /**
     * Also reloads all fields first, like isExportZip.
     */
    public boolean isMailZip() {
        loadSettings();
        return mailZip;
    }

    public boolean isExportCsv() {
        return exportCsv;
    }

    public boolean isExportKml() {
        return exportKml;
    }

    public boolean isExportKmz() {
        return exportKmz;
    }

    public boolean isExportMultiMap() {
        return exportMultiMap;
    }

    public boolean isExportPhotos() {
        return exportPhotos;
    }

    public boolean isExportPhotoDetails() {
        return exportPhotoDetails;
    }

    public boolean isExportSingleMap() {
        return exportSingleMap;
    }

    public boolean isMailCsv() {
        return mailCsv;
    }

    public boolean isMailKml() {
        return mailKml;
    }

    public boolean isMailKmz() {
        return mailKmz;
    }

    public boolean isMailMultiMap() {
        return mailMultiMap;
    }

    public boolean isMailPhotos() {
        return mailPhotos;
    }

}
