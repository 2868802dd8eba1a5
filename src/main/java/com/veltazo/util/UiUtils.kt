package com.veltazo.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Small view helpers of the screens. */
object UiUtils {

    /** Closes the soft keyboard that the view's window shows. */
    @JvmStatic
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
