package f1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stands in for the media engine's immutable map copy. */
public final class p_2 {
    public static Map z(Map map) {
        return map == null || map.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(new LinkedHashMap(map));
    }
}
