package app.ui.options

import app.functions.TwoArgFunction

/**
 * Источник обработчика нажатия на элемент списка.
 */
interface ItemClickSource<T: TitledItem> {

    /**
     * Receives the clicked item and its position in the list.
     */
    val onItemClick: TwoArgFunction<T, Int, Unit>?
}
