/*
 * Turns a latitude/longitude pair into display text in one of twelve formats chosen by an integer
 * code, and maps compass bearings to direction names. For the degree formats, Location.convert
 * produces a colon-separated string. The parcer helpers rewrite it with degree, minute and second
 * symbols and trim it to a fixed number of decimals. In the hemisphere variants they also strip
 * the minus sign so an N/S or E/W letter can be appended. The UTM and MGRS formats call
 * GeoCoordinateConverter and put the whole grid text into the latitude field.
 */
package com.veltazo.util;

import android.content.Context;
import android.location.Location;

import com.veltazo.R;
import com.vvse.geocoordinateconverter.GeoCoordinateConverter;

public class GPSCoordinateConverter {

    private static final String SYMBOL_DEGREE = "°";
    private static final String SYMBOL_MINUTE = "'";
    private static final String SYMBOL_SECOND = "\"";
    /**
     * Format codes accepted by convert. Each *_PLUS_MINUS code keeps the sign instead of adding a
     * hemisphere letter.
     */
    private static final int DM_mmm = 5;
    private static final int DM_mmm_PLUS_MINUS = 6;
    private static final int DMS_ss = 3;
    private static final int DMS_ss_PLUS_MINUS = 4;
    private static final int DMS = 1;
    private static final int DMS_PLUS_MINUS = 2;
    private static final int LAT_LON = 0;
    private static final int DD_dddddd = 7;
    private static final int DD_dddddd_PLUS_MINUS = 8;
    private static final int UTM = 9;
    private static final int MGRS = 11;
    private static final int UTM_BANDS = 10;

    public static Coordinate convert(int format, double latitude, double longitude) {
        Coordinate returnValue = new Coordinate();
        GeoCoordinateConverter converter = GeoCoordinateConverter.getInstance();

        switch (format) {
            case LAT_LON:
                // Signed decimal degrees rounded to 6 places with no symbol, for example
                // -0.1277583 becomes -0.127758.
                returnValue.latitude = formattedCoordinate(latitude) + "";
                returnValue.longitude = formattedCoordinate(longitude) + "";
                break;

            case GPSCoordinateConverter.DMS:
                // Location.convert with FORMAT_SECONDS gives "DDD:MM:SS.SSSSS". For example,
                // -33.8568 becomes "-33:51:24.48" and ends as 33°51'24"S, with no space before the
                // letter.
                String latitude1 = Location.convert(latitude, Location.FORMAT_SECONDS);
                latitude1 = parcerDMS(latitude1, true);
                returnValue.latitude = latitude1 + getDirectionLatitude(latitude);

                String longitude1 = Location.convert(longitude, Location.FORMAT_SECONDS);
                longitude1 = parcerDMS(longitude1, true);
                returnValue.longitude = longitude1 + getDirectionLongitude(longitude);
                break;

            // Same parsing as DMS, but the minus sign stays and no letter is added, so -33.8568
            // gives -33°51'24".
            case GPSCoordinateConverter.DMS_PLUS_MINUS:
                String latitude2 = Location.convert(latitude, Location.FORMAT_SECONDS);
                latitude2 = parcerDMS(latitude2, false);
                returnValue.latitude = latitude2;

                String longitude2 = Location.convert(longitude, Location.FORMAT_SECONDS);
                longitude2 = parcerDMS(longitude2, false);
                returnValue.longitude = longitude2;
                break;

            case GPSCoordinateConverter.DMS_ss:
                // Seconds keep up to two decimals and a space separates the letter: -33.8568 gives
                // 33°51'24.48" S.
                int decimals = 2;
                String latitude3 = Location.convert(latitude, Location.FORMAT_SECONDS);
                latitude3 = parcerDMS_ss(latitude3, true, decimals);
                returnValue.latitude = latitude3 + " " + getDirectionLatitude(latitude);

                String longitude3 = Location.convert(longitude, Location.FORMAT_SECONDS);
                longitude3 = parcerDMS_ss(longitude3, true, decimals);
                returnValue.longitude = longitude3 + " " + getDirectionLongitude(longitude);
                break;

            // Signed variant of DMS_ss: the minus sign stays and no letter follows.
            case GPSCoordinateConverter.DMS_ss_PLUS_MINUS:
                String latitude4 = Location.convert(latitude, Location.FORMAT_SECONDS);
                latitude4 = parcerDMS_ss(latitude4, false, 2);
                returnValue.latitude = latitude4;

                String longitude4 = Location.convert(longitude, Location.FORMAT_SECONDS);
                longitude4 = parcerDMS_ss(longitude4, false, 2);
                returnValue.longitude = longitude4;

                break;

            // Location.convert with FORMAT_MINUTES gives "DDD:MM.MMMMM". For example, 51.5074
            // becomes 51°30.444' N, with minutes cut to 3 decimals.
            case GPSCoordinateConverter.DM_mmm:
                int decimals1 = 3;
                String latitude5 = Location.convert(latitude, Location.FORMAT_MINUTES);
                latitude5 = parcerDM_mmm(latitude5, true, decimals1);
                returnValue.latitude = latitude5 + " " + getDirectionLatitude(latitude);

                String longitude5 = Location.convert(longitude, Location.FORMAT_MINUTES);
                longitude5 = parcerDM_mmm(longitude5, true, decimals1);
                returnValue.longitude = longitude5 + " " + getDirectionLongitude(longitude);
                break;

            // Signed variant of DM_mmm: -51.5074 gives -51°30.444'.
            case GPSCoordinateConverter.DM_mmm_PLUS_MINUS:
                String latitude6 = Location.convert(latitude, Location.FORMAT_MINUTES);
                latitude6 = parcerDM_mmm(latitude6, false, 3);
                returnValue.latitude = latitude6;

                String longitude6 = Location.convert(longitude, Location.FORMAT_MINUTES);
                longitude6 = parcerDM_mmm(longitude6, false, 3);
                returnValue.longitude = longitude6;
                break;

            case GPSCoordinateConverter.DD_dddddd:
                // Takes the absolute value and adds the letter, so -0.1277583 gives 0.127758° W.
                // The signed variant below gives -0.127758°.
                returnValue.latitude = Math.abs(formattedCoordinate(latitude)) + "" + SYMBOL_DEGREE + " " + getDirectionLatitude(latitude);
                returnValue.longitude = Math.abs(formattedCoordinate(longitude)) + "" + SYMBOL_DEGREE + " " + getDirectionLongitude(longitude);
                break;

            case GPSCoordinateConverter.DD_dddddd_PLUS_MINUS:
                returnValue.latitude = formattedCoordinate(latitude) + "" + SYMBOL_DEGREE;
                returnValue.longitude = formattedCoordinate(longitude) + "" + SYMBOL_DEGREE;
                break;

            case GPSCoordinateConverter.UTM:
                // The grid formats fill only the latitude field, with the full grid text plus a
                // trailing space. Longitude stays empty.
                String value = converter.latLon2UTM(latitude, longitude);
                // The character at index 2 is taken as the band letter. Every occurrence of that
                // character in the string is replaced by N or S according to the latitude sign.
                char UTM_BAND = value.charAt(2);
                returnValue.latitude = value.replace(UTM_BAND, getDirectionLatitude(latitude)) + " ";
                break;

            case GPSCoordinateConverter.MGRS:
                String mgrs = converter.latLon2MGRS(latitude, longitude);
                returnValue.latitude = mgrs + " ";
                break;

            case GPSCoordinateConverter.UTM_BANDS:
                String valueBand = converter.latLon2UTM(latitude, longitude);
                returnValue.latitude = valueBand + " ";
                break;

            // An unknown code returns a Coordinate whose fields are both still empty.
            default:
                //nothing do
                break;
        }

        return returnValue;
    }

    /**
     * Rounds to 6 decimal places: 51.50735089 times 1e6 is 51507350.89, which rounds to 51507351
     * and divides back to 51.507351.
     */
    private static double formattedCoordinate(double coordinate) {
        double value = 1000000;
        return Math.round(coordinate * value) / value;
    }

    /**
     * Rewrites a FORMAT_MINUTES string. The first colon becomes the degree sign and fraction
     * digits beyond decimals are cut (decimals 0 also drops the dot). A minute sign is then
     * appended, and when modeGPS is set a leading minus is removed.
     */
    private static String parcerDM_mmm(String textDMS, boolean modeGPS, int decimals) {
        StringBuilder builder = new StringBuilder(textDMS);
        try {
            int start = builder.indexOf(":");
            int end = start + 1;
            builder.replace(start, end, SYMBOL_DEGREE);
            start = builder.indexOf(".");
            end = builder.length();
            // trim only when there are more fraction digits than requested
            if (start >= 0 && end - start - 1 > decimals) {
                // With decimals 3 on "51°30.44400", the dot is at index 5 and five digits follow.
                // Characters from index 9 on are cut, leaving 51°30.444.
                builder.delete((decimals == 0) ? start : start + decimals + 1, end);
            }
            builder.append(SYMBOL_MINUTE);
            if (modeGPS) {
                if (builder.charAt(0) == '-') {
                    builder.deleteCharAt(0);
                }
            }
        } catch (Exception e) {
            // Input with no colon makes indexOf return -1 and replace throw, so the unparsed
            // string is returned unchanged.
            return textDMS;
        }
        return builder.toString();
    }

    /**
     * Same steps as parcerDM_mmm on a FORMAT_SECONDS string, with the second colon turned into the
     * minute sign and a seconds sign appended. Whole seconds have no dot, so start is -1 and
     * nothing is trimmed.
     */
    private static String parcerDMS_ss(String textDMS, boolean modeGPS, int decimals) {
        StringBuilder builder = new StringBuilder(textDMS);
        try {
            int start = builder.indexOf(":");
            int end = start + 1;
            builder.replace(start, end, SYMBOL_DEGREE);
            start = builder.indexOf(":");
            end = start + 1;
            builder.replace(start, end, SYMBOL_MINUTE);
            start = builder.indexOf(".");
            end = builder.length();
            // trim only when there are more fraction digits than requested
            if (start >= 0 && end - start - 1 > decimals) {
                builder.delete((decimals == 0) ? start : start + decimals + 1, end);
            }
            builder.append(SYMBOL_SECOND);
            if (modeGPS) {
                if (builder.charAt(0) == '-') {
                    builder.deleteCharAt(0);
                }
            }
        } catch (Exception e) {
            // Any exception returns the input unchanged, as in parcerDM_mmm.
            return textDMS;
        }
        return builder.toString();
    }

    /**
     * Drops the seconds fraction entirely, for example "51:30:26.64" becomes 51°30'26". Whole
     * seconds have no '.', and the second sign goes at the end.
     */
    private static String parcerDMS(String textDMS, boolean modeGPS) {
        StringBuilder builder = new StringBuilder(textDMS);
        try {
            int start = builder.indexOf(":");
            int end = start + 1;
            builder.replace(start, end, SYMBOL_DEGREE);
            start = builder.indexOf(":");
            end = start + 1;
            builder.replace(start, end, SYMBOL_MINUTE);
            start = builder.indexOf(".");
            if (start < 0) start = builder.length();
            // The seconds sign is inserted where the dot was, and everything after it is deleted.
            // So 24.98 ends as 24" with no rounding, and without a dot the sign goes at the end.
            builder.insert(start, SYMBOL_SECOND);
            builder.delete(start + 1, builder.length());
            if (modeGPS) {
                if (builder.charAt(0) == '-') {
                    builder.deleteCharAt(0);
                }
            }
        } catch (Exception e) {
            return textDMS;
        }
        return builder.toString();
    }

    /**
     * This method takes a degree of an angle as parameter and returns the geographical direction as String (e.g. S for south).
     *
     * @return The geographical direction in String notation.
     */
    public static String getDirectionFromDegrees(Context context, float bearing, boolean showElevationDegree,
                                                 boolean showInShortTermNotation) {
        StringBuilder retVal = new StringBuilder();
        // Eight 45° sectors are tested, each inclusive below and exclusive above. The N sector
        // wraps, so any bearing below 33.75 (including negatives) or at or above 348.75 gives N.
        // For example, 350 gives N and 100 gives E.
        if (showInShortTermNotation) {
            if (bearing >= 348.75 || bearing < 33.75)
                retVal.append(context.getResources().getString(R.string.text_N));
            if (bearing >= 33.75 && bearing < 78.75)
                retVal.append(context.getResources().getString(R.string.text_NE));
            if (bearing >= 78.75 && bearing < 123.75)
                retVal.append(context.getResources().getString(R.string.text_E));
            if (bearing >= 123.75 && bearing < 168.75)
                retVal.append(context.getResources().getString(R.string.text_SE));
            if (bearing >= 168.75 && bearing < 213.75)
                retVal.append(context.getResources().getString(R.string.text_S));
            if (bearing >= 213.75 && bearing < 258.75)
                retVal.append(context.getResources().getString(R.string.text_SW));
            if (bearing >= 258.75 && bearing < 303.75)
                retVal.append(context.getResources().getString(R.string.text_W));
            if (bearing >= 303.75 && bearing < 348.75)
                retVal.append(context.getResources().getString(R.string.text_NW));
        } else {
            // The long notation appends the resource for the opposite point in each sector, so a
            // bearing of 10 appends text_south and 100 appends text_west.
            if (bearing >= 348.75 || bearing < 33.75)
                retVal.append(context.getResources().getString(R.string.text_south));
            if (bearing >= 33.75 && bearing < 78.75)
                retVal.append(context.getResources().getString(R.string.text_south_west));
            if (bearing >= 78.75 && bearing < 123.75)
                retVal.append(context.getResources().getString(R.string.text_west));
            if (bearing >= 123.75 && bearing < 168.75)
                retVal.append(context.getResources().getString(R.string.text_north_west));
            if (bearing >= 168.75 && bearing < 213.75)
                retVal.append(context.getResources().getString(R.string.text_north));
            if (bearing >= 213.75 && bearing < 258.75)
                retVal.append(context.getResources().getString(R.string.text_north_east));
            if (bearing >= 258.75 && bearing < 303.75)
                retVal.append(context.getResources().getString(R.string.text_east));
            if (bearing >= 303.75 && bearing < 348.75)
                retVal.append(context.getResources().getString(R.string.text_south_east));
        }

        // The elevation text is appended after a space, in either notation.
        if (showElevationDegree) {
            retVal.append(" " + context.getResources().getString(R.string.text_elevation));
        }

        return retVal.toString();
    }

    /**
     * Zero counts as north here, and as east for longitude.
     */
    static char getDirectionLatitude(double value) {
        return value >= 0 ? 'N' : 'S';
    }

    static char getDirectionLongitude(double value) {
        return value >= 0 ? 'E' : 'W';
    }
}
