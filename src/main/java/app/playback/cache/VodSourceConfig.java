/*
 * Bundles request headers, the cache session and a transfer listener for a VOD source; headers
 * become an empty map when null, otherwise an unmodifiable copy in insertion order that later
 * edits to the caller's map do not reach.
 */
package app.playback.cache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import q.D_2;

public final class VodSourceConfig {
    public final Map headers;
    public final PlaybackCacheSession session;
    public final D_2 transferListener;

    public VodSourceConfig(Map headers, PlaybackCacheSession session, D_2 transferListener) {
        this.headers = headers == null
                ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new LinkedHashMap(headers));
        this.session = session;
        this.transferListener = transferListener;
    }
}
