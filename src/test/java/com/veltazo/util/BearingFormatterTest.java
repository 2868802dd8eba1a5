/*
 * Checks BearingFormatter's text for each coordinate format index and its compass point for a
 * bearing. The London and Sydney constants are the inputs. The hemisphere and signed cases show
 * how minutes and seconds are derived: 51.5074 has 0.5074 × 60 = 30.444 minutes and 0.444 × 60 =
 * 26.64 seconds, so format 1 rounds this to 26, format 3 keeps 26.64 and format 5 stops at 30.444.
 */
package com.veltazo.util;

import static org.junit.Assert.assertEquals;

import com.veltazo.model.Coordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BearingFormatterTest {

    private static final double LONDON_LAT = 51.5074;
    private static final double LONDON_LON = -0.1278;
    private static final double SYDNEY_LAT = -33.8568;
    private static final double SYDNEY_LON = 151.2153;

    /**
     * Most cases use London, which is north and west, so both sign handling and the W side are
     * exercised.
     */
    private static void assertFormat(int format, String latitude, String longitude) {
        assertFormat(format, LONDON_LAT, LONDON_LON, latitude, longitude);
    }

    private static void assertFormat(int format, double lat, double lon, String latitude, String longitude) {
        Coordinate c = BearingFormatter.formatCoordinate(format, lat, lon);
        // The format index is in the message, so a failure names the format that broke.
        assertEquals("format " + format + " latitude", latitude, c.latitude);
        assertEquals("format " + format + " longitude", longitude, c.longitude);
    }

    @Test
    public void hemisphereFormatsDropTheSignAndNameTheSide() {
        // The longitude gives 0.1278 × 60 = 7.668 minutes and 0.668 × 60 = 40.08 seconds, shown as
        // 40 after rounding.
        assertFormat(1, "51°30'26\"N", "0°7'40\"W");
        assertFormat(3, "51°30'26.64\" N", "0°7'40.08\" W");
        assertFormat(5, "51°30.444' N", "0°7.668' W");
        assertFormat(7, "51.5074° N", "0.1278° W");
        assertFormat(9, "N 51°30.444'", "W 0°7.668'");
        assertFormat(10, "N 51.5074°", "W 0.1278°");
    }

    @Test
    public void signedFormatsKeepTheMinus() {
        // Format 0 is the decimal degrees without any symbol.
        assertFormat(0, "51.5074", "-0.1278");
        assertFormat(2, "51°30'26\"", "-0°7'40\"");
        assertFormat(4, "51°30'26.64\"", "-0°7'40.08\"");
        assertFormat(6, "51°30.444'", "-0°7.668'");
        assertFormat(8, "51.5074°", "-0.1278°");
    }

    @Test
    public void wholeMinutesAndSecondsKeepTheirDigits() {
        // 51.5 is exactly 51°30'0" and -0.25 is 0°15'0": Location.convert gives no '.'. One
        // format for each of the three parsers.
        assertFormat(1, 51.5, -0.25, "51°30'0\"N", "0°15'0\"W");
        // With whole seconds, format 3 shows 0 and not 0.0.
        assertFormat(3, 51.5, -0.25, "51°30'0\" N", "0°15'0\" W");
        assertFormat(5, 51.5, -0.25, "51°30' N", "0°15' W");
    }

    @Test
    public void gridFormatsPutTheWholeReferenceInLatitude() {
        // UTM, UTM with bands and MGRS put the whole reference, with a trailing space, into
        // latitude, and leave longitude empty.
        assertFormat(Constants.UTM_COORDINATES_INDEX, "30N 699316 5710163 ", "");
        assertFormat(Constants.UTM_BANDS_COORDINATES_INDEX, "30U 699316 5710163 ", "");
        assertFormat(Constants.MGRS_COORDINATES_INDEX, "30U XC 99316 10163 ", "");

        // south of the equator UTM names the hemisphere S instead of band H
        assertEquals("56S 334900 6252288 ",
                BearingFormatter.toCoordinate(Constants.UTM_COORDINATES_INDEX, SYDNEY_LAT, SYDNEY_LON).latitude);
        // Sydney lies in latitude band H, which the banded form and MGRS both show.
        assertEquals("56H 334900 6252288 ",
                BearingFormatter.toCoordinate(Constants.UTM_BANDS_COORDINATES_INDEX, SYDNEY_LAT, SYDNEY_LON).latitude);
        assertEquals("56H LH 34900 52288 ",
                BearingFormatter.toCoordinate(Constants.MGRS_COORDINATES_INDEX, SYDNEY_LAT, SYDNEY_LON).latitude);
    }

    @Test
    public void bearingGivesTheCompassPointOfItsSector() {
        // Bearings 0 through 33 are N, and 34 already starts NE.
        assertEquals("N", BearingFormatter.format(0));
        assertEquals("N", BearingFormatter.format(33));
        assertEquals("NE", BearingFormatter.format(34));
        assertEquals("E", BearingFormatter.format(90));
        assertEquals("S", BearingFormatter.format(180));
        // toCompassPoint gives the same points: 348 is still NW and 349 returns to N, so N covers
        // 349 up to 33.
        assertEquals("NW", BearingFormatter.toCompassPoint(348));
        assertEquals("N", BearingFormatter.toCompassPoint(349));
    }
}
