/*
 * Converts each photo's latitude and longitude into a LatLng, preserving order.
 */
package com.veltazo.ui.mapping

import com.google.android.gms.maps.model.LatLng
import com.veltazo.model.Photo

class PhotoLatLngMapper {

    fun toLatLngs(photos: List<Photo>): List<LatLng> {
        return photos.map { LatLng(it.latitude.toDouble(), it.longitude.toDouble()) }
    }
}
