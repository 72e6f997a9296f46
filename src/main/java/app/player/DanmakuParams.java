package app.player;

import app.render.DanmakuConfig;
import app.render.DanmakuList;
import audio.frame.FrameRenderer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.model.Cue;
import app.model.DanmakuCollection;

public final class DanmakuParams {
    public final List items;
    public final int maxLines;
    public final long startTime;
    public final long endTime;
    public final boolean flagA;
    public final boolean flagB;
    public final boolean flagC;
    public final boolean flagD;
    public final List extras;
    public final VolatileLong timer;
    public DanmakuList style;
    public DanmakuConfig config;
    public FrameRenderer renderer;

    public DanmakuParams(List items, int maxLines, int density, long startTime, long endTime, boolean flagA, boolean flagB, boolean flagC, boolean flagD, ArrayList extras, VolatileLong timer) {
        List list = items;
        // A null item list becomes an empty immutable list, so readers need no null check.
        if (items == null) {
            list = Collections.EMPTY_LIST;
        }

        this.items = list;
        // maxLines is at least 1 and endTime is at least 0. startTime is stored unchanged.
        this.maxLines = Math.max(1, maxLines);
        DanmakuOverlayView.clampDuration(density);
        this.startTime = startTime;
        this.endTime = Math.max(0L, endTime);
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.flagD = flagD;
        this.extras = extras;
        this.timer = timer;
    }

    /**
     * The cues of the items, built once with the config the draw handler set: each item at its
     * own time, with the text size kept in maxLines (the start task stores the size there). Each
     * cue also goes into extras, which the overlay walks when scroll durations change.
     */
    public final synchronized DanmakuCollection a() {
        if (style != null) {
            return style;
        }
        DanmakuList built = new DanmakuList(0, 0);
        for (Object entry : items) {
            DanmakuItem item = (DanmakuItem) entry;
            Cue cue = item == null ? null : DanmakuOverlayView.buildDanmaku(item, item.timeMs, config, maxLines, false, timer);
            if (cue != null) {
                built.add(cue);
                if (extras != null) {
                    extras.add(cue);
                }
            }
        }
        style = built;
        return built;
    }
}
