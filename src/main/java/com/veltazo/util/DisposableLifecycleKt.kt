/*
 * Registers an observer that disposes this Disposable when the owner's lifecycle reaches destroy.
 */
@file:JvmName("DisposableLifecycleKt")

package com.veltazo.util

import androidx.lifecycle.LifecycleOwner

import io.reactivex.rxjava3.disposables.Disposable

fun Disposable.bindToLifecycle(owner: LifecycleOwner) =
    owner.lifecycle.addObserver(LifecycleDisposable(this))
