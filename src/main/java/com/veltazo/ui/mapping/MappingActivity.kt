/*
 * Shows a selected set of photos on a Google map as a route, with coloured pins, bearing arcs,
 * per-segment distance labels, a polyline and a polygon. The user switches between direction,
 * distance, area and user modes, and can export or share the photos. The photo list comes from the
 * launching intent and goes to MappingViewModel. It returns through the clusterStates flow, which
 * either creates the map fragment or redraws on the existing map. Mode changes travel through
 * bottomLineLiveData: the buttons set it, and its observer toggles the visibility of the overlays
 * that rendering creates hidden. The marker collections are shared by rendering, the observers and
 * setSelectedPhotos, which must empty them together with the map before a new list is processed.
 */
package com.veltazo.ui.mapping

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.SphericalUtil
import com.google.maps.android.ui.IconGenerator
import com.veltazo.R
import com.veltazo.activity.PhotoProfileActivity
import com.veltazo.model.Photo
import com.veltazo.util.BearingFormatter
import com.veltazo.util.LocationPermissionHelper
import com.veltazo.util.LocationTracker
import com.veltazo.util.PhotoExporter
import com.veltazo.util.UnitFormatter
import com.veltazo.util.collectWithLifecycle
import com.veltazo.widget.ShareBottomSheet
import common.hide
import common.show
import app.databinding.MapButtonsBinding
import app.databinding.MappingBinding
import app.export.PhotoExportFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import measurement.UnitType
import measurement.MeasurementType
import app.photo.BatchListener
import app.photo.PhotoHelper

/**
 * Implements ShareBottomSheet.ShareListener so the share sheet's export, email and album buttons
 * call back into this activity; the photo, edit and show-on-map callbacks are left empty.
 */
class MappingActivity : HiltMappingActivityBase(), ShareBottomSheet.ShareListener {
    private var _binding: MappingBinding? = null
    /**
     * Throws if read before onCreate inflates the layout, so every view access must come after
     * that point.
     */
    private val binding: MappingBinding get() = _binding!!

    /**
     * Set as soon as getMapAsync delivers the map. While it is null, the marker helpers add
     * nothing and clusterStates emissions create the map fragment instead of rendering.
     */
    private var map: GoogleMap? = null
    private var polyline: Polyline? = null
    private var polygon: Polygon? = null
    private var progressDialog: ProgressDialog? = null
    private lateinit var exportManager: PhotoExporter

    private val viewModel: MappingViewModel by viewModels()
    /**
     * Maps each coloured pin to its photo. The info window adapter and the click and long-click
     * handlers resolve markers through it, so arc and distance markers, which are not in it, do
     * nothing on those events.
     */
    private val markerPhotos = HashMap<Marker, Photo>()
    /**
     * Bearing arc markers paired with their photo's direction text, so the direction filter can
     * hide or show them by direction.
     */
    private val directionMarkers = ArrayList<MarkerDirection>()
    /**
     * Segment distance labels, shown only in distance mode.
     */
    private val distanceMarkers = ArrayList<Marker>()

    private val photoEditLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == 7532) {
            result.data?.extras?.let { extras ->
                val wereEdited = extras.getBoolean("photos_were_edited_flag")
                val selectedPhotos = extras.getParcelableArrayList<Photo>("extra_selected_photos_key")

                selectedPhotos?.let {
                    // An empty selection leaves nothing to map, so the view model's list is
                    // cleared first and onBackPressed hands back an empty list.
                    if (it.isEmpty()) {
                        viewModel.photos.clear()
                        onBackPressed()
                    } else if (it.size != viewModel.photos.size || wereEdited) {
                        setSelectedPhotos(it)
                    }
                }
            }
        }
    }

    /**
     * Passes PhotoExportFragment results to onExportResult, which continues or stops the export
     * started by onExportClick or onEmailClick.
     */
    private val exportListener = PhotoExportFragment.ExportCallback { isEmail, isSuccess, message, photos ->
        onExportResult(isEmail, isSuccess, message, photos)
    }

    /**
     * Creates a new SupportMapFragment on each call and replaces the one in mappingMap. The map
     * reference is stored at once, so later cluster states draw on it directly instead of adding
     * another fragment.
     */
    @SuppressLint("MissingPermission")
    private fun addMapFragment(photos: List<Photo>, points: List<LatLng>) {
        val mapFragment = SupportMapFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.mappingMap, mapFragment)
            .commit()

        mapFragment.getMapAsync { googleMap ->
            map = googleMap

            if (googleMap != null) {
                googleMap.setMapType(4)
                googleMap.setMyLocationEnabled(false)
                googleMap.getUiSettings().setMyLocationButtonEnabled(false)
                googleMap.getUiSettings().setCompassEnabled(false)
                googleMap.getUiSettings().setZoomControlsEnabled(true)
                googleMap.setMaxZoomPreference(20f)

                // Rendering waits for the loaded callback because fitCameraToRoute uses
                // newLatLngBounds with padding, which needs a map that has already been laid out.
                googleMap.setOnMapLoadedCallback {
                    onMapLayoutReady(photos, points, googleMap)
                }
            }
        }
    }

    /**
     * Reveals the mode buttons only once the map is ready; renderRouteOf hides them again when
     * there is a single photo.
     */
    private fun onMapLayoutReady(photos: List<Photo>, points: List<LatLng>, googleMap: GoogleMap) {
        binding.mappingButtons.root.show()

        renderRouteOf(photos, points, googleMap)
    }

    /**
     * Adds overlays to the map and entries to the marker lists without clearing either;
     * setSelectedPhotos is what empties them before a new list is processed. An empty photo list
     * ends the screen through onBackPressed.
     */
    private fun renderRouteOf(photos: List<Photo>, points: List<LatLng>, googleMap: GoogleMap) {
        if (photos.isEmpty()) {
            onBackPressed()
            return
        }
        else if (photos.size > 1) {
            // add colored markers to show the photos sequence
            addNumberedMarkers(photos)
            // Arc markers start hidden and stay so until the directionsVisibilityFlow collector
            // shows the directions that are not filtered out.
            addDirectionMarkers(photos)

            // add polyline
            addPolyline(points, googleMap)

            // add polygon
            addPolygon(points, googleMap)

            // add distance labels between consecutive photos
            addDistanceLabels(photos)

            // adjust the map location
            fitCameraToRoute(points)

            // Info windows open only for pins found in markerPhotos. A tap opens that photo's
            // profile, and a confirmed long press redraws with the photo removed, where List minus
            // drops its first equal element.
            googleMap.setInfoWindowAdapter(MarkerInfoWindowAdapter(markerPhotos, this))

            // open the photo profile of the clicked marker
            googleMap.setOnInfoWindowClickListener { markerClicked ->
                markerPhotos[markerClicked]?.let {
                    // The photo id, converted to Int, becomes the photoId extra; openPhotoProfile
                    // ignores negative values.
                    openPhotoProfile(photos, it.id.toInt())
                }
            }

            // ask before removing the photo of the marker from the selection
            googleMap.setOnInfoWindowLongClickListener { marker ->
                AlertDialog.Builder(this)
                    .setMessage(R.string.remove_pin)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        markerPhotos[marker]?.let { photo ->
                            setSelectedPhotos(photos - photo)
                        }
                    }
                    .setNegativeButton(R.string.cancel) { _, _ -> }
                    .show()
            }
        } else { // photos.size == 1
            // With one photo, no route, polygon or distance labels are created. The mode buttons,
            // list button, measurement text and direction toggles are hidden, and info window
            // listeners left from an earlier multi-photo render are removed.
            addNumberedMarkers(photos)
            addDirectionMarkers(photos)
            // A single point still builds valid bounds, so the camera centers on the photo.
            fitCameraToRoute(points)

            // a single photo has no route to measure
            binding.apply {
                mappingButtons.root.hide()
                mapListButton.hide()
                calculationsView.hide()
                mapToggleButton.hide() // the photo direction toggle buttons
            }

            googleMap.setInfoWindowAdapter(null)
            googleMap.setOnInfoWindowClickListener(null)
            googleMap.setOnInfoWindowLongClickListener(null)
        }

        // Assigning the current value again, or DIRECTION when there is none, makes the LiveData
        // deliver to its observer. onModeChanged then applies the mode to the overlays just
        // created hidden. For example, redrawing while in AREA re-emits AREA, and the new polygon
        // becomes visible.
        viewModel.bottomLineLiveData.apply {
            value?.let {
                value = it
            } ?: run {
                value = MapMode.DIRECTION
            }
        }
    }

    /**
     * Runs in onCreate before loadSelectedPhotos.
     */
    private fun initObservers() {
        lifecycleScope.launch {
            viewModel.clusterStates.collect { value ->
                val newTitle = when (value.photos.size) {
                    0 -> ""
                    1 -> formatBearingLabel(value.photos.first())
                    else -> getString(R.string.several_photos_selected_string, value.photos.size.toString())
                }

                binding.mapTitle.text = newTitle
                // Draws on the existing map or, when none exists yet, adds the map fragment, which
                // renders once the map has loaded.
                map?.let { googleMap ->
                    renderRouteOf(value.photos, value.points, googleMap)
                } ?: run {
                    addMapFragment(value.photos, value.points)
                }
            }
        }

        // Every delivered value, including a re-assigned equal one, runs onModeChanged.
        viewModel.bottomLineLiveData.observe(this) { selectedButton ->
            onModeChanged(selectedButton)
        }

        // Refits the camera whenever the view model publishes new route points.
        collectWithLifecycle(this, viewModel.latLngs) { latLngs ->
            fitCameraToRoute(latLngs)
        }

        // Observe the hashset of selected directions for photos
        collectWithLifecycle(this, viewModel.directionsVisibilityFlow) { selectedFilters ->
            binding.mapToggleButton.setButtonsInitialState(selectedFilters)
            // The collected set names the directions to hide: an arc is visible only when its
            // direction is not in the set.
            directionMarkers.forEach {
                it.getMarker().setVisible(!selectedFilters.contains(it.getDirection()))
            }
        }

        collectWithLifecycle(this, viewModel.bottomLineFlow) { value ->
            val textView = binding.calculationsView

            // A null value hides the measurement text; otherwise the value and unit name are shown
            // as an approximate distance or area.
            value?.let {
                val measurementName = getString(it.measurementType.nameResId)

                // This when has no else branch, so any new MeasurementType needs a branch here
                // before the code compiles.
                val infoText = when (it.measurementType) {
                    MeasurementType.METER,
                    MeasurementType.FOOT,
                    MeasurementType.KILOMETER,
                    MeasurementType.MILE -> {
                        getString(R.string.mapping_approximate_distance, it.value, measurementName)
                    }

                    MeasurementType.SQUARE_FOOT,
                    MeasurementType.SQUARE_METER,
                    MeasurementType.SQUARE_KILOMETER,
                    MeasurementType.SQUARE_MILE -> {
                        getString(R.string.mapping_approximate_area, it.value, measurementName)
                    }
                }

                textView.text = infoText

                textView.show()
            } ?: run {
                textView.hide()
            }
        }
    }

    /**
     * Applies a mode to the buttons and overlays and reports it to the view model; it runs for
     * every bottomLineLiveData value.
     */
    private fun onModeChanged(selectedButton: MapMode?) {
        // Set the correct button as selected
        updateModeButtons(selectedButton)

        // In direction mode, the toggle row appears only with more than one photo, and the view
        // model is asked to emit direction visibility.
        if (selectedButton == MapMode.DIRECTION) {
            if (viewModel.photos.size > 1) {
                binding.mapToggleButton.show()
            } else {
                binding.mapToggleButton.hide()
            }

            binding.mappingButtons.directionButton.show()

            viewModel.emitDirectionsVisibility()
        } else {
            // Leaving direction mode hides every arc marker, whatever the filter holds.
            clearBearingSelection()

            binding.mapToggleButton.hide()
        }

        // show/hide the distance labels
        distanceMarkers.forEach {
            // Distance labels and the polyline show only in DISTANCE, and the polygon only in
            // AREA; USER or null hides all three.
            it.setVisible(selectedButton == MapMode.DISTANCE)
        }

        // show/hide the polyline
        polyline?.setVisible(selectedButton == MapMode.DISTANCE)

        // show/hide the polygon
        polygon?.setVisible(selectedButton == MapMode.AREA)

        // The view model receives the mode last, after the map already reflects it.
        viewModel.setBottomLineValue(selectedButton)
    }

    /**
     * Closes the photo points, in order, into a filled shape that stays hidden until area mode.
     */
    private fun addPolygon(points: List<LatLng>, googleMap: GoogleMap) {
        polygon = googleMap.addPolygon(PolygonOptions().addAll(points)).apply {
            setVisible(false)
            setFillColor(ContextCompat.getColor(this@MappingActivity, R.color.app_green_semi_transparent))
            setStrokeColor(ContextCompat.getColor(this@MappingActivity, R.color.app_green))
            setStrokeWidth(2.5f)
        }
    }

    /**
     * Adds one arc for each photo whose marker the map accepted. The toggle widget gets the
     * distinct direction texts, so duplicate directions produce one toggle.
     */
    private fun addDirectionMarkers(photos: List<Photo>) {
        val setOfDirectionValues = HashSet<String>()

        photos.forEach { photo ->
            val marker = addPhotoMarker(photo) ?: return@forEach

            directionMarkers.add(MarkerDirection(photo.bearingDirection, marker))
            // Add this photo's direction to the hashset so the UI can create the toggle buttons
            setOfDirectionValues.add(photo.bearingDirection)

            // Hidden at creation; the direction filter collector or a mode change later sets its
            // visibility.
            marker.setVisible(false)
        }

        // make the photo direction toggle buttons
        binding.mapToggleButton.setDirections(setOfDirectionValues)
    }

    /**
     * Places a flat, half-transparent arc icon at the photo position, rotated by the photo bearing
     * plus 225. Returns null while the map is not ready.
     */
    private fun addPhotoMarker(photo: Photo): Marker? {
        val latLng = LatLng(photo.latitude.toDouble(), photo.longitude.toDouble())

        val markerOptions = MarkerOptions()
            .position(latLng)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.arc))
            .anchor(0f, 0f)
            .alpha(0.5f)
            .rotation(photo.bearing.toFloat() + 225)
            .flat(true)

        return map?.addMarker(markerOptions)
    }

    // first marker green, last marker red, the others violet
    private fun addNumberedMarkers(photos: List<Photo>) {
        // Example with three photos: index 0 gets hue 120, index 1 gets 270 and index 2 gets 0. A
        // single photo gets 120 because the first check wins.
        photos.forEachIndexed { index, photo ->
            val colorHue = if (index == 0) 120f else if (index == photos.size - 1) 0f else 270f
            val markerOptions = MarkerOptions()
                .position(LatLng(photo.latitude.toDouble(), photo.longitude.toDouble()))
                .icon(BitmapDescriptorFactory.defaultMarker(colorHue))

            // Only pins the map accepted are recorded in markerPhotos.
            map?.addMarker(markerOptions)?.let { marker ->
                markerPhotos[marker] = photo
            }
        }
    }

    private fun addPolyline(points: List<LatLng>, googleMap: GoogleMap) {
        polyline = googleMap.addPolyline(PolylineOptions().addAll(points)).apply {
            setVisible(false)
            setColor(ContextCompat.getColor(this@MappingActivity, R.color.app_green))
            setWidth(2.5f)
        }
    }

    /**
     * Builds the one-photo title from the bearing number, a degree sign, then BearingFormatter's
     * text for the same bearing.
     */
    private fun formatBearingLabel(photo: Photo): String {
        return photo.bearing.toString() +
                "\u00b0" +
                BearingFormatter.format(this, photo.bearing, false, true)
    }

    // a distance label in the middle of each route segment, turned along the segment
    private fun addDistanceLabels(photos: List<Photo>) {
        // Every photo except the last gets a label for the segment to the next photo, so n photos
        // give n-1 labels.
        photos.forEachIndexed { index, photo ->
            if (index != photos.size - 1) {
                val nextPhoto = photos[index + 1]
                val start = LatLng(photo.latitude.toDouble(), photo.longitude.toDouble())
                val end = LatLng(nextPhoto.latitude.toDouble(), nextPhoto.longitude.toDouble())
                // Great-circle distance in meters, placed at the spherical midpoint of the segment
                // and formatted in the view model's measurement system.
                val distance = SphericalUtil.computeDistanceBetween(start, end)
                val midPoint = SphericalUtil.interpolate(start, end, 0.5)
                val formatted = UnitFormatter.formatMeasurement(distance, viewModel.measurementSystem, UnitType.DISTANCE)
                val label = "${formatted.text} ${getString(formatted.unit.nameResId)}"
                // A new IconGenerator is created for each label and renders the text into a bitmap
                // icon.
                val iconFactory = IconGenerator(this)

                val distanceMarkerOptions = MarkerOptions()
                    .position(midPoint)
                    .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(label)))
                    .flat(true)

                val marker = map?.addMarker(distanceMarkerOptions)?.apply {
                    val heading = SphericalUtil.computeHeading(start, end).toFloat()
                    // computeHeading returns -180 to 180 degrees, and the quarter turn lays the
                    // text along the segment. Example: heading 45 gives rotation -45, and heading
                    // -135 also gives -45, so both directions of one line read the same way.
                    setRotation(if (heading in 0f..180f) heading - 90f else heading + 90f)
                    setVisible(false)
                }

                marker?.let { distanceMarkers.add(it) }
            }
        }
    }

    /**
     * A null mode leaves the current button selection unchanged.
     */
    private fun updateModeButtons(selectedButton: MapMode?) {
        if (selectedButton != null) {
            binding.mappingButtons.apply {
                directionButton.isSelected = selectedButton == MapMode.DIRECTION
                distanceButton.isSelected = selectedButton == MapMode.DISTANCE
                areaButton.isSelected = selectedButton == MapMode.AREA
            }
        }
    }

    private fun setSelectedPhotos(photos: List<Photo>) {
        // The map and the marker lists are cleared before the view model gets the new list, so
        // old markers cannot resolve to removed photos.
        map?.clear()
        markerPhotos.clear()
        directionMarkers.clear()
        distanceMarkers.clear()
        viewModel.processPhotos(photos)
    }

    /**
     * Hides every arc marker without changing the stored filter.
     */
    private fun clearBearingSelection() {
        directionMarkers.forEach {
            it.getMarker().setVisible(false)
        }
    }

    // On photo export button onclick
    override fun onExportClick() {
        // Each export builds a new PhotoExporter and clears its export folders. exportManager must
        // be set here before onExportResult reads it.
        val photos = viewModel.photos
        exportManager = PhotoExporter(this).apply { clearExportFolders() }

        // With map output, the preparing dialog appears and PhotoExportFragment runs first; its
        // result reaches onExportResult, which then calls initExport. Without map output, the
        // export starts right away.
        if (exportManager.hasMapOutput()) {
            // the export fragment prepares the maps before the export starts
            showPreparingDialog(exportManager)
            showExportFragment(false, photos)
        } else {
            initExport(photos, exportManager)
        }
    }

    // On share by email button onclick
    override fun onEmailClick() {
        // Shows the email progress before any work. It then follows the same split as
        // onExportClick, but keyed on data output and ending in the zip share.
        val photos = viewModel.photos
        showProgress(getString(R.string.share_by_email_dialog_title))
        exportManager = PhotoExporter(this).apply { clearExportFolders() }

        if (exportManager.hasDataOutput()) {
            showPreparingDialog(exportManager)
            showExportFragment(true, photos)
        } else {
            startShareExport(photos, exportManager)
        }
    }

    override fun onPhotoClick() {
    }

    override fun onEditClick() {
    }

    override fun onShowOnMapClick() {
    }

    /**
     * The progress title is joined directly with the photo count, for example the title text
     * followed by 5 for five photos.
     */
    override fun onSaveToAlbum() {
        val photos = viewModel.photos
        showProgress(getString(R.string.saving_photos_dialog_title) + photos.size)

        // Batch progress rewrites the dialog text as count/total, such as 2/5. Completion is
        // posted to the main looper before the dialog is dismissed.
        PhotoHelper.getInstance().processor.exportBatch(photos, this, object : BatchListener {
            override fun onProgress(count: Int, total: Int) {
                showProgress(getString(R.string.progress) + count + "/" + total)
            }

            override fun onComplete() {
                Handler(Looper.getMainLooper()).post {
                    dismissProgress()
                }
            }
        }, null)
    }

    /**
     * The object from prepareZipExport runs only when start is called. Its completion callback
     * switches to the main looper before launching the chooser.
     */
    private fun startShareExport(photos: List<Photo>, exportManager: PhotoExporter) {
        exportManager.prepareZipExport(photos) { _ ->
            Handler(Looper.getMainLooper()).post {
                launchShareChooser(exportManager, photos, this@MappingActivity)
            }
        }.start()
    }

    /**
     * Request code 2222 brings the chooser's result back to onActivityResult, which closes the
     * sheet and the progress dialog.
     */
    private fun launchShareChooser(exportManager: PhotoExporter, photos: List<Photo>, activity: MappingActivity) {
        activity.startActivityForResult(
            Intent.createChooser(
                exportManager.createEmailIntent(photos),
                activity.getString(R.string.share_via_email_string)
            ),
            2222
        )
    }

    /**
     * Success continues the export on the main looper, using the exporter built by the matching
     * click handler. Failure stops that exporter, closes the sheet and progress dialog, and shows
     * the message in a long toast.
     */
    private fun onExportResult(isEmail: Boolean, isSuccess: Boolean, message: String?, photos: List<Photo>) {
        if (isSuccess) {
            Handler(Looper.getMainLooper()).post {
                if (isEmail) {
                    startShareExport(photos, exportManager)
                } else {
                    initExport(photos, exportManager)
                }
            }
        } else {
            exportManager.interrupt()
            binding.shareBottomSheet.closeSheet()
            dismissProgress()
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The bounds cover every given point plus, while the location toggle is on, the tracker's
     * current location, with 200 pixels of padding. At least one point must be included, or the
     * bounds builder throws.
     */
    private fun fitCameraToRoute(points: List<LatLng?>) {
        val bounds = LatLngBounds.Builder().apply {
            points.forEach { include(it) }

            // include the current location when it is shown on the map
            if (binding.showMyLocationToggle.isChecked && map != null) {
                LocationTracker.getInstance().getCurrentLocation()?.let { location ->
                    include(LatLng(location.latitude, location.longitude))
                }
            }
        }.build()

        map?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200))
    }

    // navigate to Profile screen
    private fun openPhotoProfile(photos: List<Photo>, photoId: Int) {
        // Returns without navigating on an empty list or a negative id.
        if (photos.isEmpty() || photoId < 0) return

        // The profile screen receives the whole list and the chosen id, and its result comes back
        // to photoEditLauncher.
        val intent = Intent(this, PhotoProfileActivity::class.java).apply {
            putParcelableArrayListExtra("extra_selected_photos_key", ArrayList(photos))
            putExtra("photoId", photoId)
            putExtra("open_profile_for_selection_key", true)
        }

        photoEditLauncher.launch(intent)
    }

    /**
     * Without the selected-photos extra there is nothing to show, so the activity finishes.
     */
    private fun loadSelectedPhotos() {
        intent.extras
            ?.getParcelableArrayList<Photo>("extra_selected_photos_key")
            ?.let {
                setSelectedPhotos(it)
            } ?: run {
                finish()
            }
    }

    /**
     * The result is set on every back press before the share sheet can consume it, so the caller
     * gets the view model's current list under code 7532.
     */
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Return the selected photos to the previous screen
        val resultIntent = Intent().apply {
            putParcelableArrayListExtra("extra_selected_photos_key", viewModel.photos)
        }
        setResult(7532, resultIntent)

        // When the sheet handles the back press, the activity stays open.
        if (!binding.shareBottomSheet.onBackPressed()) {
            super.onBackPressed()
        }
    }

    /**
     * Only the multi-map and single-map settings show a preparing message; any other setting shows
     * no dialog at this point.
     */
    private fun showPreparingDialog(exportManager: PhotoExporter) {
        val settings = exportManager.settings
        if (settings.isExportMultiMap()) {
            showProgress(getString(R.string.preparing_multiple_maps))
        } else if (settings.isExportSingleMap()) {
            showProgress(getString(R.string.preparing_single_maps))
        }
    }

    /**
     * Replaces any earlier export fragment in mappingExportFragment. The flag is true from
     * onEmailClick and false from onExportClick.
     */
    private fun showExportFragment(isFromMainScreen: Boolean, photos: List<Photo>) {
        val fragment = PhotoExportFragment().apply {
            setExportCallback(exportListener)
            setFromMainScreen(isFromMainScreen)
            setPhotos(photos)
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.mappingExportFragment, fragment)
            .commit()
    }

    /**
     * Every activity result arriving here, including the 2222 and 3333 choosers, closes the share
     * sheet and dismisses progress, whatever the request or result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        binding.shareBottomSheet.closeSheet()

        dismissProgress()
    }

    /**
     * All four mode buttons share onModeButtonClick, which maps the clicked view to a mode.
     */
    private fun initListeners() {
        binding.apply {
            shareBottomSheet.setListener(this@MappingActivity) // for export buttons onclick
            mappingButtons.apply {
                arrayOf(directionButton, distanceButton, areaButton, userButton).forEach { button ->
                    button.setOnClickListener { view -> onModeButtonClick(this, view) }
                }
            }
            mapToggleButton.setOnButtonSelectListener { buttonText, isSelected ->
                onButtonSelected(buttonText, isSelected)
            }

            mapBackButton.setOnClickListener { view ->
                onBackClick(view)
            }

            showMyLocationToggle.setOnCheckedChangeListener { _, isChecked ->
                onToggleChecked(this, isChecked)
            }

            mapShareButton.setOnClickListener { view ->
                onShareClick(view)
            }
        }
    }

    /**
     * Without location permission, the toggle is forced off. That fires this listener once more
     * with false, and it stops there because the state no longer changes. With permission, the
     * my-location layer and button follow the toggle, and the view model is asked to refresh its
     * bounds.
     */
    private fun onToggleChecked(binding: MappingBinding, isChecked: Boolean) {
        if (LocationPermissionHelper.hasLocationPermission(this)) {
            map?.let {
                // Show the current location on the map
                it.setMyLocationEnabled(isChecked)
                it.getUiSettings().setMyLocationButtonEnabled(isChecked)
            }

            viewModel.refreshLatLngBounds()
        } else {
            binding.showMyLocationToggle.isChecked = false
        }
    }

    private fun onShareClick(view: View) {
        binding.shareBottomSheet.apply {
            setSharePhotoItemVisible(false)
            showSheet()
        }
    }

    /**
     * A click on the already selected button does nothing. Otherwise the mode goes into
     * bottomLineLiveData, and its observer runs onModeChanged.
     */
    private fun onModeButtonClick(mappingButtons: MapButtonsBinding, view: View) {
        lifecycleScope.launch {
            if (!view.isSelected) {
                when (view) {
                    mappingButtons.directionButton -> viewModel.bottomLineLiveData.value = MapMode.DIRECTION
                    mappingButtons.distanceButton -> viewModel.bottomLineLiveData.value = MapMode.DISTANCE
                    mappingButtons.areaButton -> viewModel.bottomLineLiveData.value = MapMode.AREA
                    mappingButtons.userButton -> viewModel.bottomLineLiveData.value = MapMode.USER
                }
            }
        }
    }

    /**
     * The toggle text serves as the direction key in the view model's filter.
     */
    private fun onButtonSelected(buttonText: String, isSelected: Boolean) {
        viewModel.setFilterSelected(buttonText, isSelected)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * A null message stays null, and an empty one becomes the please-wait text. An existing dialog
     * only gets its text replaced; otherwise a non-cancelable dialog is created and shown.
     */
    private fun showProgress(message: String?) {
        val incomingMessage = message?.let {
            if (it.isEmpty()) getString(R.string.please_wait_text) else it
        }

        progressDialog?.apply {
            setMessage(incomingMessage)
        } ?: run {
            progressDialog = ProgressDialog(this).apply {
                setCancelable(false)
                setMessage(incomingMessage)
                show()
            }
        }
    }

    /**
     * Clears the reference only when the dialog was showing, so a dialog that is not showing stays
     * and is reused by showProgress.
     */
    private fun dismissProgress() {
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                progressDialog = null
            }
        }
    }

    /**
     * prepareExport may return null, and then nothing starts. Stage messages are shown on the main
     * dispatcher, and completion posts a share chooser with request code 3333.
     */
    private fun initExport(photos: List<Photo>, exportManager: PhotoExporter) {
        val singleExportThread = exportManager.prepareExport(photos,
            object : PhotoExporter.ProgressListener {
                override fun onStage(message: String) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        showProgress(message)
                    }
                }

                override fun onFinished() {
                    Handler(Looper.getMainLooper()).post {
                        startActivityForResult(
                            Intent.createChooser(
                                exportManager.createShareIntent(),
                                getString(R.string.export_via_string)
                            ),
                            3333
                        )
                    }
                }
            }
        )

        singleExportThread?.start()
    }

    /**
     * Order matters: the binding must exist before any view access, and listeners and observers
     * are set before the photos are loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = MappingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initListeners()
        initObservers()
        loadSelectedPhotos()
    }
}
