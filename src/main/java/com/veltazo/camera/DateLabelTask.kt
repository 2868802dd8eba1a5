/*
 * Refreshes the camera fragment's two date labels from a timer thread. Each run formats the
 * current time, then posts the label update to the main thread, since views may only be changed
 * there. When the date overlay is off, both labels are emptied instead.
 */
package com.veltazo.camera

import android.os.Handler
import android.os.Looper
import com.veltazo.util.DialogUtils
import overlay.OverlayPrefs
import java.util.TimerTask

class DateLabelTask(
    private val formatter: (Long) -> String,
    private val storage: OverlayPrefs,
    private val fragment: CameraFragment
) : TimerTask() {
    override fun run() {
        val date = formatter.invoke(System.currentTimeMillis())
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            updateDateLabel(storage, fragment, date)
        }
    }

    private fun updateDateLabel(
        storage: OverlayPrefs,
        fragment: CameraFragment,
        date: String
    ) {
        if (storage.isDateEnabled) {
            // The text is set first so that lineCount reflects the new date before the layout is
            // chosen.
            fragment.binding.cameraDateLabelLandscape.text = date
            fragment.binding.cameraDateLabelPortrait.text = date

            if (fragment.binding.cameraDateLabelPortrait.lineCount <= 1 && fragment.binding.cameraDateLabelLandscape.lineCount <= 1) {
                DialogUtils.applyLabelText(fragment.binding.cameraDateLabelLandscape, date, fragment.getTextColor())
                DialogUtils.applyLabelText(fragment.binding.cameraDateLabelPortrait, date, fragment.getTextColor())
            } else {
                // If either label already wraps, both get the text that DialogUtils.replace
                // returns for ', ' and a newline, instead of the single-line date.
                val dateNew = DialogUtils.replace(date, ", ", "\n")
                DialogUtils.applyLabelText(fragment.binding.cameraDateLabelLandscape, dateNew, fragment.getTextColor())
                DialogUtils.applyLabelText(fragment.binding.cameraDateLabelPortrait, dateNew, fragment.getTextColor())
            }
        } else {
            fragment.binding.cameraDateLabelLandscape.text = ""
            fragment.binding.cameraDateLabelPortrait.text = ""
        }
    }

}
