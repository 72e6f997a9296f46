package app.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.catalog.PlaybackLooper;
import media.ts.SectionHandler;
import model.DanmakuItemData;

/**
 * What VodParser.parseEpisodes reads from a danmaku list: the items (model.DanmakuItemData) and
 * the total the source reports, never below the item count. It is also the stream handler
 * factory a transport stream's program table asks (TableSectionHandler).
 */
public final class DanmakuParseResult {
    public final List items;
    public final int total;

    public DanmakuParseResult(List items, int total) {
        this.items = items;
        this.total = total;
    }

    /** Colour stops already resolved, by the stops as the item gave them (style role). */
    public final HashMap<String, ColorParser> resolved = new HashMap<>();

    /**
     * The style role the danmaku loads use: the configured danmaku sources are kept as items, and
     * find resolves each item's colour stops.
     */
    public DanmakuParseResult(List sources) {
        this(sources == null ? Collections.EMPTY_LIST : sources, sources == null ? 0 : sources.size());
    }

    /**
     * The item's gradient colour stops, each normalised to #RRGGBB (rgb(), color(), hex and
     * decimal forms), unreadable ones left out; the first stop becomes the item's colour. Null when
     * the item has no readable stop, so it keeps its own colour. Results are cached by the stops.
     */
    public synchronized ColorParser find(DanmakuItemData item) {
        List<String> tags = item.tags;
        if (tags == null || tags.isEmpty()) {
            return null;
        }
        String key = String.join("\n", tags);
        if (resolved.containsKey(key)) {
            return resolved.get(key);
        }
        ArrayList<String> stops = new ArrayList<>();
        for (String tag : tags) {
            String color = ColorParser.normalizeColor(tag);
            if (!color.isEmpty()) {
                stops.add(color);
            }
        }
        ColorParser parsed = stops.isEmpty() ? null : new ColorParser(stops);
        resolved.put(key, parsed);
        return parsed;
    }

    /**
     * The player hands transport streams to its video engines, so no stream type gets a handler
     * here: null makes TableSectionHandler mark the stream as seen and skip it.
     */
    public SectionHandler createHandler(int streamType, PlaybackLooper info) {
        return null;
    }
}
