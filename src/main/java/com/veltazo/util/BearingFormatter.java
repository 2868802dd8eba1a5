package com.veltazo.util;

import android.content.Context;

import com.veltazo.model.Coordinate;

/**
 * Bearing and coordinate text for the current settings. Coordinate formats are the indexes of
 * R.array.coordinateFormates, the value stored under "coordinate_formates_index":
 * 0 LAT/LON, 1 DMS, 2 ±DMS, 3 DMS.ss, 4 ±DMS.ss, 5 DM.mmm, 6 ±DM.mmm, 7 DD, 8 ±DD,
 * 9 hemisphere-first DM.mmm, 10 hemisphere-first DD, 11 UTM, 12 UTM with bands, 13 MGRS.
 * The grid formats put the whole reference in latitude and leave longitude empty.
 */
public class BearingFormatter {

    private static final int DM_mmm = 5;
    private static final int DD_dddddd = 7;
    private static final int HEMISPHERE_DM_mmm = 9;
    private static final int HEMISPHERE_DD_dddddd = 10;

    // GPSCoordinateConverter codes of the grid formats
    private static final int CONVERTER_UTM = 9;
    private static final int CONVERTER_UTM_BANDS = 10;
    private static final int CONVERTER_MGRS = 11;

    private static final String[] COMPASS_POINTS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    public static Coordinate formatCoordinate(int format, double latitude, double longitude) {
        com.veltazo.util.Coordinate converted;
        switch (format) {
            case HEMISPHERE_DM_mmm:
                converted = hemisphereFirst(GPSCoordinateConverter.convert(DM_mmm, latitude, longitude));
                break;
            case HEMISPHERE_DD_dddddd:
                converted = hemisphereFirst(GPSCoordinateConverter.convert(DD_dddddd, latitude, longitude));
                break;
            case Constants.UTM_COORDINATES_INDEX:
                converted = GPSCoordinateConverter.convert(CONVERTER_UTM, latitude, longitude);
                break;
            case Constants.UTM_BANDS_COORDINATES_INDEX:
                converted = GPSCoordinateConverter.convert(CONVERTER_UTM_BANDS, latitude, longitude);
                break;
            case Constants.MGRS_COORDINATES_INDEX:
                converted = GPSCoordinateConverter.convert(CONVERTER_MGRS, latitude, longitude);
                break;
            default:
                // 0 to 8 are numbered alike in both lists; other values give empty fields
                converted = format >= 0 && format <= 8
                        ? GPSCoordinateConverter.convert(format, latitude, longitude)
                        : new com.veltazo.util.Coordinate();
                break;
        }
        Coordinate coordinate = new Coordinate();
        coordinate.latitude = converted.latitude;
        coordinate.longitude = converted.longitude;
        return coordinate;
    }

    public static Coordinate toCoordinate(int format, double latitude, double longitude) {
        return formatCoordinate(format, latitude, longitude);
    }

    /**
     * "51°30.444' N" becomes "N 51°30.444'".
     */
    private static com.veltazo.util.Coordinate hemisphereFirst(com.veltazo.util.Coordinate coordinate) {
        coordinate.latitude = moveLetterToFront(coordinate.latitude);
        coordinate.longitude = moveLetterToFront(coordinate.longitude);
        return coordinate;
    }

    private static String moveLetterToFront(String text) {
        int space = text.lastIndexOf(' ');
        if (space < 0) {
            return text;
        }
        return text.substring(space + 1) + " " + text.substring(0, space);
    }

    /**
     * Eight-point compass label ("N", "NE" ... "NW") in the sectors the camera overlay uses:
     * N is 348.75 up to 33.75, NE up to 78.75, and so on in 45° steps. Values of 360 or more,
     * and negative ones, give N.
     */
    public static String format(int bearing) {
        if (bearing >= 348.75 || bearing < 33.75) {
            return COMPASS_POINTS[0];
        }
        int sector = (int) ((bearing - 33.75) / 45) + 1;
        return COMPASS_POINTS[sector];
    }

    public static String toCompassPoint(int bearing) {
        return format(bearing);
    }

    /**
     * The localised direction text, short ("NE") or long, with "elevation" appended on request.
     */
    public static String format(Context context, int bearing, boolean showElevationDegree,
                                boolean showInShortTermNotation) {
        return GPSCoordinateConverter.getDirectionFromDegrees(context, bearing, showElevationDegree,
                showInShortTermNotation);
    }
}
