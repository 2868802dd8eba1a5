/*
 * Opens a picker sheet listing OverlayPrefs.DateFormatModel.formats() under a localized title. The
 * plain variant forwards to the one with a cancel callback, passing null so cancelling only closes
 * the sheet.
 */
package app.ui.options

import android.content.Context
import app.functions.NoArgFunction
import app.functions.TwoArgFunction
import com.veltazo.R
import overlay.OverlayPrefs

interface FormatDialogHost {

    /**
     * The companion is named DEFAULT, so its members are reachable both as FormatDialogHost.x and
     * FormatDialogHost.DEFAULT.x.
     */
    companion object DEFAULT {
        fun showFormatPicker(
            context: Context,
            onItemClick: TwoArgFunction<OverlayPrefs.DateFormatModel, Int, Unit>
        ) {
            FormatDialogHost.showFormatPickerWithCancel(context, onItemClick, null)
        }

        fun showFormatPickerWithCancel(
            context: Context,
            onItemClick: TwoArgFunction<OverlayPrefs.DateFormatModel, Int, Unit>,
            onDismiss: NoArgFunction<Unit>?
        ) {
            // The picked format and its list position go to onItemClick.
            ItemPickerSheet.show(
                context,
                context.getString(R.string.available_date_formats),
                OverlayPrefs.DateFormatModel.formats(),
                onItemClick,
                onDismiss
            )
        }
    }
}
