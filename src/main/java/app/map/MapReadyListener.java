package app.map;

/** Told once the map of a {@link MapFragment} can be used. */
public interface MapReadyListener {
    void onMapReady(MapController controller);
}
