/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps needs the Play services app, which no
 * machine here has). It draws no tiles: it keeps the markers, lines, areas, overlays, camera
 * position and settings that the app gives it, shows the map type as a plain background colour,
 * and calls the callbacks on the main thread (camera idle after each camera move, map loaded
 * once a callback is set).
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    private final View view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
    private float maxZoom = CameraUpdateFactory.MAX_ZOOM;
    private boolean myLocationEnabled;
    private int mapType;
    private Location myLocation;
    private LocationSource locationSource;
    private OnCameraIdleListener cameraIdleListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnInfoWindowLongClickListener infoWindowLongClickListener;

    /** Made by the stand-in SupportMapFragment over its plain view. */
    GoogleMap(View view) {
        this.view = view;
        setMapType(MAP_TYPE_NORMAL);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        int color;
        if (type == MAP_TYPE_SATELLITE) {
            color = Color.rgb(46, 64, 50);
        } else if (type == MAP_TYPE_HYBRID) {
            color = Color.rgb(62, 84, 66);
        } else {
            color = Color.rgb(236, 232, 222);
        }
        view.setBackgroundColor(color);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Before layout the map is taken to fill the screen.
        int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        CameraPosition next = update.move.apply(cameraPosition, width, height, metrics.density);
        float zoom = Math.max(CameraUpdateFactory.MIN_ZOOM, Math.min(maxZoom, next.zoom));
        cameraPosition = CameraPosition.fromLatLngZoom(next.target, zoom);
        OnCameraIdleListener listener = cameraIdleListener;
        if (listener != null) {
            mainHandler.post(listener::onCameraIdle);
        }
    }

    /** Moves at once: the stand-in has nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = Math.max(CameraUpdateFactory.MIN_ZOOM, Math.min(CameraUpdateFactory.MAX_ZOOM, maxZoomPreference));
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** The stand-in has nothing to render, so the callback runs as soon as the main thread is free. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            mainHandler.post(callback::onMapLoaded);
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * With a location source, turning the layer on activates it and keeps the fixes it sends;
     * turning it off deactivates it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(location -> myLocation = location);
            } else {
                locationSource.deactivate();
            }
        }
    }

    public void setLocationSource(LocationSource source) {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (myLocationEnabled && source != null) {
            source.activate(location -> myLocation = location);
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        infoWindowLongClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options);
        groundOverlays.add(overlay);
        return overlay;
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(android.graphics.Bitmap snapshot);
    }

    /** Draws the plain map view (its background colour) into a bitmap of the view's size. */
    public void snapshot(SnapshotReadyCallback callback) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        mainHandler.post(() -> callback.onSnapshotReady(bitmap));
    }

    /** What the map shows: its markers, lines and areas, each in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    /** A user's tap (or long press) on the info window of a marker: calls the listener set for it. */
    public void performInfoWindowClick(Marker marker, boolean longPress) {
        if (longPress && infoWindowLongClickListener != null) {
            infoWindowLongClickListener.onInfoWindowLongClick(marker);
        } else if (!longPress && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** Removes every marker, line, area and overlay. */
    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        groundOverlays.clear();
    }
}
