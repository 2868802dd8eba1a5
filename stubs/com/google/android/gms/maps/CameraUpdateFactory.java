/*
 * Stand-in for Google Maps' CameraUpdateFactory (play-services-maps needs the Play services app).
 * newLatLngBounds centres the box and picks the largest zoom at which it fits the map less the
 * padding, on the Web Mercator projection (the world is 256 dp wide at zoom 0).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MAX_ZOOM = 21.0f;
    static final float MIN_ZOOM = 2.0f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((current, w, h, density) -> cameraPosition);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((current, w, h, density) -> CameraPosition.fromLatLngZoom(latLng, current.zoom));
    }

    /**
     * Google Maps throws IllegalStateException when this update is applied before the map has been
     * laid out, but this stub always works out a zoom from whatever size it is given.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, w, h, density) -> {
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0) {
                lngSpan += 360.0;
            }
            double lngFraction = lngSpan / 360.0;
            double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
            double worldPx = 256.0 * density;
            double availableW = Math.max(1, w - 2 * padding);
            double availableH = Math.max(1, h - 2 * padding);
            double zoomW = lngFraction > 0 ? log2(availableW / (worldPx * lngFraction)) : MAX_ZOOM;
            double zoomH = latFraction > 0 ? log2(availableH / (worldPx * latFraction)) : MAX_ZOOM;
            float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomW, zoomH)));
            return CameraPosition.fromLatLngZoom(bounds.getCenter(), zoom);
        });
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
