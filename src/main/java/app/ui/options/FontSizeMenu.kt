package app.ui.options

import android.content.Context
import com.veltazo.R
import overlay.OverlayPrefs

/**
 * Выбор размера шрифта из списка.
 */
interface FontSizeMenu {

    companion object {

        /**
         * Показать панель (sheet) выбора шрифта.
         *
         * @param context
         * @param onItemClick обработчик нажатия на элемент - выбранный
         * размер шрифта и его позиция.
         * @param onDismiss обработчик закрытия панели (необязательный)
         */
        @JvmOverloads
        fun showFontSizeMenu(
            context: Context,
            onItemClick: (OverlayPrefs.FontSize, Int) -> Unit,
            onDismiss: (() -> Unit)? = null
        ) {
            // The list always holds every size from OverlayPrefs.FontSize.getFontSizes(); the click
            // handler receives the chosen size together with its position in that list.
            ItemPickerSheet.show(
                context = context,
                title = context.getString(R.string.available_font_sizes),
                items = OverlayPrefs.FontSize.getFontSizes(),
                onItemClick = onItemClick,
                onDismiss = onDismiss
            )
        }
    }
}
