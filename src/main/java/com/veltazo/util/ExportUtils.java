/*
 * Builds the file name for a zip export of several photos, and sorts photo lists.
 * createZipFilename reads the user's filename layout as JSON from the given preferences and
 * collects each photo's project, description, day, watermark and address. It then appends a part
 * for each active property whose value all photos share, in the stored order; the text of each
 * part comes from PhotoUtil.getFilenamePart. Without access the layout is skipped and the name is
 * a prefix plus the first photo's timestamp. sortPhotos hands ordering to PhotoSortComparator.
 */
package com.veltazo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltazo.model.ExportFilenameProperty;
import com.veltazo.model.Photo;
import com.veltazo.util.photohelper.PhotoUtil;

import app.ui.options.SortType;
import kotlin.collections.CollectionsKt;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class ExportUtils {

    public static final ExportUtils INSTANCE = new ExportUtils();

    private ExportUtils() {
    }

    /**
     * Compares each element with the first using Objects.equals, so two nulls count as equal; an
     * empty list returns true because the loop never runs.
     */
    private boolean allElementsEqual(List<String> list) {
        for (String element : list) {
            if (!Objects.equals(element, list.get(0))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the name with a .zip suffix. Reads three preferences: the JSON property list, and
     * two replacement strings that both default to a dash and are passed on to getFilenamePart.
     */
    public String createZipFilename(List<? extends Photo> photos, SharedPreferences sharedPreferences, Context context) {
        StringBuilder photoName = new StringBuilder();
        if (Utils.hasAccess(context)) {
            String json = sharedPreferences.getString("custom_export_filename_settings", "");
            String symbolSpecialReplacement = sharedPreferences.getString("SpecialSymbolReplacement", "-");
            String userDefinedSeparator = sharedPreferences.getString("UserDefinedSeparator", "-");
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ExportFilenameProperty>>() {
            }.getType();
            // Gson yields null for the empty default, so a missing setting becomes an empty list
            // and the name ends up as the plain fallback.
            ArrayList<ExportFilenameProperty> properties = gson.fromJson(json, type);
            if (properties == null) {
                properties = new ArrayList<>();
            }
            // Day precision only: photos taken at different times on the same day share one date
            // part.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            List<String> allProjects = new ArrayList<>();
            List<String> allDescriptions = new ArrayList<>();
            List<String> allDates = new ArrayList<>();
            List<String> allSigns = new ArrayList<>();
            List<String> allAddresses = new ArrayList<>();
            // Each of the five lists gets one entry per photo in iteration order, so they line up
            // by index.
            Iterator<? extends Photo> photoIterator = photos.iterator();
            Photo photo;
            while (photoIterator.hasNext()) {
                photo = photoIterator.next();
                allProjects.add(photo.getProjectName());
            }
            photoIterator = photos.iterator();
            while (photoIterator.hasNext()) {
                photo = photoIterator.next();
                allDescriptions.add(photo.getDescription());
            }
            photoIterator = photos.iterator();
            while (photoIterator.hasNext()) {
                photo = photoIterator.next();
                String format = dateFormat.format(photo.getDate());
                allDates.add(format);
            }
            photoIterator = photos.iterator();
            while (photoIterator.hasNext()) {
                photo = photoIterator.next();
                String sign = photo.getSign();
                allSigns.add(sign);
            }
            photoIterator = photos.iterator();
            while (photoIterator.hasNext()) {
                photo = photoIterator.next();
                String streetAddress = photo.getAddress();
                allAddresses.add(streetAddress);
            }
            Iterator<ExportFilenameProperty> propertyIterator = properties.iterator();
            while (propertyIterator.hasNext()) {
                ExportFilenameProperty value = propertyIterator.next();
                // Inactive properties add nothing; active ones are handled in their stored order,
                // which sets the order of the name parts.
                if (value.isActive()) {
                    String preferencesText = value.getPreferencesText();
                    // a field only goes into the name when every photo shares the same value
                    boolean allItemsEqual;
                    if (preferencesText != null) {
                        switch (preferencesText) {
                            case "ExportOptionsDate":
                                allItemsEqual = ExportUtils.INSTANCE.allElementsEqual(allDates);
                                break;
                            case "ExportOptionsStreetAddress":
                                allItemsEqual = ExportUtils.INSTANCE.allElementsEqual(allAddresses);
                                break;
                            case "ExportOptionsDescription":
                                allItemsEqual = ExportUtils.INSTANCE.allElementsEqual(allDescriptions);
                                break;
                            case "ExportOptionsWatermark":
                                allItemsEqual = ExportUtils.INSTANCE.allElementsEqual(allSigns);
                                break;
                            case "ExportOptionsProjectName":
                                allItemsEqual = ExportUtils.INSTANCE.allElementsEqual(allProjects);
                                break;
                            // A key outside these five never adds a part.
                            default:
                                allItemsEqual = false;
                                break;
                        }
                    } else {
                        allItemsEqual = false;
                    }
                    if (allItemsEqual) {
                        // Since the value is shared, the first photo stands for all of them.
                        photoName.append(PhotoUtil.getFilenamePart(value, photos.get(0), null,
                                symbolSpecialReplacement, userDefinedSeparator));
                    } else if (Objects.equals(value.getPreferencesText(), "ExportOptionsProjectName") &&
                            !allItemsEqual) {
                        // When project names differ, the fixed prefix with its dash is used in
                        // place of the project part.
                        photoName.append("Fotomark-");
                    }
                }
            }
            // Example: with only the project property active and two different projects, the
            // builder holds "Fotomark-", which is trimmed to "Fotomark" and becomes
            // "Fotomark.zip"; with no part at all the same plain name results.
            boolean namePartsEmpty = photoName.length() == 0;
            if (namePartsEmpty) {
                photoName.append("Fotomark");
            } else {
                // drop the trailing separator
                photoName.setLength(photoName.length() - 1);
            }
        } else {
            // The name is the prefix plus the first photo's date and time to the second, with
            // dashes between the time fields.
            Photo photo = photos.get(0);
            photoName.append("Fotomark-").append((new SimpleDateFormat("yyyy-MM-dd HH-mm-ss",
                    Locale.ENGLISH)).format(photo.getDate()));
        }

        String result = photoName.append(".zip").toString();
        return result;
    }

    /**
     * When ascending is false, the sorted list is returned as is.
     */
    public List<Photo> sortPhotos(SortType sortType, boolean ascending, List<? extends Photo> photos,
                                  Context context) {
        // sortedWith returns a new, stable-sorted list and leaves the input as it is; the raw cast
        // lets the wildcard list meet the raw comparator.
        List<Photo> sortedPhotos = CollectionsKt.sortedWith((Iterable) photos, new PhotoSortComparator(sortType, context));
        return ascending ? CollectionsKt.reversed(sortedPhotos) : sortedPhotos;
    }
}
