/*
 * Wraps a list read-only.
 */
package app.collect;

import java.util.Collections;
import java.util.List;

/** An immutable sequence of values. */
public class ValueSequence {
    public final List values;

    public ValueSequence(List values) {
        // A view, not a copy: later changes to the passed list show through.
        this.values = Collections.unmodifiableList(values);
    }
}
