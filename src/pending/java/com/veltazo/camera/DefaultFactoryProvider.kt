package com.veltazo.camera

import androidx.fragment.app.Fragment
import androidx.fragment.app.m0_2
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.inject.g_2

internal class DefaultFactoryProvider(
    private val injectedFragment: Fragment,
    private val factory: g_2<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {

    /**
     * The owner's default factory is used when it provides one; otherwise the injected fragment's
     * default factory is used.
     */
    override fun invoke(): ViewModelProvider.Factory {
        val owner = m0_2.a(factory)
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelProviderFactory ?: injectedFragment.defaultViewModelProviderFactory
        } else {
            injectedFragment.defaultViewModelProviderFactory
        }
    }

}
