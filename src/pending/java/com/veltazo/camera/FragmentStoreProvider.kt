package com.veltazo.camera

import androidx.fragment.app.m0_2
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import app.inject.g_2

internal class FragmentStoreProvider(
    private val factory: g_2<ViewModelStoreOwner>
) : () -> ViewModelStore {
    /**
     * The owner is resolved from factory on every call, and its ViewModelStore is returned.
     */
    override fun invoke(): ViewModelStore {
        return m0_2.a(factory).viewModelStore
    }
}
