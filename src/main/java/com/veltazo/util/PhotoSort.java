/*
 * Wraps one list of photos and builds grouped views of it with Linq4j. The methods without a
 * filter value keep one photo per project name, city, calendar day or rounded distance from a
 * location. The methods taking a value return every photo in the same group as that value. The
 * list is held by reference, so removePhotos changes the caller's list and later queries see the
 * change.
 */
package com.veltazo.util;

import android.location.Location;

import com.veltazo.model.Photo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.EqualityComparer;
import org.apache.calcite.linq4j.function.Predicate1;

public class PhotoSort {

    private static final String TAG = PhotoSort.class.getSimpleName();
    /**
     * Scratch calendars filled by the worker thread in getListDistinctPhotosByDate and read after
     * join; as instance fields they keep the last compared values after the call returns.
     */
    Calendar dateCalendar;
    Calendar photoCalendar;
    /**
     * The same list object the constructor received; every query reads it and removePhotos mutates
     * it.
     */
    private List<Photo> listPhoto;

    public PhotoSort(List<Photo> photoList) {
        this.listPhoto = photoList;
    }

    /**
     * Keeps one photo per project name. A photo whose project name is null never equals any other
     * photo, so each such photo is kept.
     */
    public ArrayList<Photo> getListDistinctProjects() {
        ArrayList<Photo> list = new ArrayList<>();
        Linq4j.asEnumerable(listPhoto)
                .distinct(new EqualityComparer<Photo>() {
                    @Override
                    public boolean equal(Photo p1, Photo p2) {
                        if (p1.getProjectName() == null) {
                            return false;
                        } else {
                            return p1.getProjectName().equals(p2.getProjectName());
                        }
                    }

                    @Override
                    public int hashCode(Photo photo) {
                        // A constant hash puts every photo in one hash bucket, so only equal
                        // decides which photos count as duplicates; the other comparers here do
                        // the same.
                        return 0;
                    }
                })
                .into(list);
        return list;
    }

    /**
     * Returns every matching photo, duplicates included. Each photo must have a non-null project
     * name, since equals is called on it; a null project argument matches nothing.
     */
    public ArrayList<Photo> getListDistinctPhotoesByProjects(final String project) {
        ArrayList<Photo> list = new ArrayList<>();
        Linq4j.asEnumerable(listPhoto)
                .where(new Predicate1<Photo>() {
                    @Override
                    public boolean apply(Photo photo) {
                        return photo.getProjectName().equals(project);
                    }
                })
                .into(list);
        return list;
    }

    /**
     * Keeps one photo per city; each photo's city must be non-null, since equals is called on it.
     */
    public ArrayList<Photo> getListDistinctCities() {
        ArrayList<Photo> list = new ArrayList<>();
        Linq4j.asEnumerable(listPhoto)
                .distinct(new EqualityComparer<Photo>() {
                    @Override
                    public boolean equal(Photo p1, Photo p2) {
                        return p1.getCity().equals(p2.getCity());
                    }

                    @Override
                    public int hashCode(Photo photo) {
                        return 0;
                    }
                })
                .into(list);
        return list;
    }

    /**
     * Returns every photo whose city equals city; each photo's city must be non-null.
     */
    public ArrayList<Photo> getListDistinctPhotoesByCities(final String city) {
        ArrayList<Photo> list = new ArrayList<>();
        Linq4j.asEnumerable(listPhoto)
                .where(new Predicate1<Photo>() {
                    @Override
                    public boolean apply(Photo photo) {
                        return photo.getCity().equals(city);
                    }
                })
                .into(list);
        return list;
    }

    /**
     * Keeps one photo per calendar day, comparing year, month and day of month in the default time
     * zone, so 23:50 and 00:10 the next morning fall in different groups. The clone is a shallow
     * copy of the list; the Photo objects are shared.
     */
    public ArrayList<Photo> getListDistinctDates() {
        ArrayList<Photo> list = new ArrayList<>();
        Linq4j.asEnumerable(listPhoto)
                .distinct(new EqualityComparer<Photo>() {
                    @Override
                    public boolean equal(Photo p1, Photo p2) {
                        Calendar c1 = Calendar.getInstance();
                        c1.setTimeInMillis(p1.getDate());
                        Calendar c2 = Calendar.getInstance();
                        c2.setTimeInMillis(p2.getDate());
                        return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                                c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
                                c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH));
                    }

                    @Override
                    public int hashCode(Photo photo) {
                        return 0;
                    }
                })
                .into(list);
        return (ArrayList<Photo>) list.clone();
    }

    /**
     * date is in epoch milliseconds; a photo matches when its year, month and day of month in the
     * default time zone equal those of date.
     */
    public ArrayList<Photo> getListDistinctPhotosByDate(final long date) {
        ArrayList<Photo> list = new ArrayList<>();
        Linq4j.asEnumerable(listPhoto)
                .where(new Predicate1<Photo>() {
                    @Override
                    public boolean apply(final Photo photo) {
                        // The calendars are built on a separate thread, and join blocks until it
                        // ends, so both fields are set before the comparison reads them.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                photoCalendar = Calendar.getInstance();
                                photoCalendar.setTimeInMillis(photo.getDate());
                                dateCalendar = Calendar.getInstance();
                                dateCalendar.setTimeInMillis(date);
                            }
                        });
                        t.start();
                        try {
                            t.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return photoCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR) &&
                                photoCalendar.get(Calendar.MONTH) == dateCalendar.get(Calendar.MONTH) &&
                                photoCalendar.get(Calendar.DAY_OF_MONTH) == dateCalendar.get(
                                        Calendar.DAY_OF_MONTH);
                    }
                })
                .into(list);
        return list;
    }

    /**
     * Keeps one photo per distance from current, rounded to 0.1 km, so photos on the same ring
     * around current share a group even when far apart. A null current gives an empty list.
     */
    public ArrayList<Photo> getListDistinctCoordinates(final Location current) {
        ArrayList<Photo> list = new ArrayList<>();
        if (current == null) {
            return list;
        }
        Linq4j.asEnumerable(listPhoto)
                .distinct(new EqualityComparer<Photo>() {
                    @Override
                    public boolean equal(Photo p1, Photo p2) {
                        float[] results1 = new float[5];
                        Location.distanceBetween(current.getLatitude(), current.getLongitude(),
                                p1.getLatitude(), p1.getLongitude(), results1);
                        // results[0] holds metres; dividing by 100, rounding and dividing by 10
                        // gives kilometres to one decimal, e.g. 1234 m -> 12.34 -> 12 -> 1.2 km,
                        // while 1250 m rounds up to 1.3 km.
                        float distanceKm1 = Math.round((results1[0] / 100)) / 10f;
                        float[] results2 = new float[5];
                        Location.distanceBetween(current.getLatitude(), current.getLongitude(),
                                p2.getLatitude(), p2.getLongitude(), results2);
                        float distanceKm2 = Math.round((results2[0] / 100)) / 10f;
                        // Both sides are an int divided by 10f, so equal rounded counts always
                        // give equal floats.
                        return distanceKm2 == distanceKm1;
                    }

                    @Override
                    public int hashCode(Photo photo) {
                        return 0;
                    }
                })
                .into(list);
        return list;
    }

    /**
     * Returns every photo whose rounded distance from current equals that of (lat, lon) from
     * current, using the same 0.1 km rounding; an empty list when current is null.
     */
    public ArrayList<Photo> getListDistinctPhotoesByCoordinates(final double lat, final double lon, final Location current) {
        ArrayList<Photo> list = new ArrayList<>();
        if (current == null) {
            return list;
        }
        Linq4j.asEnumerable(listPhoto)
                .where(new Predicate1<Photo>() {
                    @Override
                    public boolean apply(Photo photo) {
                        float[] results = new float[5];
                        Location.distanceBetween(current.getLatitude(), current.getLongitude(),
                                photo.getLatitude(), photo.getLongitude(), results);
                        float distanceKm = Math.round((results[0] / 100)) / 10f;
                        float[] results1 = new float[5];
                        Location.distanceBetween(current.getLatitude(), current.getLongitude(),
                                lat, lon, results1);
                        float distanceKm1 = Math.round((results1[0] / 100)) / 10f;
                        return distanceKm == distanceKm1;
                    }
                })
                .into(list);
        return list;
    }

    public int getPhotoListSize() {
        return listPhoto.size();
    }

    /**
     * Removes every element that equals, by Photo.equals, an element of photosList.
     */
    public void removePhotos(List<Photo> photosList) {
        listPhoto.removeAll(photosList);
    }


}
