/*
 * Stand-in for Google Maps' GroundOverlayOptions (play-services-maps needs the Play services app):
 * an image laid on the ground at a position, with a width in metres.
 */
package com.google.android.gms.maps.model;

/**
 * Gathers one ground overlay's settings through chained setters that each return this; bearing
 * wraps into [0, 360), so -90 becomes 270, and a null image or position, negative width or
 * transparency outside [0, 1] throws.
 */
public final class GroundOverlayOptions {
    BitmapDescriptor image;
    float anchorU = 0.5f;
    float anchorV = 0.5f;
    LatLng location;
    float width;
    float bearing;
    float transparency;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        if (image == null) {
            throw new IllegalArgumentException("imageDescriptor must not be null");
        }
        this.image = image;
        return this;
    }

    public GroundOverlayOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public GroundOverlayOptions position(LatLng location, float width) {
        if (location == null) {
            throw new IllegalArgumentException("Location must be specified");
        }
        if (width < 0.0f) {
            throw new IllegalArgumentException("Width must be non-negative");
        }
        this.location = location;
        this.width = width;
        return this;
    }

    public GroundOverlayOptions bearing(float bearing) {
        this.bearing = (bearing % 360.0f + 360.0f) % 360.0f;
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        if (transparency < 0.0f || transparency > 1.0f) {
            throw new IllegalArgumentException("Transparency must be in the range [0..1]");
        }
        this.transparency = transparency;
        return this;
    }
}
