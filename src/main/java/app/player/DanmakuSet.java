package app.player;

import java.util.Collections;
import java.util.List;

/**
 * One load's danmaku: the items that can be drawn and the total the source reported, which can be
 * larger than the items received when a source pages or truncates its answer.
 */
public final class DanmakuSet {
    public final List items;
    public final int total;

    public DanmakuSet(List items, int total) {
        this.items = items == null ? Collections.EMPTY_LIST : items;
        this.total = total;
    }

    public static DanmakuSet empty() {
        return new DanmakuSet(Collections.EMPTY_LIST, 0);
    }
}
