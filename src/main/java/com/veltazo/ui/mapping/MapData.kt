/*
 * Pairs a list of photos with a list of map coordinates.
 */
package com.veltazo.ui.mapping

import com.google.android.gms.maps.model.LatLng
import com.veltazo.model.Photo

data class MapData(val photos: List<Photo>, val points: List<LatLng>)
