/*
 * Stores members in a LinkedHashMap, so iteration follows insertion order; a put on an existing
 * key replaces its value but keeps its first position.
 */
package json.internal;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A JSON object's members in insertion order. Its entry set iterates with a JsonEntryIterator,
 * which HttpUtil walks.
 */
public final class MemberMap extends AbstractMap<String, Object> {
    private final LinkedHashMap<String, Object> members = new LinkedHashMap<>();

    @Override
    public Object put(String key, Object value) {
        return members.put(key, value);
    }

    @Override
    public Object get(Object key) {
        return members.get(key);
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        // Each call builds a new view over the live map, so size and iteration reflect later puts,
        // and removing through its iterator removes the member.
        return new AbstractSet<Map.Entry<String, Object>>() {
            @Override
            public Iterator<Map.Entry<String, Object>> iterator() {
                return new JsonEntryIterator(members.entrySet().iterator());
            }

            @Override
            public int size() {
                return members.size();
            }
        };
    }
}
