package app.common;

import java.util.Map;

/** Map helpers that keep the first value stored under a key. */
public final class MapUtils {
    private MapUtils() {
    }

    /** Stores the value only when the key is absent, so the first candidate wins. */
    public static void addUnique(Map map, Object key, Object value) {
        if (!map.containsKey(key)) {
            map.put(key, value);
        }
    }

    /** Like addUnique, and returns the value that stays under the key. */
    public static Object putUnique(Map map, Object key, Object value) {
        Object existing = map.get(key);
        if (existing != null) {
            return existing;
        }
        map.put(key, value);
        return value;
    }
}
