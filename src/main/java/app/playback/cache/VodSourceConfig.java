package app.playback.cache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import q.D_2;

public final class VodSourceConfig {
    public final Map headers;
    public final ClickAction session;
    public final D_2 listener;

    public VodSourceConfig(Map headers, ClickAction session, D_2 listener) {
        // The headers are copied in insertion order and wrapped unmodifiable, so later changes to
        // the caller's map do not show here. Null becomes an empty map.
        this.headers = headers == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap(headers));
        this.session = session;
        this.listener = listener;
    }
}
