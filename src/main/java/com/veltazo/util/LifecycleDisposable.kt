package com.veltazo.util

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.rxjava3.disposables.Disposable

internal class LifecycleDisposable(private val disposable: Disposable) : DefaultLifecycleObserver, Disposable by disposable {
    /**
     * Only onDestroy is overridden; all other Disposable members delegate straight to disposable.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        if (!isDisposed) {
            dispose()
        }
    }
}
