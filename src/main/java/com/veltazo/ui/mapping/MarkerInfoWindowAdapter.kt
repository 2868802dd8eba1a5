/*
 * Supplies info-window contents for markers that have a photo in the shared marker-to-photo map.
 * getInfoWindow returns null, so the map keeps its default window frame and asks getInfoContents.
 * That method inflates a layout and fills it with the photo's image and formatted date. It returns
 * null when the marker has no photo or binding fails.
 */
package com.veltazo.ui.mapping

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.veltazo.R
import com.veltazo.model.Photo
import com.veltazo.util.DateFormatter

class MarkerInfoWindowAdapter(
    private val photoMarkers: HashMap<Marker, Photo>,
    private val context: Context
) : GoogleMap.InfoWindowAdapter {
    override fun getInfoWindow(marker: Marker): View? {
        return null
    }

    private fun bindPhotoInfo(marker: Marker, view: View): Boolean {
        val photo = photoMarkers[marker] ?: return false
        // Errors such as a missing view or an unparsable URI are printed and reported as false
        // instead of being thrown.
        return runCatching {
            view.findViewById<ImageView>(R.id.marker_info_image)!!.setImageURI(Uri.parse(photo.url))
            view.findViewById<TextView>(R.id.marker_info_text)!!.text = DateFormatter.formatPhotoDate(photo, context)
        }.onFailure { it.printStackTrace() }.isSuccess
    }

    override fun getInfoContents(marker: Marker): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.item_marker_info_layout, null)
        // Returning null lets the map fall back to its default contents for this marker.
        return if (bindPhotoInfo(marker, view)) view else null
    }
}
