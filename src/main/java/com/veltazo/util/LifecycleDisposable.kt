package com.veltazo.util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import ta.c_2

internal class LifecycleDisposable(private val obj: c_2) : DefaultLifecycleObserver, c_2 by obj {
    /**
     * Only onDestroy is overridden; all other c_2 members delegate straight to obj.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        if (!e()) {
            d()
        }
    }
}
