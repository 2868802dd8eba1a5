package app.util;

import java.util.Arrays;
import java.util.List;

class Lisarrayays {
    static <T> List<T> asList(T[] array) {
        // The returned list is fixed-size and writes go through to array. add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(array);
    }
}
