package app.util;

import kotlin.collections.SetsKt;

import java.util.Set;

/**
 * Static facade that forwards to Kotlin's SetsKt unchanged.
 */
public final class SetUtils {
    public static <T> Set<T> emptySet() {
        return SetsKt.emptySet();
    }
}
