package app.map.model;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

/** An image laid flat on the map, added through a MapController. */
public class GroundOverlayOptions {

    private final com.google.android.gms.maps.model.GroundOverlayOptions options = new com.google.android.gms.maps.model.GroundOverlayOptions();

    public GroundOverlayOptions image(BitmapDescriptor image) {
        options.image(image);
        return this;
    }

    public GroundOverlayOptions anchor(float u, float v) {
        options.anchor(u, v);
        return this;
    }

    /** The image is placed at location and is width metres wide. */
    public GroundOverlayOptions position(LatLng location, float width) {
        options.position(location, width);
        return this;
    }

    public GroundOverlayOptions bearing(float bearing) {
        options.bearing(bearing);
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        options.transparency(transparency);
        return this;
    }

    public com.google.android.gms.maps.model.GroundOverlayOptions toGroundOverlayOptions() {
        return options;
    }
}
