package r;

import java.util.Map;

/**
 * Stands in for the media engine's Cache interface under its engine name; cache.SimpleCache is the
 * implementation. i(key) gives the content metadata of a key (see cache.SimpleCache).
 */
public interface v_2 {
    Map<String, byte[]> i(String key);
}
