package util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Map and list helpers for the caches: counters that start at zero, and removals.
 */
public final class CacheUtils {
    private CacheUtils() {
    }

    /** A per-key version of a raw version map, which holds Long values; an absent key is 0. */
    public static long getCount(HashMap versions, Object key) {
        Long version = (Long) versions.get(key);
        return version == null ? 0L : version;
    }

    /** A per-key counter, held as Integer; an absent key is 0. */
    public static int getCount(Map counts, Object key) {
        Integer count = (Integer) counts.get(key);
        return count == null ? 0 : count;
    }

    public static Integer getOrZero(Map counts, Object key) {
        Integer count = (Integer) counts.get(key);
        return count == null ? 0 : count;
    }

    /** Removes the entry only while the key still maps to this very value. */
    public static boolean removeIfSame(Map map, Object key, Object value) {
        if (map.get(key) != value) {
            return false;
        }
        map.remove(key);
        return true;
    }

    public static boolean removeWhere(Collection items, Predicate predicate) {
        return items.removeIf(predicate);
    }
}
