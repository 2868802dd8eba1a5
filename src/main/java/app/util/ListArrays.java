package app.util;

import java.util.Arrays;
import java.util.List;

class ListArrays {
    static <T> List<T> asList(T[] tArr) {
        // The returned list is fixed-size and writes go through to tArr. add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(tArr);
    }
}
