/*
 * Holds a formatted latitude and longitude as text; both start empty.
 */
package com.veltazo.util;

public class Coordinate {
    public String latitude = "";
    public String longitude = "";

    public String toString() {
        return "Latitude: " + latitude + " | Longitude: " + longitude;
    }
}
