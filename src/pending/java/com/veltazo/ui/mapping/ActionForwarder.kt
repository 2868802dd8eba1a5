package com.veltazo.ui.mapping

import u4.c_2
import w4.g_2

/**
 * Adapts a lambda to c_2.d_2, passing each marker straight through.
 */
class ActionForwarder(private val action: (g_2) -> Unit) : c_2.d_2 {
    override fun a(marker: g_2) {
        action.invoke(marker)
    }
}
