/*
 * Picks the largest-area preview size with an exact 4:3 ratio, else the largest exact 16:9 one,
 * else the list's first entry; for example, 1920x1080, 1280x960 and 640x480 yield 1280x960.
 */
package com.veltazo.camera

import android.hardware.Camera

object CameraSizeSelector {

    private fun findLargestAtRatio(sizes: List<Camera.Size>, ratio: Double): Camera.Size? {
        return sizes
            .filter { (it.width.toDouble() / it.height.toDouble())  == (ratio) }
            .maxByOrNull { it.width * it.height }
    }

    fun pickPreviewSize(sizes: List<Camera.Size>): Camera.Size? {
        return findLargestAtRatio(sizes, 4.0/3.0) ?:
        findLargestAtRatio(sizes, 16.0/9.0) ?:
        sizes.first()

    }

}
