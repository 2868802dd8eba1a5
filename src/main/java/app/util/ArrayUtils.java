package app.util;

import java.util.Comparator;
import java.util.List;

/**
 * Static facade. Every method forwards to ArrayOps or ArrayUtilsBase without checks or changes, so
 * behaviour on null or empty arrays is whatever those methods do.
 */
public final class ArrayUtils extends ArrayUtilsBase {
    public static <T> List<T> asList(T[] tArr) {
        return ArrayOps.asList(tArr);
    }

    public static Object[] copyInto(Object[] objArr, Object[] objArr2, int i, int i2, int i3, int i4, Object obj) {
        return ArrayOps.copyInto(objArr, objArr2, i, i2, i3, i4, obj);
    }

    public static <T> void fill(T[] tArr, T t, int i, int i2) {
        ArrayOps.fill(tArr, t, i, i2);
    }

    public static void fill(Object[] objArr, Object obj, int i, int i2, int i3, Object obj2) {
        ArrayOps.fill(objArr, obj, i, i2, i3, obj2);
    }

    public static <T> List<T> filterNotNull(T[] tArr) {
        return ArrayUtilsBase.filterNotNull(tArr);
    }

    public static char single(char[] cArr) {
        return ArrayUtilsBase.single(cArr);
    }

    public static <T> T singleOrNull(T[] tArr) {
        return ArrayUtilsBase.singleOrNull(tArr);
    }

    public static <T> List<T> sortedWith(T[] tArr, Comparator<? super T> comparator) {
        return ArrayUtilsBase.sortedWith(tArr, comparator);
    }

    public static <T> List<T> toList(T[] tArr) {
        return ArrayUtilsBase.toList(tArr);
    }
}
