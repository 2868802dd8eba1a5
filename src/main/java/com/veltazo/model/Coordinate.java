/*
 * Holds a latitude and longitude as strings, empty by default; toString labels both.
 */
package com.veltazo.model;

public class Coordinate {
    public String latitude = "";
    public String longitude = "";


    @Override
    public String toString() {
        return "Latitude: " + latitude + " | Longitude: " + longitude;
    }
}
