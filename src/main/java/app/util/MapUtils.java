package app.util;

import java.util.Map;

/**
 * Static facade. Each method forwards to MapCapacity or MapOps without checks or changes.
 */
public final class MapUtils extends MapUtilsBase {
    public static int mapCapacity(int i) {
        return MapCapacity.mapCapacity(i);
    }

    public static <K, V> Map<K, V> emptyMap() {
        return MapOps.emptyMap();
    }

    public static Map mapOf(hb.m_2... pairArr) {
        return MapOps.mapOf(pairArr);
    }

    public static <K, V> Map<K, V> toMap(Iterable<? extends hb.m_2<? extends K, ? extends V>> iterable) {
        return MapOps.toMap(iterable);
    }

    public static <K, V> Map<K, V> toMap(Map<? extends K, ? extends V> map) {
        return MapOps.toMap(map);
    }
}
