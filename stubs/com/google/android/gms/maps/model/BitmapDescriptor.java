/*
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps needs the Play services app): the
 * image of a marker or overlay, kept as a default-marker hue, a bitmap or a drawable resource.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final float hue;
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(float hue, Bitmap bitmap, int resourceId) {
        this.hue = hue;
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
