/*
 * Pairs a direction string with a map marker, exposing both through read-only getters.
 */
package com.veltazo.ui.mapping

import com.google.android.gms.maps.model.Marker

class MarkerDirection(private val direction: String, private val marker: Marker) {
    fun getDirection(): String {
        return direction
    }
    fun getMarker(): Marker {
        return marker
    }
}
