/*
 * Static helpers used across the app. They cover unit and date formatting, location lookup with a
 * one-second cache, magnetic-to-true bearing conversion, reverse geocoding on a worker thread, and
 * access checks built on a purchase flag and a trial counter in SharedPreferences. They also
 * delete photos in the background and build KML pin titles and export filename strings from stored
 * property lists. All state is held in static fields, so the cached preferences, location manager,
 * geocoder and geomagnetic field are created once and shared by every caller. The methods that
 * read the cached preferences directly need setPreferences or getPreferences to have run first.
 */
package com.veltazo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltazo.R;
import com.veltazo.db.HelperFactory;
import com.veltazo.model.ExportFilenameProperty;
import com.veltazo.model.Photo;
import com.veltazo.util.photohelper.PhotoUtil;

import com.veltazo.db.HelperFactory;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Declared abstract so Utils itself cannot be instantiated; callers use its static methods.
 */
public abstract class Utils {

    /**
     * Last fixes read from the GPS and network providers, refreshed at most once per second by
     * getLastKnownLocation and kept between calls.
     */
    private static Location gpsLocation;
    private static Location networkLocation;
    private static SharedPreferences preferences;

    private static LocationManager locationManager;
    /**
     * Wall-clock milliseconds of the last provider refresh; it starts at zero, so the first call
     * always refreshes.
     */
    private static long lastLocationTime;

    /**
     * Built from the first available fix and then reused for every later bearing conversion, even
     * after the device moves.
     */
    private static GeomagneticField geomagneticField;
    /**
     * Created on first use with the locale of the context passed at that time, then shared by all
     * address lookups.
     */
    private static Geocoder geocoder;

    public static void setPreferences(SharedPreferences pref) {
        preferences = pref;
    }

    public static boolean isExportQualityAppliedToOriginal() {
        // Reads the cached preferences field directly, so it throws if neither setPreferences nor
        // getPreferences has run yet.
        return preferences.getBoolean("apply_export_quality_for_original", false);
    }

    public static float magneticToTrueBearing(Context context, float deg) {
        // Without any fix the declination cannot be computed, so the magnetic bearing is returned
        // unchanged.
        if (getLastKnownLocation(context) == null) { return deg; }
        if (geomagneticField == null) {
            Location location = getLastKnownLocation(context);
            geomagneticField = new GeomagneticField(
                    (float)location.getLatitude(),
                    (float)location.getLongitude(),
                    (float)location.getAltitude(),
                    location.getTime());
        }

        // Declination is east-positive, so adding it turns a magnetic bearing into a true one. For
        // example, 355 degrees plus a declination of 10 gives 365, and the wrap below brings it to
        // 5.
        deg += geomagneticField.getDeclination();
        // Only one wrap is applied in each direction, which is enough because declination stays
        // well inside plus or minus 180 degrees for inputs in 0 to 360.
        if (deg < 0) { deg += 360; }
        if (deg > 360) { deg -= 360; }
        return deg;
    }

    /**
     * Defaults to 100 when unset, and like the quality flag above it needs the cached preferences
     * to be set.
     */
    public static int getExportQuality() {return preferences.getInt("export_quality_option", 100);}

    public static int feetToMeters(int feet) {
        // The cast truncates toward zero. For example, 10 ft gives 3.048, which becomes 3.
        return (int) (feet * 0.3048);
    }

    public static String formatFeet(float distance) {
        // The distance is in meters. It is scaled by 10, rounded, then divided back to one
        // decimal, and the int cast drops that decimal. For example, 1.0 m gives 32.81, which
        // rounds to 33, becomes 3.3, and prints as "3ft".
        float result = distance * 10.0F / 0.3048F;
        int formattedResult = (int) (Math.round(result)/10.0f);
        return formattedResult + "ft";
    }

    public static String formatMiles(float distance) {
        // Meters to miles with one decimal: 1609.3 m gives 10, rounds to 10, and prints as "1.0
        // mi".
        float result = distance * 10.0F / 1609.3f;
        return Math.round(result)/10.0f + " mi";
    }

    public static String formatKilometers(float distance) {
        // Meters divided by 100 gives tenths of a kilometer, which is then rounded. For example,
        // 1234 m gives 12.34, rounds to 12, and prints as "1.2 km".
        float result = distance / 100.0F;
        return Math.round(result)/10.0f + " km";
    }

    public static String formatDate(Calendar cal, Locale language) {
        DateFormat formatter;
        // Russian puts the day before the month, and every other language uses the month-first
        // pattern with localized month names.
        if (language.getLanguage().equalsIgnoreCase("ru"))
            formatter = new SimpleDateFormat("dd MMMM, yyyy", language);
        else
            formatter = new SimpleDateFormat("MMMM dd, yyyy", language);
        // Setting the calendar makes the formatter use that calendar's time zone rather than the
        // default one.
        formatter.setCalendar(cal);
        return formatter.format(cal.getTime());
    }

    public static Location getLastKnownLocation(Context context) {

        long currTimeMs = new Date().getTime();

        // Refresh the cached locations at most once per second
        if (currTimeMs > (lastLocationTime + 1000)) {

            // The manager is taken from whichever context first reaches this point and is then
            // reused.
            if (locationManager == null)
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            try {

                // Both fine and coarse permission must be granted. If either is missing, the
                // cached fixes keep their previous values, which may be null.
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The timestamp advances even when permission was missing or a provider threw, so a
            // failed refresh is not retried within the same second.
            lastLocationTime = new Date().getTime();
        }

        // A GPS fix is preferred over a network fix whenever both exist, no matter which one is
        // newer.
        if (gpsLocation != null) { return gpsLocation; }
        else if (networkLocation != null) { return networkLocation; }

        return null;
    }

    public static int getLocationMode(Context context) {

        // Zero is returned when the setting cannot be read, which matches
        // Settings.Secure.LOCATION_MODE_OFF.
        int locationMode = 0;

        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return locationMode;
    }

    public static Location createPassiveLocation(Context context) {
        // Builds a synthetic fix from the coordinates held by LockedLocationStore. Altitude and
        // accuracy are set to zero, and the time is not set.
        Location l = new Location(LocationManager.PASSIVE_PROVIDER);
        l.setLatitude(LockedLocationStore.getLockedLat(context));
        l.setLongitude(LockedLocationStore.getLockedLon(context));
        l.setAltitude(0.0);
        l.setAccuracy(0.0f);
        return l;
    }

    public static String getExportPropertyLabel(ExportFilenameProperty efProperty, Context context) {
        // Maps the stored key of a property to its localized label. The user-defined entry shows
        // its own text, the pin_title keys share string resources with the export keys, and
        // unknown keys give an empty string.
        String stringRepresentation = efProperty.getPreferencesText();
        String localizedText;
        switch (stringRepresentation) {
            case "ExportOptionsDate":
                localizedText = context.getString(R.string.date_export_property);
                break;
            case "ExportOptionsTime":
                localizedText = context.getString(R.string.time_export_property);
                break;
            case "ExportOptionsDescription":
                localizedText = context.getString(R.string.description_export_property);
                break;
            case "ExportOptionsUserDefined":
                localizedText = efProperty.getDisplayedText();
                break;
            case "ExportOptionsStreetAddress":
                localizedText = context.getString(R.string.address_export_property);
                break;
            case "ExportOptionsNumber":
                localizedText = context.getString(R.string.number);
                break;
            case "ExportOptionsProjectName":
                localizedText = context.getString(R.string.project_name_export_property);
                break;
            case "ExportOptionsWatermark":
                localizedText = context.getString(R.string.watermark_export_property);
                break;
            case "pin_title_number":
                localizedText = context.getString(R.string.number_export_property);
                break;
            case "pin_title_name":
                localizedText = context.getString(R.string.project_name_export_property);
                break;
            case "pin_title_description":
                localizedText = context.getString(R.string.description_export_property);
                break;
            case "pin_title_watermark":
                localizedText = context.getString(R.string.watermark_export_property);
                break;
            default:
                localizedText = "";

        }
        return localizedText;
    }

    public static SharedPreferences getPreferences(Context context) {
        // Created lazily in private mode (0). The first call fixes the instance that later callers
        // and setPreferences-free readers use.
        if (preferences == null)
            preferences = context.getSharedPreferences("MY_SHARED_PREF", 0);
        return preferences;
    }

    public static void incrementTrialCounter(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // A value of -1 means no trial was started, and 0 to 9 are active trial counts.
        int trialCounter = preferences.getInt("trial_counter", -1);
        // The counter only moves while a trial is active and stops at 10. For example, 9 becomes
        // 10, after which hasAccess and isTrialActive report false.
        if (trialCounter != -1 && trialCounter <= 9) {
            trialCounter++;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("trial_counter", trialCounter);
            editor.apply();
        }
    }

    public static boolean isPremium(Context context) {
        // The in-memory grant from PremiumStatus is checked first. The stored "bought" flag is the
        // fallback.
        if (PremiumStatus.INSTANCE.isGranted()) {
            return true;
        }
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean("bought", false);
    }

    /**
     * Access is granted to premium users or to users inside the trial window, using the same 0 to
     * 9 range as isTrialActive.
     */
    public static boolean hasAccess(Context context) {
        boolean hasAccess = false;
        if (PremiumStatus.INSTANCE.isGranted()) {
            hasAccess = true;
        } else {
            SharedPreferences preferences = getPreferences(context);
            if (preferences.getBoolean("bought", false)) {
                hasAccess = true;
            } else {
                int trialCounter = preferences.getInt("trial_counter", -1);
                if (trialCounter == -1 || trialCounter > 9) {
                    hasAccess = false;
                } else {
                    hasAccess = true;
                }
            }
        }
        return hasAccess;
    }

    public static boolean isTrialActive(Context context) {
        int trialCounter = getPreferences(context).getInt("trial_counter", -1);
        if (trialCounter == -1 || trialCounter > 9) {
            return false;
        } else {
            return true;
        }
    }

    public static void resolveAddressAsync(final Context context, final double latitude, final double longitude, final AddressCallback callback){
        // Each call starts a new thread, and the callback runs on that thread, not on the main
        // thread, so UI work in it must be posted back.
        Runnable addressResolver = () -> resolveAddress(context, latitude, longitude, callback);
        new Thread(addressResolver).start();
    }

    private static void resolveAddress(Context context, final double latitude, final double longitude, AddressCallback callback) {

        StringBuilder addressStringBuilder = new StringBuilder();
        String address = "";
        String city = "";

        if (geocoder == null) {
            // The first locale of the device configuration is used, falling back to English when
            // none is reported.
            Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
            if (locale == null) {
                locale = Locale.ENGLISH;
            }
            geocoder = new Geocoder(context, locale);
        }

        try {
            // Only the single best match is requested. A null or empty result leaves address and
            // city empty, and the fallbacks below then fill them.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address retAddress = addresses.get(0);
                if (retAddress != null) {

                    city = retAddress.getLocality();

                    // The provider's formatted first line is preferred. The manual build below is
                    // used only when that line is empty.
                    if (!TextUtils.isEmpty(retAddress.getAddressLine(0))) {
                        address = retAddress.getAddressLine(0);
                    } else {
                        // The manual form is feature name, then "/subThoroughfare" when it differs
                        // from the feature, then street, locality, admin area and postal code. For
                        // example, feature "Tower" with number "12A" gives "Tower/12A Main St,
                        // City, State, 12345".
                        addressStringBuilder.append(retAddress.getFeatureName() == null ? "" : retAddress.getFeatureName());
                        if (retAddress.getSubThoroughfare() != null && !retAddress.getSubThoroughfare().equals(retAddress.getFeatureName()))
                            addressStringBuilder.append("/").append(retAddress.getSubThoroughfare()).append(" ");
                        else
                            addressStringBuilder.append(" ");
                        addressStringBuilder.append(retAddress.getThoroughfare() == null ? "" : (retAddress.getThoroughfare() + ", "));
                        addressStringBuilder.append(retAddress.getLocality() == null ? "" : retAddress.getLocality()).append(", ");
                        addressStringBuilder.append(retAddress.getAdminArea() == null ? "" : retAddress.getAdminArea()).append(", ");
                        addressStringBuilder.append(retAddress.getPostalCode() == null ? "" : retAddress.getPostalCode());
                        address = addressStringBuilder.toString();
                    }

                } else {
                    address = context.getString(R.string.address_not_found);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // This guarantees the callback receives a resource string instead of an empty address,
        // including when the lookup failed.
        if (address.isEmpty()) {
            address = context.getString(R.string.address_not_found);
        }

        if (city == null || city.isEmpty()) {
            city = context.getString(R.string.city_not_found);
        }

        // The callback is skipped when null, so the lookup can run with no listener.
        if (callback != null)
            callback.onAddressResolved(address, city);
    }

    public static void deletePhotos(Context context, List photos, RemovePhotosCallback callback) {
        // Deletion runs on an AsyncTask. The list elements must be Photo instances, or the cast in
        // the task throws.
        new DeletePhotosTask(context, photos, callback).execute();
    }

    static class DeletePhotosTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * A weak reference keeps the running task from holding the caller's context alive. A
         * collected context only skips the private-file delete and the toast.
         */
        private WeakReference<Context> photoDeleter;
        private List photos;
        private RemovePhotosCallback callback;

        DeletePhotosTask(Context context, List photos, RemovePhotosCallback callback) {
            this.photoDeleter = new WeakReference<>(context);
            this.photos = photos;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            // Photos are handled in list order. A database failure stops the loop and returns
            // false, so the remaining photos are neither unlinked nor removed from the database.
            for (Object object : photos){
                Photo photo = (Photo)object;
                if (!TextUtils.isEmpty(photo.getUrl())) {
                    // The file is deleted up to three ways: by its path, then by its canonical
                    // path if it still exists, then by name through the app's private files
                    // directory.
                    File file1 = new File(PhotoUtil.getPhotoPath(photo));
                    if (file1.exists()) {
                        file1.delete();
                    }
                    if (file1.exists()) {
                        try {
                            file1.getCanonicalFile().delete();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Context context = this.photoDeleter.get();
                    if (file1.exists() && context != null) {
                        context.deleteFile(file1.getName());
                    }
                }
                try {
                    // The database row is removed whether or not the file deletion succeeded.
                    HelperFactory.getHelper().getPhotoDao().delete(photo);
                } catch (SQLException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            // This runs on the main thread after the background work, which is why the toast and
            // callback are handled here.
            showResultToast(bool);
        }

        protected void showResultToast(Boolean bool) {
            super.onPostExecute(bool);
            // The callback is notified before the context check, so it fires even after the
            // context is gone.
            if (this.callback != null)
                this.callback.onDeleted(bool);
            Context context = this.photoDeleter.get();
            if (context == null)
                return;
            // The message differs only by outcome; the singular and plural branches use the same
            // strings.
            if(bool.booleanValue()){
                if (this.photos.size() == 1)
                    Toast.makeText(context, context.getString(R.string.photos_delete_success), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(context, context.getString(R.string.photos_delete_success), Toast.LENGTH_LONG).show();
                return;
            }
            if (this.photos.size() == 1)
                Toast.makeText(context, context.getString(R.string.photos_delete_fail), Toast.LENGTH_LONG).show();
            else
                Toast.makeText(context, context.getString(R.string.photos_delete_fail), Toast.LENGTH_LONG).show();
        }
    }

    /*
        Returns the pin title part for the given property, followed by a " | " separator
     */
    private static String buildPinTitlePart(ExportFilenameProperty efProperty,
                                            Photo photo,
                                            int photoPos) {
        // Every non-empty part ends with " | ", which buildPinTitle relies on when it trims the
        // last three characters. Empty fields and unknown keys add nothing.
        switch (efProperty.getPreferencesText()) {
            case "pin_title_number": {
                // The position is used as passed, with no offset added.
                return "#" + (photoPos) + " | ";
            }
            case "pin_title_name": {
                return (!TextUtils.isEmpty(photo.getProjectName())) ? photo.getProjectName() + " | " : "";
            }
            case "pin_title_description": {
                return (!TextUtils.isEmpty(photo.getDescription())) ? photo.getDescription() + " | " : "";
            }
            case "pin_title_watermark": {
                return (!TextUtils.isEmpty(photo.getSign())) ? photo.getSign() + " | " : "";
            }
            default: {
                return "";
            }
        }
    }

    public static String buildPinTitle(Context context, Photo photo, int picPos) {

        StringBuilder builder = new StringBuilder();

        // Users without premium get an empty title, since the builder is returned untouched.
        if (isPremium(context)) {
            // Reads the same file as getPreferences, but through the given context rather than the
            // cached instance.
            SharedPreferences preferences = context.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
            String jsonEFProperties = preferences.getString("custom_kml_pin_title_settings", "");
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ExportFilenameProperty>>(){}.getType();

            // Gson returns null for the empty default string, so a missing setting becomes an
            // empty list. Parts follow the stored order.
            ArrayList<ExportFilenameProperty> objectList = gson.fromJson(jsonEFProperties, type);
            if (objectList == null)
                objectList = new ArrayList<>();
            for (ExportFilenameProperty efProperty: objectList) {
                if (efProperty.isActive()) {
                    builder.append(Utils.buildPinTitlePart(efProperty, photo, picPos));
                }
            }
            // When no active part produced text, the app name is used. For example, number at
            // position 3 plus project "Site" gives "#3 | Site | ", which is trimmed to "#3 |
            // Site".
            if (builder.length() == 0) {
                builder.append("Veltazo");
            } else {
                // drop the trailing separator
                builder.setLength(builder.length() - 3);
            }
        }
        return builder.toString();
    }

    public static void saveExportFilename(ArrayList efSettings, String efKey, SharedPreferences preferences) {
        // The old value is removed before the new one is written, through two separate
        // asynchronous edits.
        preferences.edit().remove(efKey).apply();
        StringBuilder stringSettings = new StringBuilder();
        // The user's separator is placed after each active entry's displayed text, with "-" as the
        // default.
        String userDefinedSeparator = preferences.getString("UserDefinedSeparator", "-");
        for (Object o: efSettings) {
            ExportFilenameProperty exportFilenameProperty = (ExportFilenameProperty)o;
            if (exportFilenameProperty.isActive()) {
                stringSettings.append(exportFilenameProperty.getDisplayedText()).append(userDefinedSeparator);
            }
        }
        if (stringSettings.length() > 0) {
            // Exactly one character is dropped. With the default "-" this removes the trailing
            // separator: "Date-Time-" becomes "Date-Time".
            stringSettings.setLength(stringSettings.length() - 1);
        }
        // An empty string is stored when no entry is active.
        preferences.edit().putString(efKey, stringSettings.toString()).apply();
    }

    public interface AddressCallback {
        /**
         * Called once per lookup from the worker thread, with non-empty fallback text when the
         * address or city is unknown.
         */
        void onAddressResolved(String address, String city);
    }
}
