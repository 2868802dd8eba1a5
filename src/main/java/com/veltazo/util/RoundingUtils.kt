package com.veltazo.util

import kotlin.math.pow

object RoundingUtils {
    /**
     * Rounds half up to the given number of decimals: round(12.345f, 1) gives 12.3.
     */
    @JvmStatic
    fun round(value: Float, decimals: Int): Float {
        val factor = 10.0.pow(decimals)
        return (Math.round(value * factor) / factor).toFloat()
    }
}

fun Float.round(decimals: Int): Float = RoundingUtils.round(this, decimals)
