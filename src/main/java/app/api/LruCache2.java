/*
 * LinkedHashMap that evicts its eldest entry once the size passes a cap chosen by capacityMode: 32
 * for 0, 512 for 1 and 4 otherwise. With accessOrder true this is least-recently-used eviction.
 */
package app.api;

import java.util.LinkedHashMap;
import java.util.Map;

/** 简单 LRU 缓存（accessOrder + removeEldestEntry） */
public final class LruCache2 extends LinkedHashMap {
    public final int capacityMode;

    public LruCache2(int i, float f, boolean accessOrder, int capacity) {
        super(i, f, accessOrder);
        this.capacityMode = capacity;
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry entry) {
        switch (this.capacityMode) {
            case 0: return size() > 32;
            case 1: return size() > 512;
            default: return size() > 4;
        }
    }
}
