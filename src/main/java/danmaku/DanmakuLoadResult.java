package danmaku;

import app.catalog.PlayerBridge;
import java.util.Collections;
import java.util.List;

/**
 * A result in one of four forms, by constructor: a channel link message (type, name, id, as
 * ProtoFieldHandler kind 25 fills it), a fetch outcome (value, HTTP code or -1, error), a danmaku
 * load (items, arrival count, source) or a separator strategy (value).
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
    }

    public DanmakuLoadResult(PlayerBridge splitter) {
        this.kind = 2;
        this.value = splitter;
    }
}
