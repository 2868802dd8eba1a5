package app.util.core

/**
 * Returns an [Iterator] that iterates over all the items of this array.
 */
public inline operator fun <T> Array<out T>.iterator(): Iterator<T> = ArrayIterator(this)
