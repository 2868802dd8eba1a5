/*
 * Copies a collection into an array without trusting its reported size. Items are written one by
 * one; the array grows by about half when the iterator outlasts size and is trimmed when it ends
 * early. toArrayTyped does the same into a caller-given array, reusing that array when it is large
 * enough.
 */
package app.util.core

private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return EMPTY_ARRAY
    val iterator = collection.iterator()
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // The collection yields more items than its size reported: grow by half.
            var newSize = (i * 3 + 1).ushr(1)
            // Worked numbers: i = 4 gives 13 ushr 1 = 6, and i = 10 gives 15. If the unsigned
            // result is not larger than i, the size is capped at Int.MAX_VALUE - 2;
            // OutOfMemoryError is thrown once i has reached that cap.
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2)
                    throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else {
            if (!iterator.hasNext()) return result.copyOf(i)
        }
    }
}

fun toArrayTyped(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        @Suppress("UNCHECKED_CAST")
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        @Suppress("UNCHECKED_CAST")
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    // The caller's array is filled in place when it can hold size items; otherwise a new array
    // with the same component type and length size is made.
    var result: Array<Any?> = if (size <= array.size) {
        array
    } else {
        val componentType = array.javaClass.componentType
        @Suppress("UNCHECKED_CAST")
        java.lang.reflect.Array.newInstance(componentType, size) as Array<Any?>
    }
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                if (i >= Int.MAX_VALUE - 2)
                    throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            result = result.copyOf(newSize)
        } else {
            if (!iterator.hasNext()) {
                // When there are fewer items than the caller's array holds, the slot after the
                // last item is nulled and that same array is returned. For example, 3 items into
                // length 5 sets index 3 to null.
                if (result === array) {
                    @Suppress("UNCHECKED_CAST")
                    array[i] = null
                    return array
                }
                return result.copyOf(i)
            }
        }
    }
}
