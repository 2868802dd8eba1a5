/*
 * Returns the ViewModelStore of the owner held in the Lazy, initializing that owner on the first
 * call.
 */
package com.veltazo.camera

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class FragmentStoreProvider(
    private val factory: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return factory.value.viewModelStore
    }
}
