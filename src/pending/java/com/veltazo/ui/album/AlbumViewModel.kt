/*
 * Loads photos into a Resource state, keeps the last successful list, and groups it by date, city,
 * project or distance from the device's current location into album items for display. The
 * grouping mode follows a sort order read from preferences during init; setGroupBy only writes the
 * ordinal to preferences, so groupBy changes only when that preference flow emits. Selection keeps
 * a set of ids plus an active flag, and toggles are ignored while the flag is off. Load and trash
 * coroutines copy each emitted Resource into their own state flows, which the resetTrashStatus and
 * resetPhotosStatus methods set back to Idle.
 */
package com.veltazo.ui.album

import android.location.Location
import location.GetLocationUseCase
import photos.GetPhotosUseCase
import trash.MoveToTrashUseCase
import com.veltazo.R
import com.veltazo.model.AlbumItem
import com.veltazo.model.Photo
import com.veltazo.util.UiUtils
import com.veltazo.util.Utils
import resource.Resource
import selection.SelectionState
import common.GroupBy
import common.GroupKey
import common.SharedPrefManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.Locale

class AlbumViewModel(
    private val getPhotosUseCase: GetPhotosUseCase,
    private val moveToTrashUseCase: MoveToTrashUseCase,
    private val getLocationUseCase: GetLocationUseCase,
    private val sharedPrefManager: SharedPrefManager,
    ioDispatcher: CoroutineDispatcher,
) : ViewModel() {

    private val selectionState = MutableStateFlow(SelectionState())
    val selection: StateFlow<SelectionState> = selectionState.asStateFlow()

    /**
     * The value is 0 until preferences emit, and the span methods below compute from whatever
     * value is current.
     */
    val spanCount: StateFlow<Int> = sharedPrefManager.spanCountFlow().stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(),
        0
    )

    // sort order
    private val groupByState = MutableStateFlow(GroupBy.DATE)
    val groupBy: StateFlow<GroupBy> = groupByState.asStateFlow()

    // current location
    private val locationState = MutableStateFlow<Location?>(null)
    private val location: StateFlow<Location?> = locationState.asStateFlow()

    private val photosState = MutableStateFlow<Resource<List<Photo>>>(Resource.Idle)
    val photos = photosState.asStateFlow()

    /**
     * mapNotNull drops Loading and Error states, so a reload keeps the previous photos visible
     * until a new Success arrives.
     */
    val albums: StateFlow<List<Photo>> = photos.mapNotNull { state ->
        (state as? Resource.Success<List<Photo>>)?.data
    }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        initialValue = emptyList()
    )

    private val isMetricFlowState = sharedPrefManager.isMetricFlow().stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        initialValue = true
    )

    /**
     * Recomputes whenever any of the four inputs emits, so a new location fix regroups the photos
     * even when distance grouping is not selected.
     */
    private val groupedPhotos: Flow<Map<out GroupKey, List<Photo>>> =
        combine(groupBy, albums, location, isMetricFlowState) { gb, photos, location, isMetricPrefValue ->
            when (gb) {
                // Kotlin's groupBy keeps keys in first-appearance order, so date groups follow the
                // order of the incoming list and are not sorted here.
                GroupBy.DATE -> photos.groupBy {
                    GroupKey.Text(
                        Utils.format(
                            it.date,
                            Locale.getDefault()
                        )
                    )
                }

                GroupBy.CITY -> photos.groupBy {
                    GroupKey.Text(it.city)
                }.toSortedMap(compareBy { it.text })

                GroupBy.PROJECT -> photos.groupBy {
                    // All photos with a blank project name share one resource key; sorting
                    // compares each key's toString, so that group's position depends on how Res
                    // renders as text.
                    if (it.projectName.isBlank()) GroupKey.Res(R.string.unknown_project_name_string) else GroupKey.Text(
                        it.projectName
                    )
                }.toSortedMap(compareBy {
                    it.toString()
                })

                // Sorting nearest-first before grouping makes the groups come out nearest-first,
                // because groupBy keeps first-appearance order; photos with no distance go last
                // through Float.MAX_VALUE.
                GroupBy.DISTANCE -> photos.sortedBy {
                    distanceOrNull(location, it) ?: Float.MAX_VALUE
                }.groupBy {
                    // With no location the thrown exception lands in the catch, so every photo
                    // goes into the single location-not-available group; any other failure while
                    // measuring does the same.
                    try {
                        if (location == null) {
                            throw Exception("location is null")
                        }
                        // distanceBetween writes the distance in metres into the first slot, and
                        // photos whose distances format to the same text share one group.
                        val dists = FloatArray(1)

                        Location.distanceBetween(
                            location.latitude,
                            location.longitude,
                            it.latitude.toDouble(),
                            it.longitude.toDouble(),
                            dists
                        )
                        GroupKey.Text(
                            if (isMetricPrefValue) {
                                Utils.formatMetricDistance(dists[0])
                            } else {
                                Utils.formatImperialDistance(dists[0])
                            }
                        )
                    } catch (e: Throwable) {
                        GroupKey.Res(R.string.location_not_available)
                    }
                }
            }
        }

    val albumItems: StateFlow<List<AlbumItem>> = groupedPhotos.map {
        AlbumItem.mapToAlbumItemList(it)
    }.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        initialValue = emptyList()
    )

    /**
     * False for an empty list; true once any photo in the last successful list passes
     * isPhotoAvailable.
     */
    val hasPhotos: StateFlow<Boolean> = albums.map {
        it.any { photo -> UiUtils.isPhotoAvailable(photo) }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private var loadJob: Job? = null
    private var trashJob: Job? = null

    init {
        viewModelScope.launch {
            // Separate child coroutines keep the endless location collection from blocking the
            // sort-order collection.
            launch {
                getLocationUseCase(minDistance = 100f).collect {
                    locationState.value = it
                }
            }
            launch {
                sharedPrefManager.sortOrderFlow().flowOn(ioDispatcher).collectLatest {
                    // The stored int is used as an index into GroupBy values, so it must be a
                    // valid ordinal, as setGroupBy writes.
                    groupByState.value = GroupBy.values()[it]
                }
            }
        }
        loadPhotos()
    }

    private val trashState = MutableStateFlow<Resource<Unit>>(Resource.Idle)
    val trashStatus = trashState.asStateFlow()

    fun resetTrashStatus() {
        trashState.value = Resource.Idle
    }

    fun resetPhotosStatus() {
        photosState.value = Resource.Idle
    }

    fun setSelection(ids: List<Int>) {
        selectionState.update { it.copy(selectedIds = ids.toSet()) }
    }

    fun setSelectionMode(enabled: Boolean) {
        // Leaving selection mode also clears the selected ids.
        if (enabled) selectionState.update { it.copy(active = true) }
        else selectionState.update { it.copy(active = false, selectedIds = emptySet()) }
    }

    /**
     * Adds the id when absent and removes it when present; does nothing unless selection mode is
     * active.
     */
    fun toggleSelection(photoId: Int) {
        selectionState.update { state ->
            if (!state.active) state
            else state.copy(
                selectedIds = if (state.selectedIds.contains(photoId)) {
                    state.selectedIds - photoId
                } else {
                    state.selectedIds + photoId
                }
            )
        }
    }

    fun setGroupBy(gb: GroupBy) {
        viewModelScope.launch {
            sharedPrefManager.putInt("sortedBy", gb.ordinal)
        }
    }

    /**
     * check if all are selected, or not.
     */
    fun toggleSelections(ids: List<Int>) {
        // Removes the ids only when all of them are already selected, otherwise adds them all:
        // with {1,2} selected, [2,3] gives {1,2,3}, and calling again gives {1}.
        selectionState.update { state ->
            if (!state.active) state
            else state.copy(
                selectedIds = if (state.selectedIds.containsAll(ids)) state.selectedIds - ids.toSet() else state.selectedIds + ids
            )
        }
    }

    /**
     * The stored delta never drops below -1: from 0 this writes -1, and from -1 it writes -1
     * again.
     */
    fun decreaseSpanCount() = viewModelScope.launch {
        sharedPrefManager.putInt(
            "SPAN_DELTA", (spanCount.value - 1).coerceAtLeast(-1)
        )
    }

    /**
     * Capped at 2, so from 2 this writes 2 again.
     */
    fun increaseSpanCount() = viewModelScope.launch {
        sharedPrefManager.putInt(
            "SPAN_DELTA", (spanCount.value + 1).coerceAtMost(2)
        )
    }

    fun loadPhotos() {
        // Cancelling the earlier load keeps just one collector writing photosState.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            getPhotosUseCase().collect { state ->
                photosState.value = state
            }
        }
    }

    fun trashPhotos(photoIds: List<Int>) {
        // A request made while an earlier trash job is still active is dropped, not queued.
        if (UiUtils.isJobActive(trashJob)) return
        trashJob = viewModelScope.launch {
            moveToTrashUseCase(photoIds).collect {
                trashState.value = it
            }
        }
    }

    /**
     * Returns metres from the location to the photo, or null when there is no location or the
     * measurement throws; only the distance sort uses it.
     */
    private fun distanceOrNull(from: Location?, photo: Photo): Float? = try {
        if (from == null) null else FloatArray(1).also {
            Location.distanceBetween(
                from.latitude,
                from.longitude,
                photo.latitude.toDouble(),
                photo.longitude.toDouble(),
                it
            )
        }[0]
    } catch (e: Throwable) {
        null
    }
}
