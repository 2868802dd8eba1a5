/*
 * Chooses the ViewModelProvider.Factory: the lazily resolved owner's default factory when the
 * owner has one, otherwise the injected fragment's default factory. Reading the owner forces the
 * Lazy to initialize on the first call.
 */
package com.veltazo.camera

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

internal class DefaultFactoryProvider(
    private val injectedFragment: Fragment,
    private val factory: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        val owner = factory.value
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelProviderFactory ?: injectedFragment.defaultViewModelProviderFactory
        } else {
            injectedFragment.defaultViewModelProviderFactory
        }
    }

}
