/*
 * Builder that gathers a position and an icon in one SDK MarkerOptions; each setter returns this
 * for chaining.
 */
package app.map.model;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

/** A marker to add through a MapController. */
public class MarkerOptions {

    private final com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();

    public MarkerOptions position(LatLng position) {
        options.position(position);
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        options.icon(icon);
        return this;
    }

    /**
     * Returns the held instance itself, so later setter calls also change what was returned.
     */
    public com.google.android.gms.maps.model.MarkerOptions toMarkerOptions() {
        return options;
    }
}
