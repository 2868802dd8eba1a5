/*
 * Supplies CreationExtras lazily: the producer's extras when a producer is given, otherwise the
 * owner's default extras, which reads the Lazy and so may create the owner.
 */
package com.veltazo.camera

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val factory: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: factory.value?.let { owner ->
            if (owner is HasDefaultViewModelProviderFactory) {
                owner.defaultViewModelCreationExtras
            } else {
                // An owner without a default factory has no default extras to offer.
                CreationExtras.Empty
            }
        } ?: CreationExtras.Empty
    }

}
