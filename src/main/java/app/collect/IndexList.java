/*
 * Boxes int arguments into a read-only list.
 */
package app.collect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Immutable lists of ints. */
public final class IndexList {
    private IndexList() {
    }

    public static List<Integer> of(int... values) {
        ArrayList<Integer> list = new ArrayList<>(values.length);
        for (int value : values) {
            list.add(value);
        }
        // Adding or removing through the result throws UnsupportedOperationException; no arguments
        // give an empty list.
        return Collections.unmodifiableList(list);
    }
}
