package app.util;

import kotlin.collections.ArraysKt;

import java.util.Comparator;
import java.util.List;

/**
 * Static facade. Every method forwards to Kotlin's ArraysKt without checks or changes, so
 * behaviour on null or empty arrays is whatever those methods do.
 */
public final class ArrayUtils {
    public static <T> List<T> asList(T[] tArr) {
        return ArraysKt.asList(tArr);
    }

    public static Object[] copyInto(Object[] objArr, Object[] objArr2, int i, int i2, int i3, int i4, Object obj) {
        // i4 marks the arguments left at their defaults: 2 destination offset, 4 start, 8 end.
        return ArraysKt.copyInto(objArr, objArr2, (i4 & 2) != 0 ? 0 : i, (i4 & 4) != 0 ? 0 : i2,
                (i4 & 8) != 0 ? objArr.length : i3);
    }

    public static <T> void fill(T[] tArr, T t, int i, int i2) {
        ArraysKt.fill(tArr, t, i, i2);
    }

    public static void fill(Object[] objArr, Object obj, int i, int i2, int i3, Object obj2) {
        // i3 marks the arguments left at their defaults: 2 from index, 4 to index.
        ArraysKt.fill(objArr, obj, (i3 & 2) != 0 ? 0 : i, (i3 & 4) != 0 ? objArr.length : i2);
    }

    public static <T> List<T> filterNotNull(T[] tArr) {
        return ArraysKt.filterNotNull(tArr);
    }

    public static char single(char[] cArr) {
        return ArraysKt.single(cArr);
    }

    public static <T> T singleOrNull(T[] tArr) {
        return ArraysKt.singleOrNull(tArr);
    }

    public static <T> List<T> sortedWith(T[] tArr, Comparator<? super T> comparator) {
        return ArraysKt.sortedWith(tArr, comparator);
    }

    public static <T> List<T> toList(T[] tArr) {
        return ArraysKt.toList(tArr);
    }
}
