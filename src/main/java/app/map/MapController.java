/*
 * Wraps one GoogleMap. The app's option builders are converted to Maps SDK options, and the app's
 * callback types are adapted to SDK listeners. Every call goes straight to the map, and the map is
 * the only state kept.
 */
package app.map;

import android.graphics.Bitmap;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.Marker;

import app.map.model.GroundOverlayOptions;
import app.map.model.MarkerOptions;

/** The app's handle on one map: markers, overlays, camera, settings and snapshots. */
public class MapController {

    public interface SnapshotCallback {
        void onSnapshot(Bitmap bitmap);
    }

    private final GoogleMap map;

    public MapController(GoogleMap map) {
        this.map = map;
    }

    public Marker addMarker(MarkerOptions options) {
        return map.addMarker(options.toMarkerOptions());
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return map.addGroundOverlay(options.toGroundOverlayOptions());
    }

    /** Removes every marker and overlay drawn so far. */
    public void clearOverlays() {
        map.clear();
    }

    /** Zooms in place, around the current camera target. */
    public void setZoom(float zoom) {
        CameraPosition position = map.getCameraPosition();
        // CameraPosition.fromLatLngZoom keeps the current target but sets tilt and bearing to 0,
        // so a rotated or tilted view is flattened.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(position.target, zoom)));
    }

    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update);
    }

    public void setMapType(int type) {
        map.setMapType(type);
    }

    public UiSettings getUiSettings() {
        return map.getUiSettings();
    }

    public void setMyLocationEnabled(boolean enabled) {
        map.setMyLocationEnabled(enabled);
    }

    public void setOnMapLoadedCallback(Runnable callback) {
        // Method references adapt the app's callback types to the SDK listener interfaces.
        map.setOnMapLoadedCallback(callback::run);
    }

    public void takeSnapshot(SnapshotCallback callback) {
        // The bitmap comes later, through the callback, not as a return value.
        map.snapshot(callback::onSnapshot);
    }
}
