/*
 * Static, Java-callable shortcut that opens the date-format picker through FormatDialogHost with
 * no cancel callback.
 */
package app.ui.options

import android.content.Context
import app.functions.TwoArgFunction
import overlay.OverlayPrefs

object DateFormatPicker {

    @JvmStatic
    fun showFormatPicker(
        context: Context,
        onItemClick: TwoArgFunction<OverlayPrefs.DateFormatModel, Int, Unit>
    ) {
        FormatDialogHost.DEFAULT.showFormatPicker(context, onItemClick)
    }

}
