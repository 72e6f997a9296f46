package app.player;

import java.util.List;

import app.catalog.PlaybackLooper;
import media.ts.SectionHandler;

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

    /**
     * The player hands transport streams to its video engines, so no stream type gets a handler
     * here: null makes TableSectionHandler mark the stream as seen and skip it.
     */
    public SectionHandler createHandler(int streamType, PlaybackLooper info) {
        return null;
    }
}
