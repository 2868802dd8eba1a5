/*
 * Holds the photo map state and exposes it to the map screen as flows. processPhotos copies the
 * list, then in viewModelScope prepares it, sorts it by date and converts it to map points. It
 * stores the area and length of those points and emits the points with the photos as MapData.
 * setBottomLineValue later formats the stored area or length, and the shared flows have no replay,
 * so a value emitted while no collector is active is lost.
 */
package com.veltazo.ui.mapping

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.veltazo.model.Photo
import com.veltazo.util.UnitFormatter
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import photos.PhotoListUtils
import preferences.SharedPrefsManager
import measurement.UnitType

class MappingViewModel @Inject constructor(sharedPrefsManager: SharedPrefsManager) : ViewModel() {

    val photos = arrayListOf<Photo>()

    val bottomLineLiveData = MutableLiveData<MapMode?>(null)

    val measurementSystem = sharedPrefsManager.isMetricUnits

    private val clusterState = MutableSharedFlow<MapData>()
    private val clusterStateFlow: SharedFlow<MapData> = clusterState.asSharedFlow()

    private val latLngsChannel = MutableSharedFlow<List<LatLng?>>()
    private val latLngsFlow: SharedFlow<List<LatLng?>> = latLngsChannel.asSharedFlow()

    val bottomLineFlow = MutableStateFlow<MeasurementValue?>(null)

    val directionsVisibilityFlow = MutableSharedFlow<HashSet<String>>()

    private val boundsCalculator = PhotoLatLngMapper()
    /**
     * Holds the texts of filters that are not selected, because setFilterSelected adds a text when
     * it is deselected and removes it when it is selected.
     */
    private val selectedFilters = HashSet<String>()

    val clusterStates: SharedFlow<MapData>
        get() = clusterStateFlow

    val latLngs: SharedFlow<List<LatLng?>>
        get() = latLngsFlow

    private var centerLatitude = 0.0
    private var centerLongitude = 0.0

    /**
     * Stores the enclosed area in square metres in centerLatitude and the path length in metres in
     * centerLongitude; setBottomLineValue reads them back for AREA and DISTANCE.
     */
    private fun updateBounds(mapPoints: List<LatLng?>) {
        this.centerLatitude = SphericalUtil.computeArea(mapPoints)
        this.centerLongitude = SphericalUtil.computeLength(mapPoints)
    }

    /**
     * The copy into photos happens at once, so refreshLatLngBounds sees the new list before the
     * coroutine finishes.
     */
    fun processPhotos(photos: List<Photo>) {
        this.photos.clear()
        this.photos.addAll(photos)
        viewModelScope.launch {
            val sortedPhotos = PhotoListUtils.preparePhotos(this@MappingViewModel.photos)
                .sortedBy { it.date }
            val mapPoints = boundsCalculator.toLatLngs(sortedPhotos)
            updateBounds(mapPoints)
            clusterState.emit(MapData(sortedPhotos, mapPoints))
        }
    }

    fun setBottomLineValue(mapMode: MapMode?) {
        viewModelScope.launch {
            // Any other mode, null included, emits null and clears the bottom line.
            val value = when (mapMode) {
                MapMode.DISTANCE -> UnitFormatter.formatMeasurement(centerLongitude, measurementSystem, UnitType.DISTANCE)
                MapMode.AREA -> UnitFormatter.formatMeasurement(centerLatitude, measurementSystem, UnitType.AREA)
                else -> null
            }
            value
                ?.let { bottomLineFlow.emit(MeasurementValue(it.text, it.unit)) }
                ?: bottomLineFlow.emit(null)
        }
    }

    fun emitDirectionsVisibility() {
        viewModelScope.launch {
            directionsVisibilityFlow.emit(selectedFilters)
        }
    }

    fun setFilterSelected(text: String, selected: Boolean) {
        if (selected) {
            selectedFilters.remove(text)
        } else {
            selectedFilters.add(text)
        }
        emitDirectionsVisibility()
    }

    fun refreshLatLngBounds() {
        viewModelScope.launch {
            // Uses photos as stored, without the preparation and sorting that processPhotos
            // applies.
            latLngsChannel.emit(boundsCalculator.toLatLngs(photos))
        }
    }
}
