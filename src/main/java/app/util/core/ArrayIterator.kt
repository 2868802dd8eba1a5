/*
 * Iterator over an array that signals its end by throwing NoSuchElementException.
 */
package app.util.core

@PublishedApi
internal class ArrayIterator<T>(private val array: Array<out T>) : Iterator<T> {
    private var index = 0
    override fun hasNext() = index < array.size
    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // Undoes the increment, so a failed next leaves index at the end.
            index--
            throw NoSuchElementException(e.message)
        }
    }
}
