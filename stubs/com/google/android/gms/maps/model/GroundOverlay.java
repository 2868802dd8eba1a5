/*
 * Stand-in for Google Maps' GroundOverlay (play-services-maps needs the Play services app): an
 * overlay the stand-in map keeps.
 */
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private final BitmapDescriptor image;
    private final LatLng location;
    private final float width;
    private final float bearing;
    private final float transparency;

    /** Made by the stand-in GoogleMap.addGroundOverlay. */
    public GroundOverlay(GroundOverlayOptions options) {
        if (options.image == null || options.location == null) {
            throw new IllegalArgumentException("an image and a position are required");
        }
        this.image = options.image;
        this.location = options.location;
        this.width = options.width;
        this.bearing = options.bearing;
        this.transparency = options.transparency;
    }
}
