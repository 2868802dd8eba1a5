/*
 * Runs SettingsMigrator on the app's shared preferences, with "spVersion" as the stored version
 * and 12 as the target, and checks which keys each starting version keeps, drops or rewrites. Each
 * test stores a starting state, calls migrate, then reads the preferences back. The callback's
 * record in calls shows that the migrator proceeds exactly once and that it does so after its
 * writes.
 */
package com.veltazo.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltazo.model.ExportFilenameProperty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsMigratorTest {

    /**
     * Set before each test, because the Robolectric application is new for every test.
     */
    private Context context;
    private SharedPreferences prefs;
    /**
     * Gets one "proceed" and one pin-title format per callback run. The exact list in a test
     * proves a single run.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
    }

    /**
     * The format is read inside the callback, so the recorded value is what the migrator had
     * already stored when it called back.
     */
    private void migrate() {
        // the listener records what it finds, to show it runs after every write
        new SettingsMigrator(prefs, context, "app_version_code", 12, "spVersion", () -> {
            calls.add("proceed");
            calls.add(prefs.getString("custom_kml_pin_title_format", null));
        }).runMigrations();
    }

    /**
     * Decodes the JSON list that the migrator stores under the key.
     */
    private static List<ExportFilenameProperty> read(SharedPreferences prefs, String key) {
        return new Gson().fromJson(prefs.getString(key, ""),
                new TypeToken<ArrayList<ExportFilenameProperty>>() {}.getType());
    }

    @Test
    public void oldVersionLosesCoordinateAndCameraSizeSettings() {
        prefs.edit().putInt("spVersion", 11)
                .putInt("coordinate_formates_index", 9)
                .putString("coordinate_formates", "UTM")
                .putInt("pictureSizeWidth", 4000)
                .putString("camera_back_picture_size_key", "4000x3000")
                .apply();

        // With the stored version at 11, the camera-size keys are removed and the version becomes
        // 12.
        migrate();

        assertFalse(prefs.contains("pictureSizeWidth"));
        assertFalse(prefs.contains("camera_back_picture_size_key"));
        assertEquals(12, prefs.getInt("spVersion", 0));
        // the camera step already raised the version, so the coordinate keys of an 11 stay
        assertTrue(prefs.contains("coordinate_formates_index"));
        // A single callback run, which saw the default pin-title format that the migration had
        // already written.
        assertEquals(Arrays.asList("proceed", "Project name-Description-Notes-Number"), calls);
    }

    @Test
    public void version10KeepsCameraSizesButLosesCoordinateFormat() {
        // The picture width stays here but goes for an 11, while the back-camera size key goes in
        // both cases.
        prefs.edit().putInt("spVersion", 10)
                .putInt("coordinate_formates_index", 9)
                .putInt("pictureSizeWidth", 4000)
                .putString("camera_back_picture_size_key", "4000x3000")
                .apply();

        migrate();

        assertTrue(prefs.contains("pictureSizeWidth"));
        assertFalse(prefs.contains("camera_back_picture_size_key"));
        assertFalse(prefs.contains("coordinate_formates_index"));
        assertEquals(12, prefs.getInt("spVersion", 0));
    }

    /**
     * Even with the stored version already at 12, the run rewrites the saved labels.
     */
    @Test
    public void savedFilenameAndPinTitlesGetFreshLabelsAndTheNumberEntry() {
        // The fourth flag marks an entry whose label the user typed. The other entries carry
        // labels that the migration replaces.
        List<ExportFilenameProperty> filename = Arrays.asList(
                new ExportFilenameProperty("Datum", true, "ExportOptionsDate", false),
                new ExportFilenameProperty("my site", true, "ExportOptionsUserDefined", true),
                new ExportFilenameProperty("Zeit", false, "ExportOptionsTime", false));
        List<ExportFilenameProperty> titles = Arrays.asList(
                new ExportFilenameProperty("Projekt", false, "pin_title_name", false),
                new ExportFilenameProperty("Notiz", true, "pin_title_watermark", false));
        prefs.edit().putInt("spVersion", 12)
                .putString("custom_export_filename_settings", new Gson().toJson(filename))
                .putString("custom_kml_pin_title_settings", new Gson().toJson(titles))
                .apply();

        migrate();

        List<ExportFilenameProperty> newFilename = read(prefs, "custom_export_filename_settings");
        // The date entry gets its fresh label in place of the stored one.
        assertEquals("Date", newFilename.get(0).getDisplayedText());
        // The user-defined label is kept as typed.
        assertEquals("my site", newFilename.get(1).getDisplayedText());
        // The time entry keeps its inactive state.
        assertFalse(newFilename.get(2).isActive());
        // The format joins the active labels with '-': "Date" and "my site" give "Date-my site",
        // and the inactive time entry is left out.
        assertEquals("Date-my site", prefs.getString("custom_export_filename_format", null));

        List<ExportFilenameProperty> newTitles = read(prefs, "custom_kml_pin_title_settings");
        // The number entry is appended after the two stored pin titles.
        assertEquals(3, newTitles.size());
        assertEquals("Project name", newTitles.get(0).getDisplayedText());
        assertEquals("pin_title_number", newTitles.get(2).getPreferencesText());
        // "Projekt" is inactive, so the format holds only the active "Notiz", now "Notes",
        // followed by the new "Number".
        assertEquals(Arrays.asList("proceed", "Notes-Number"), calls);
    }
}
