/*
 * Adapts an owner-producing function as a function object; each call runs the producer again.
 */
package com.veltazo.camera

import androidx.lifecycle.ViewModelStoreOwner

internal class OwnerStoreProvider(
    private val factoryProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return factoryProducer.invoke()
    }

}
