package com.veltazo.util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.disposables.Disposable

internal class LifecycleDisposable(private val obj: Disposable) : DefaultLifecycleObserver, Disposable by obj {
    /**
     * Only onDestroy is overridden; all other Disposable members delegate straight to obj.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        if (!isDisposed) {
            dispose()
        }
    }
}
