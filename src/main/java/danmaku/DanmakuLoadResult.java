package danmaku;

import app.catalog.PlayerBridge;
import app.playback.cache.DanmakuSource;
import app.player.DanmakuOverlayView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import model.DanmakuItemData;

/**
 * A result in one of four forms, by constructor: a channel link message (type, name, id, as
 * ProtoFieldHandler kind 25 fills it), a fetch outcome (value, HTTP code or -1, error), a danmaku
 * load (items, arrival count, and source: the same danmaku as the overlay takes them) or a
 * separator strategy (value).
 */
public final class DanmakuLoadResult {
    public final int kind;
    public Object value;
    public int code;
    public Object error;
    public Object type;
    public Object name;
    public int id;
    public Object items;
    public int arrival;
    public Object source;

    public DanmakuLoadResult() {
        this.kind = 0;
    }

    public DanmakuLoadResult(Object value, int code, Object error, int kind) {
        this.kind = kind;
        this.value = value;
        this.code = code;
        this.error = error;
    }

    public DanmakuLoadResult(List items, int arrival) {
        this.kind = 1;
        this.items = items == null ? Collections.EMPTY_LIST : items;
        // The count can exceed the list: it includes danmaku that arrived but were filtered out.
        this.arrival = Math.max(0, arrival);
        this.source = toSource((List) this.items);
    }

    /**
     * The loaded danmaku in the form the overlay's setData takes: the drawable items, the items by
     * second, the loaded items and a key made from their content, so the same comments count as
     * the same source and new ones replace the old.
     */
    public static DanmakuSource toSource(List loaded) {
        Map<Integer, List<DanmakuItemData>> index = new TreeMap<>();
        int hash = 1;
        for (Object entry : loaded) {
            if (!(entry instanceof DanmakuItemData)) {
                continue;
            }
            DanmakuItemData item = (DanmakuItemData) entry;
            int second = Math.max(0, item.timeSec);
            List<DanmakuItemData> chunk = index.get(second);
            if (chunk == null) {
                chunk = new ArrayList<>();
                index.put(second, chunk);
            }
            chunk.add(item);
            hash = 31 * (31 * (31 * hash + second) + item.text.hashCode()) + item.colorText.hashCode();
        }
        String key = index.isEmpty() ? "" : "danmaku:" + loaded.size() + ":" + Integer.toHexString(hash);
        return new DanmakuSource(DanmakuOverlayView.buildDanmakuList(index), index, loaded, key);
    }

    public DanmakuLoadResult(PlayerBridge splitter) {
        this.kind = 2;
        this.value = splitter;
    }
}
