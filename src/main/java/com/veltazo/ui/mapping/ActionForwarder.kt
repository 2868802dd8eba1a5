package com.veltazo.ui.mapping

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

/**
 * Adapts a lambda to GoogleMap.OnInfoWindowClickListener, passing each marker straight through.
 */
class ActionForwarder(private val action: (Marker) -> Unit) : GoogleMap.OnInfoWindowClickListener {
    override fun onInfoWindowClick(marker: Marker) {
        action.invoke(marker)
    }
}
