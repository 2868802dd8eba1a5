package app.map;

import com.google.android.gms.maps.SupportMapFragment;

/** A map page that hands its map to a {@link MapReadyListener}, wrapped in a {@link MapController}. */
public class MapFragment extends SupportMapFragment {

    public void setMapReadyListener(MapReadyListener listener) {
        getMapAsync(map -> listener.onMapReady(new MapController(map)));
    }
}
