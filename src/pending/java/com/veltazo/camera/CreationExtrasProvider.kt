package com.veltazo.camera

import androidx.fragment.app.m0_2
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import app.inject.g_2

internal class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val factory: g_2<ViewModelStoreOwner>
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // An explicit extrasProducer wins. Otherwise the owner's default extras are used, or Empty
        // when the owner is null or has no default factory.
        return extrasProducer?.invoke() ?: m0_2.a(factory)?.let { owner ->
            if (owner is HasDefaultViewModelProviderFactory) {
                owner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
        } ?: CreationExtras.Empty
    }

}
