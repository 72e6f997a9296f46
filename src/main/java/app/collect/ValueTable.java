package app.collect;

import java.util.Collections;
import java.util.Map;

/** An immutable map of values; EMPTY holds none. */
public final class ValueTable {
    public static final ValueTable EMPTY = new ValueTable(Collections.EMPTY_MAP);

    public final Map values;

    public ValueTable(Map values) {
        this.values = Collections.unmodifiableMap(values);
    }
}
