/*
 * Runs the move-to-trash use case in the view model's scope, one job at a time, and passes each
 * state it emits to observers as LiveData.
 */
package com.veltazo.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import usecase.MoveToTrashUseCase
import com.veltazo.util.isRunning
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import uistate.UiState

class ProfileViewModel(
    private val moveToTrashUseCase: MoveToTrashUseCase
) : ViewModel() {

    private val loadingState: MutableStateFlow<Boolean> = MutableStateFlow(true)
    private val loading: StateFlow<Boolean> = loadingState.asStateFlow()

    private val mutableUiState: MutableStateFlow<UiState> = MutableStateFlow(UiState.Idle)
    /**
     * The state flow is collected on the IO dispatcher while observed.
     */
    val uiState = mutableUiState
        .asLiveData(Dispatchers.IO)

    private var trashJob: Job? = null

    fun trashPhotos(photoIds: List<Int>) {
        // Ignore new requests while a previous trash job is still running.
        if (trashJob.isRunning()) {
            return
        }

        // Keeping the job lets the check above drop overlapping requests.
        trashJob = viewModelScope.launch {
            moveToTrashUseCase(photoIds).collect { uiState ->
                mutableUiState.value = uiState
            }
        }
    }

    fun reset() {
        // Sets Idle so observers can clear a finished result; a running trash job keeps going.
        mutableUiState.value = UiState.Idle
    }
}
