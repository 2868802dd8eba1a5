/*
 * Gathers list, set and iteration helpers behind one static class. Each method hands its arguments
 * unchanged to a single static method and returns that method's result, adding no checks or state.
 * The targets are CollectionUtilsBase, which is this class's superclass, or SingletonUtils,
 * ListUtils, IterableIndex, ListSorting or CollectionMutators. Behaviour on null, empty or
 * out-of-range input therefore belongs entirely to those targets.
 */
package app.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Extending CollectionUtilsBase also makes its non-private static members reachable through the
 * CollectionUtils name.
 */
public final class CollectionUtils extends CollectionUtilsBase {
    public static float[] toFloatArray(Collection<Float> collection) {
        return CollectionUtilsBase.toFloatArray(collection);
    }

    public static <T> List<T> toList(Iterable<? extends T> iterable) {
        return CollectionUtilsBase.toList(iterable);
    }

    public static <T> List<T> toMutableList(Collection<? extends T> collection) {
        return CollectionUtilsBase.toMutableList(collection);
    }

    public static <T> Set<T> toSet(Iterable<? extends T> iterable) {
        return CollectionUtilsBase.toSet(iterable);
    }

    public static <T, R> List<hb.m_2<T, R>> zip(Iterable<? extends T> iterable, Iterable<? extends R> iterable2) {
        return CollectionUtilsBase.zip(iterable, iterable2);
    }

    /**
     * From here through addAll the work goes to classes other than CollectionUtilsBase, so changes
     * in behaviour for these methods belong in those classes.
     */
    public static <T> List<T> singletonList(T t) {
        return SingletonUtils.singletonList(t);
    }

    public static <T> List<T> emptyList() {
        return ListUtils.emptyList();
    }

    public static <T> int lastIndex(List<? extends T> list) {
        return ListUtils.lastIndex(list);
    }

    /**
     * Varargs: callers may pass separate values or an existing array, and either reaches
     * ListUtils.listOf as an array.
     */
    public static <T> List<T> listOf(T... tArr) {
        return ListUtils.listOf(tArr);
    }

    public static <T> List<T> asReadOnly(List<? extends T> list) {
        return ListUtils.asReadOnly(list);
    }

    public static void clear() {
        ListUtils.clear();
    }

    public static <T> int elementAt(Iterable<? extends T> iterable, int i) {
        return IterableIndex.elementAt(iterable, i);
    }

    public static <T> void sortWith(List<T> list, Comparator<? super T> comparator) {
        ListSorting.sortWith(list, comparator);
    }

    public static <T> boolean addAll(Collection<? super T> collection, Iterable<? extends T> iterable) {
        return CollectionMutators.addAll(collection, iterable);
    }

    public static <T> boolean contains(Iterable<? extends T> iterable, T t) {
        return CollectionUtilsBase.contains(iterable, t);
    }

    public static <T> T last(List<? extends T> list) {
        return CollectionUtilsBase.last(list);
    }

    /**
     * All ten arguments pass through in the same order, so their meaning, including the trailing
     * int and Object, is defined by CollectionUtilsBase.joinTo.
     */
    public static Appendable joinTo(Iterable iterable, Appendable appendable, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, sb.l_2 oneArgFunction, int i2, Object obj) {
        return CollectionUtilsBase.joinTo(iterable, appendable, charSequence, charSequence2, charSequence3, i, charSequence4, oneArgFunction, i2, obj);
    }

    /**
     * Takes the same arguments as joinTo except the Appendable, and returns the String produced by
     * CollectionUtilsBase.joinToString.
     */
    public static String joinToString(Iterable iterable, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, sb.l_2 oneArgFunction, int i2, Object obj) {
        return CollectionUtilsBase.joinToString(iterable, charSequence, charSequence2, charSequence3, i, charSequence4, oneArgFunction, i2, obj);
    }

    public static <T extends Comparable<? super T>> T max(Iterable<? extends T> iterable) {
        return CollectionUtilsBase.max(iterable);
    }

    public static <T> List<T> minus(Iterable<? extends T> iterable, T t) {
        return CollectionUtilsBase.minus(iterable, t);
    }

    public static <T> List<T> sorted(Iterable<? extends T> iterable) {
        return CollectionUtilsBase.sorted(iterable);
    }

    public static <T> T first(Iterable<? extends T> iterable) {
        return CollectionUtilsBase.first(iterable);
    }

    public static <T> List<T> sortedWith(Iterable<? extends T> iterable, Comparator<? super T> comparator) {
        return CollectionUtilsBase.sortedWith(iterable, comparator);
    }
}
