/*
 * Stand-in for Google Maps' LocationSource (play-services-maps needs the Play services app): a
 * source of location fixes for the my-location layer.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
