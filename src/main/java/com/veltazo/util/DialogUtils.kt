package com.veltazo.util

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout

/** Small helpers for labels, visibility and input errors in screens and dialogs. */
object DialogUtils {

    /** Shows text in the label, coloured with the given colour resource. */
    @JvmStatic
    fun applyLabelText(label: TextView, text: String, @ColorRes colorRes: Int) {
        label.text = text
        label.setTextColor(ContextCompat.getColor(label.context, colorRes))
    }

    @JvmStatic
    fun replace(text: String, oldValue: String, newValue: String): String = text.replace(oldValue, newValue)

    @JvmStatic
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View) {
        view.visibility = View.GONE
    }

    /** Removes the error text and the room kept for it. */
    @JvmStatic
    fun clearError(layout: TextInputLayout) {
        layout.error = null
        layout.isErrorEnabled = false
    }
}
