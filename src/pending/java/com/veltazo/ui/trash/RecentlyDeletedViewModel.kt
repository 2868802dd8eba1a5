/*
 * Backs a screen of trashed photos. It holds the selected grid positions, a grid span read from
 * preferences, and result flows for listing, restoring and deleting. Creating the model starts
 * collecting the trashed-photo stream into deleteState. Restore calls write restoreState and
 * delete calls write alertState, and each pair shares one job, so a call is skipped while
 * isRunning reports that job. The UI resets the result flows to Idle through clearAlert and
 * clearRestoreState.
 */
package com.veltazo.ui.trash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import usecase.DeleteAllTrashedPhotosUseCase
import usecase.DeleteTrashedPhotosUseCase
import usecase.GetTrashedPhotosUseCase
import usecase.RestoreAllTrashedPhotosUseCase
import usecase.RestoreTrashedPhotosUseCase
import com.veltazo.util.isRunning
import state.LoadState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import selection.SelectionState
import prefs.SharedPrefManager

class RecentlyDeletedViewModel(
    private val getTrashedPhotosUseCase: GetTrashedPhotosUseCase,
    private val restoreTrashedPhotosUseCase: RestoreTrashedPhotosUseCase,
    private val restoreAllTrashedPhotosUseCase: RestoreAllTrashedPhotosUseCase,
    private val deleteTrashedPhotosUseCase: DeleteTrashedPhotosUseCase,
    private val deleteAllTrashedPhotosUseCase: DeleteAllTrashedPhotosUseCase,
    private val sharedPrefManager: SharedPrefManager
) : ViewModel() {

    private val selectionState = MutableStateFlow(SelectionState())
    val selectionFlow: StateFlow<SelectionState> = selectionState.asStateFlow()

    /**
     * Holds 0 until the preference flow emits. It is collected only while something subscribes, so
     * the span methods read the last value the flow held.
     */
    val spanCountFlow: StateFlow<Int> = sharedPrefManager.observeSpanCount()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), 0)

    private var initJob: Job? = null

    private val deleteState = MutableStateFlow<LoadState?>(LoadState.Idle)
    val deleteStateFlow: StateFlow<LoadState?> = deleteState.asStateFlow()

    /**
     * Kotlin runs property initializers and init blocks in text order, so initJob and deleteState
     * must stay declared above this block. Moved below it, they would be uninitialized when
     * observeTrashedPhotos uses them.
     */
    init {
        observeTrashedPhotos()
    }

    private var actionJob: Job? = null
    private var deleteJob: Job? = null

    private val restoreState = MutableStateFlow<LoadState?>(LoadState.Idle)
    val restoreStateFlow: StateFlow<LoadState?> = restoreState.asStateFlow()

    private val alertState = MutableStateFlow<LoadState?>(LoadState.Idle)
    val alertFlow: StateFlow<LoadState?> = alertState.asStateFlow()

    fun decreaseSpan(): Job = viewModelScope.launch {
        val currentSpan = spanCountFlow.value
        // Clamped at -1. A value of 0 saves -1, and -1 stays -1.
        val newSpan = (currentSpan - 1).coerceAtLeast(-1)
        sharedPrefManager.save("SPAN_DELTA", newSpan)
    }

    fun deleteAll() {
        // deleteAll and deleteSelected share deleteJob, so a running delete of either kind blocks
        // the other.
        if (isRunning(deleteJob)) return
        deleteJob = viewModelScope.launch {
            deleteAllTrashedPhotosUseCase().collect { result -> alertState.value = result }
        }
    }

    fun deleteSelected() {
        if (isRunning(deleteJob)) return
        deleteJob = viewModelScope.launch {
            // The selection is read once, when the coroutine starts, and later toggles do not
            // change this request.
            deleteTrashedPhotosUseCase(selectionFlow.value.selected.toList())
                .collect { result -> alertState.value = result }
        }
    }

    fun increaseSpan(): Job = viewModelScope.launch {
        val currentSpan = spanCountFlow.value
        // Clamped at 2. A value of 1 saves 2, and 2 stays 2, so the saved value always lies in
        // -1..2.
        val newSpan = (currentSpan + 1).coerceAtMost(2)
        sharedPrefManager.save("SPAN_DELTA", newSpan)
    }

    fun observeTrashedPhotos() {
        // Cancelling the old collection keeps repeated calls from leaving two collectors writing
        // deleteState.
        initJob?.cancel()
        initJob = viewModelScope.launch {
            getTrashedPhotosUseCase()
                .collect { result -> deleteState.value = result }
        }
    }

    fun restoreAll() {
        if (isRunning(actionJob)) return
        actionJob = viewModelScope.launch {
            restoreAllTrashedPhotosUseCase().collect { result -> restoreState.value = result }
        }
    }

    fun restoreSelected() {
        if (isRunning(actionJob)) return
        actionJob = viewModelScope.launch {
            restoreTrashedPhotosUseCase(selectionFlow.value.selected.toList())
                .collect { result -> restoreState.value = result }
        }
    }

    fun setAllSelected(selectAll: Boolean) {
        if (selectAll) {
            selectionState.update { it.copy(selecting = true) }
        } else {
            // Leaving selection mode drops every selected position, so the next session starts
            // empty.
            selectionState.update { it.copy(selecting = false, selected = emptySet()) }
        }
    }

    fun toggleSelection(position: Int) {
        selectionState.update { state ->
            // Selection only changes while selection mode is on
            if (!state.selecting) return@update state
            // Toggling flips membership. With {1, 3}, toggling 3 gives {1} and toggling 5 gives
            // {1, 3, 5}.
            val newSet = if (position in state.selected) state.selected - position
            else state.selected + position
            state.copy(selected = newSet)
        }
    }

    fun clearAlert() {
        alertState.value = LoadState.Idle
    }

    fun clearRestoreState() {
        restoreState.value = LoadState.Idle
    }

}
