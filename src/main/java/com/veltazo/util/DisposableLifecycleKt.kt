package com.veltazo.util

import androidx.lifecycle.LifecycleOwner

import ta.c_2

/**
 * Every call adds a new observer, so binding twice registers two.
 */
fun c_2.bindToLifecycle(owner: LifecycleOwner) =
    owner.lifecycle.addObserver(LifecycleDisposable(this))
