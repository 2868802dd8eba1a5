package app.ui.options

/**
 * Способы сортировки.
 */
enum class SortType(val code: Int, val label: String) {

    /**
     * fromCode matches on code, so codes must stay unique; unknown codes fall back to DATE.
     */
    DATE(0, "Date"),
    PROJECT_NAME(1, "Project name"),
    FILENAME(2, "Filename");

    companion object {

        /**
         * Получить элемент перечисления по его целочисленному коду. Если
         * такого кода нет, то по умолчанию возвращаем сортировку по дате.
         *
         * @param value код элемента перечисления.
         *
         * @return соответствующий значению элемент нашего перечисления, или
         * `DATE`, если элемента с таким кодом нет.
         */
        fun fromCode(value: Int): SortType =
            values().find { it.code == value } ?: DATE
    }
}
