/*
 * Holds one shared empty sequence, so callers need not build their own.
 */
package app.collect;

import java.util.Collections;

/** Shared value sequences. */
public final class ValueSequences {
    public static final ValueSequence EMPTY = new ValueSequence(Collections.EMPTY_LIST);

    private ValueSequences() {
    }
}
