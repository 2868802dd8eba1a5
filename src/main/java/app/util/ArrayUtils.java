package app.util;

import kotlin.collections.ArraysKt;

import java.util.Comparator;
import java.util.List;

/**
 * Static facade. Every method forwards to Kotlin's ArraysKt without checks or changes, so
 * behaviour on null or empty arrays is whatever those methods do.
 */
public final class ArrayUtils {
    public static <T> List<T> asList(T[] array) {
        return ArraysKt.asList(array);
    }

    public static Object[] copyInto(Object[] source, Object[] destination, int destinationOffset,
                                    int startIndex, int endIndex, int defaultsMask, Object unused) {
        // defaultsMask marks the arguments left at their defaults: 2 destination offset, 4 start,
        // 8 end.
        return ArraysKt.copyInto(source, destination,
                (defaultsMask & 2) != 0 ? 0 : destinationOffset,
                (defaultsMask & 4) != 0 ? 0 : startIndex,
                (defaultsMask & 8) != 0 ? source.length : endIndex);
    }

    public static <T> void fill(T[] array, T element, int fromIndex, int toIndex) {
        ArraysKt.fill(array, element, fromIndex, toIndex);
    }

    public static void fill(Object[] array, Object element, int fromIndex, int toIndex,
                            int defaultsMask, Object unused) {
        // defaultsMask marks the arguments left at their defaults: 2 from index, 4 to index.
        ArraysKt.fill(array, element, (defaultsMask & 2) != 0 ? 0 : fromIndex,
                (defaultsMask & 4) != 0 ? array.length : toIndex);
    }

    public static <T> List<T> filterNotNull(T[] array) {
        return ArraysKt.filterNotNull(array);
    }

    public static char single(char[] array) {
        return ArraysKt.single(array);
    }

    public static <T> T singleOrNull(T[] array) {
        return ArraysKt.singleOrNull(array);
    }

    public static <T> List<T> sortedWith(T[] array, Comparator<? super T> comparator) {
        return ArraysKt.sortedWith(array, comparator);
    }

    public static <T> List<T> toList(T[] array) {
        return ArraysKt.toList(array);
    }
}
