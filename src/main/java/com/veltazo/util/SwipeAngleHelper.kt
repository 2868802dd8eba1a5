/*
 * Classifies swipe angles in degrees as above one, below minus one or in between. The normalized
 * variant first folds the angle toward the nearest axis and passes the result to the chosen
 * callback.
 */
package com.veltazo.util

object SwipeAngleHelper {
    // Folds the angle into the -45..45 range around the nearest axis, rounded to one decimal
    @JvmStatic
    fun normalizeAngle(angle: Float) = when {
        angle in 45f..135f -> angle - 90
        angle in -135f..-45f -> angle + 90
        // Ranges share their endpoints, so the first matching branch wins; e.g. 135 gives 45 and
        // 150 gives -30.
        angle in 135f..180f -> angle - 180
        angle in -180f..-135f -> angle + 180
        else -> angle
    }.round(1)

    @JvmStatic
    inline fun dispatchSwipeDirection(angle: Float, toTop: () -> Unit, toBottom: () -> Unit, toMiddle: () -> Unit) {
        when {
            // Values from -1 to 1 inclusive go to toMiddle.
            angle > 1 -> toTop()
            angle < -1 -> toBottom()
            else -> toMiddle()
        }
    }

    @JvmStatic
    inline fun dispatchNormalizedSwipeDirection(angle: Float, toTop: (Float) -> Unit, toBottom: (Float) -> Unit, toMiddle: (Float) -> Unit) {
        val normalizedAngle = normalizeAngle(angle)
        when {
            normalizedAngle > 1 -> toTop(normalizedAngle)
            normalizedAngle < -1 -> toBottom(normalizedAngle)
            else -> toMiddle(normalizedAngle)
        }
    }
}
