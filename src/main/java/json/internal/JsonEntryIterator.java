/*
 * Wraps a map's entry iterator so that next and nextEntry both return the underlying entry, and
 * remove deletes that entry from the backing map.
 */
package json.internal;

import java.util.Iterator;
import java.util.Map;

/** Iterates a MemberMap's entries in insertion order; nextEntry names the step callers take. */
public final class JsonEntryIterator implements Iterator {
    public final Iterator<Map.Entry<String, Object>> entries;

    public JsonEntryIterator(Iterator<Map.Entry<String, Object>> entries) {
        this.entries = entries;
    }

    @Override
    public boolean hasNext() {
        return entries.hasNext();
    }

    @Override
    public Object next() {
        return nextEntry();
    }

    public Map.Entry<String, Object> nextEntry() {
        return entries.next();
    }

    @Override
    public void remove() {
        // Removal goes through to the map the entries came from.
        entries.remove();
    }
}
