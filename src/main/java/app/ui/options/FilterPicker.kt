/*
 * Java-callable entry point for choosing an OverlayPrefs.FontSize.
 */
package app.ui.options

import android.content.Context
import app.functions.TwoArgFunction
import overlay.OverlayPrefs

object FilterPicker {

    /**
     * Delegates to FontSizeMenu; items are OverlayPrefs.FontSize values.
     */
    @JvmStatic
    fun showFilterPicker(
        context: Context,
        onItemClick: TwoArgFunction<OverlayPrefs.FontSize, Int, Unit>
    ) {
        // The method reference adapts the fun interface to the function type FontSizeMenu takes.
        FontSizeMenu.showFontSizeMenu(context, onItemClick::invoke)
    }

}
