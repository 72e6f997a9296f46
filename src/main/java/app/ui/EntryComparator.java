package app.ui;

import java.util.Comparator;

import app.player.ArchiveEntry;
import app.player.DanmakuItem;
import timing.TimedCueEntry;

/**
 * The sort orders of several lists, picked by kind: 13 danmaku items by time, 14 archive entries
 * newest first, 17 timed cues by start time, 18 base URLs by priority and then service location.
 */
public final class EntryComparator implements Comparator {
    public final int kind;

    public EntryComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (kind) {
            case 13:
                return Long.compare(((DanmakuItem) first).timeMs, ((DanmakuItem) second).timeMs);
            case 14:
                return Long.compare(((ArchiveEntry) second).updatedAtMs, ((ArchiveEntry) first).updatedAtMs);
            case 17:
                return Long.compare(((TimedCueEntry) first).startUs, ((TimedCueEntry) second).startUs);
            default: {
                x.b_2 a = (x.b_2) first;
                x.b_2 b = (x.b_2) second;
                int byPriority = Integer.compare(a.c, b.c);
                // Equal priorities are ordered by service location, so a group lists its entries
                // in the same order every time.
                return byPriority != 0 ? byPriority : String.valueOf(a.b).compareTo(String.valueOf(b.b));
            }
        }
    }
}
