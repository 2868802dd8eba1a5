/*
 * Stand-in for Google Maps' Polygon (play-services-maps needs the Play services app): an area the
 * stand-in map keeps, with the state the app changes on it.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<LatLng> points;
    private boolean visible = true;
    private int fillColor;
    private int strokeColor = 0xff000000;
    private float strokeWidth = 10.0f;

    /** Made by the stand-in GoogleMap.addPolygon. */
    public Polygon(PolygonOptions options) {
        this.points = new ArrayList<>(options.points);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
