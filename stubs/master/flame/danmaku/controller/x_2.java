package master.flame.danmaku.controller;

import app.model.Cue;
import app.render.DanmakuList;
import model.DanmakuAction;

/**
 * Stand-in for the danmaku engine's resize step: moves each cue into the new list, scaling the
 * horizontal place of those still on screen or to come from the old width to the new one.
 */
public final class x_2 extends DanmakuAction {
    public final long a;
    public final int b;
    public final int c;
    public final DanmakuList d;

    public x_2(long time, int oldWidth, int newWidth, DanmakuList remapped) {
        a = time;
        b = oldWidth;
        c = newWidth;
        d = remapped;
    }

    @Override
    public int accept(Cue cue) {
        if (b > 0 && cue.getTime() + cue.duration >= a) {
            cue.x = cue.x * c / b;
        }
        cue.viewWidth = c;
        d.add(cue);
        return 0;
    }
}
