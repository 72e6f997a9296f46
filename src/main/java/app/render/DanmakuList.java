package app.render;

import app.model.Cue;
import app.model.DanmakuCollection;
import java.util.ArrayList;
import java.util.List;
import model.DanmakuAction;

/**
 * Danmaku cues. Sort kind 0 keeps them ordered by the time they first show, so a frame can stop
 * at the first cue still to come; kind 4 keeps the order they were added in.
 */
public final class DanmakuList implements DanmakuCollection {
    public final int sortKind;
    public final int flags;
    public final ArrayList<Cue> cues = new ArrayList<>();

    public DanmakuList(int sortKind, int flags) {
        this.sortKind = sortKind;
        this.flags = flags;
    }

    public final boolean isSorted() {
        return sortKind == 0;
    }

    public final synchronized void add(Cue cue) {
        if (sortKind != 0) {
            cues.add(cue);
            return;
        }
        // After the last cue that shows no later, so equal times keep their arrival order.
        long time = cue.getTime();
        int lo = 0;
        int hi = cues.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (cues.get(mid).getTime() <= time) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        cues.add(lo, cue);
    }

    public final synchronized boolean isEmpty() {
        return cues.isEmpty();
    }

    public final synchronized int size() {
        return cues.size();
    }

    public final synchronized void clear() {
        cues.clear();
    }

    /** A copy, so a walk is not disturbed by cues added from another thread. */
    public final synchronized List<Cue> snapshot() {
        return new ArrayList<>(cues);
    }

    public final void forEach(DanmakuAction action) {
        for (Cue cue : snapshot()) {
            if (action.accept(cue) != 0) {
                return;
            }
        }
    }
}
