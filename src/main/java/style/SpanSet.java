package style;

import java.util.LinkedHashMap;

/**
 * The style properties a subtitle cue takes from its selectors; TvUtils.mergeByKeys merges the
 * sets named by a cue's keys, a later set overriding an earlier one property by property.
 */
public final class SpanSet {
    public final LinkedHashMap<String, Object> properties = new LinkedHashMap<>();

    public SpanSet merge(SpanSet other) {
        // A key with no set in the map adds nothing.
        if (other != null) {
            properties.putAll(other.properties);
        }
        return this;
    }
}
