/*
 * Orders photos by a key chosen from the sort type: the date for DATE, the project name for
 * PROJECT_NAME, and for any other type the export filename that PhotoUtil.getExportFileName builds
 * with 0 as its last argument. compare takes raw objects, casts both to Photo and compares the
 * keys with Kotlin's compareValues, which puts a null key before any non-null one.
 */
package com.veltazo.util;

import android.content.Context;

import com.veltazo.model.Photo;
import com.veltazo.util.photohelper.PhotoUtil;

import app.ui.options.SortType;
import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class PhotoSortComparator implements Comparator {
    final SortType sortType;
    final Context context;

    public PhotoSortComparator(SortType sortType, Context context) {
        this.sortType = sortType;
        this.context = context;
    }

    @Override
    public final int compare(Object first, Object second) {
        Photo photo = (Photo) first;
        Comparable firstKey;
        switch (this.sortType) {
            case DATE:
                firstKey = photo.getDate();
                break;
            case PROJECT_NAME:
                firstKey = photo.getProjectName();
                break;
            default:
                // This key is built again on every comparison, for each photo involved.
                firstKey = PhotoUtil.getExportFileName(this.context, photo, 0);
        }
        photo = (Photo) second;
        Comparable secondKey;
        switch (this.sortType) {
            case DATE:
                secondKey = photo.getDate();
                break;
            case PROJECT_NAME:
                secondKey = photo.getProjectName();
                break;
            default:
                secondKey = PhotoUtil.getExportFileName(this.context, photo, 0);
        }

        return ComparisonsKt.compareValues(firstKey, secondKey);
    }
}
