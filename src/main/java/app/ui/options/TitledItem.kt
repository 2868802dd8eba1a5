package app.ui.options

/**
 * Элемент диалога выбора, у которого есть заголовок.
 */
interface TitledItem {

    /**
     * Text shown for this item in a picker list.
     */
    val title: String
}
