package app.util;

import java.util.Set;

/**
 * Static facade that forwards to SetOps unchanged.
 */
public final class SetUtils extends SetOpsBase {
    public static <T> Set<T> emptySet() {
        return SetOps.emptySet();
    }
}
