package com.veltazo.ui.mapping

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

/**
 * Adapts a lambda to GoogleMap.OnInfoWindowLongClickListener, passing each marker straight through.
 */
class SecondaryActionForwarder(private val action: (Marker) -> Unit) : GoogleMap.OnInfoWindowLongClickListener {
    override fun onInfoWindowLongClick(marker: Marker) {
        action.invoke(marker)
    }
}
