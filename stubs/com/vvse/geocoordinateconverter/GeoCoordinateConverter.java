/*
 * Stand-in for com.vvse.geocoordinateconverter.GeoCoordinateConverter, a UTM/MGRS converter library
 * that no registry serves. It keeps the two calls the app makes and hands the grid work to the
 * served mil.nga:mgrs library (WGS-84 UTM zones, bands and 100 km squares, Norway/Svalbard zones).
 */
package com.vvse.geocoordinateconverter;

import java.util.Locale;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;
import mil.nga.mgrs.utm.UTM;

public class GeoCoordinateConverter {

    private static GeoCoordinateConverter instance;

    public static synchronized GeoCoordinateConverter getInstance() {
        if (instance == null) {
            instance = new GeoCoordinateConverter();
        }
        return instance;
    }

    /**
     * Zone (two digits), latitude band letter, easting and northing in whole metres, for example
     * "30U 699316 5710163". The band letter is always at index 2.
     */
    public String latLon2UTM(double latitude, double longitude) {
        Point point = Point.point(longitude, latitude);
        UTM utm = UTM.from(point);
        MGRS mgrs = MGRS.from(point);
        return String.format(Locale.US, "%02d%c %d %d", utm.getZone(), mgrs.getBand(),
                (long) Math.floor(utm.getEasting()), (long) Math.floor(utm.getNorthing()));
    }

    /**
     * Grid zone, 100 km square and 1 m easting/northing, for example "30U XC 99316 10163".
     */
    public String latLon2MGRS(double latitude, double longitude) {
        MGRS mgrs = MGRS.from(Point.point(longitude, latitude));
        return String.format(Locale.US, "%d%c %c%c %05d %05d", mgrs.getZone(), mgrs.getBand(),
                mgrs.getColumn(), mgrs.getRow(), mgrs.getEasting(), mgrs.getNorthing());
    }
}
