package com.veltazo.activity;

import com.google.android.gms.maps.GoogleMap;

/**
 * Draws the photos of the old photo map once the map has loaded, since the markers, arcs and the
 * camera fit need a laid-out map.
 */
class MappingMapListener implements GoogleMap.OnMapLoadedCallback {

    private final MappingActivity activity;

    MappingMapListener(MappingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapLoaded() {
        activity.drawPhotos();
    }
}
