package app.ui.options

/**
 * Источник обработчика нажатия на элемент списка.
 */
interface ItemClickSource<T: TitledItem> {

    /**
     * Receives the clicked item and its position in the list.
     */
    val onItemClick: (T, Int) -> Unit
}
