/*
 * Exposes Kotlin map helpers to Java: capacity sizing, empty maps, maps built from Pair values,
 * and copies from pair iterables or other maps.
 */
package app.util;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.Map;

/**
 * Static facade. Each method forwards to Kotlin's MapsKt without checks or changes.
 */
public final class MapUtils {
    public static int mapCapacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    public static <K, V> Map<K, V> emptyMap() {
        return MapsKt.emptyMap();
    }

    /**
     * Raw types: keys and values are unchecked, so callers must cast the result.
     */
    public static Map mapOf(Pair... pairs) {
        return MapsKt.mapOf(pairs);
    }

    public static <K, V> Map<K, V> toMap(Iterable<? extends Pair<? extends K, ? extends V>> iterable) {
        return MapsKt.toMap(iterable);
    }

    public static <K, V> Map<K, V> toMap(Map<? extends K, ? extends V> map) {
        return MapsKt.toMap(map);
    }
}
