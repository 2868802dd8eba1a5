/*
 * Holds a counter that starts at zero; increment and decrement change it by one, and getCount
 * hands out the mutable flow itself.
 */
package com.veltazo.camera

import androidx.lifecycle.ViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

class CameraViewModel @Inject constructor() : ViewModel() {

    private val count: MutableStateFlow<Int> = MutableStateFlow(0)

    fun getCount(): MutableStateFlow<Int> {
        return count
    }

    fun decrement() {
        count.value -= 1
    }

    fun increment() {
        count.value += 1
    }

}
