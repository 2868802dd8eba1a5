/*
 * Stand-in for Google Maps' Marker (play-services-maps needs the Play services app): a marker that
 * the stand-in map keeps, with the state the app changes on it.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private float rotation;
    private boolean visible = true;

    /** Made by the stand-in GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("a position is required");
        }
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.rotation = options.rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isVisible() {
        return visible;
    }
}
