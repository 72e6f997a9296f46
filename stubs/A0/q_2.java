package A0;

import java.util.Iterator;
import java.util.List;

/** Stands in for the media engine's Iterables helpers. */
public final class q_2 {
    /** The first element, or fallback when there is none. */
    public static Object h(Iterable items, Object fallback) {
        Iterator iterator = items.iterator();
        return iterator.hasNext() ? iterator.next() : fallback;
    }

    /** The last element; throws when there is none. */
    public static Object i(List items) {
        if (items.isEmpty()) throw new java.util.NoSuchElementException();
        return items.get(items.size() - 1);
    }
}
