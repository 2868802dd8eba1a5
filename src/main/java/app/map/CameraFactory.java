package app.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

/** Camera moves for a {@link MapController}. */
public final class CameraFactory {

    private CameraFactory() {
    }

    /** Shows the whole box, with the padding (px) kept free at each edge. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return CameraUpdateFactory.newLatLngBounds(bounds, padding);
    }
}
