/*
 * Ticks once a second, passing the fragment the whole seconds left (2999 ms gives 2); at the end
 * it clears labels, starts capture, then clears the fragment's timer.
 */
package com.veltazo.camera

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit

class CountdownTimer(value: Long, private val fragment: CameraFragment) : CountDownTimer(value, 1000) {
    override fun onFinish() {
        fragment.clearLabels()
        fragment.startPhotoCapture()
        fragment.setCountdownTimer(null)
    }

    override fun onTick(millisUntilFinished: Long) {
        fragment.updateCountdown(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished))
    }
}
