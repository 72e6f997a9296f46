package master.flame.danmaku.controller;

import android.graphics.Canvas;
import app.model.Cue;
import app.player.DanmakuParams;
import app.render.DanmakuConfig;
import app.render.DanmakuList;
import audio.frame.FrameRenderer;

/**
 * Stand-in for the danmaku engine's draw task: the cues built from one DanmakuParams (j), the
 * time being drawn (f), and the list drawn from (r, swapped on a resize). s asks the next frame
 * to lay every cue out again.
 */
public final class y_2 implements IDrawTask {
    public final DanmakuParams j;
    public final DanmakuConfig config;
    public final DrawTimer f = new DrawTimer();
    public DanmakuList r;
    public volatile boolean s;
    // The cues drawn by the last frame, for hit testing.
    public final DanmakuList visible = new DanmakuList(4, 0);

    public y_2(DanmakuParams params, DanmakuConfig config) {
        j = params;
        this.config = config;
        r = (DanmakuList) params.a();
    }

    @Override
    public void a(Cue cue) {
        if (cue != null) {
            r.add(cue);
        }
    }

    public void draw(Canvas canvas, int width, int height) {
        DrawHelper.clearCanvas(canvas);
        FrameRenderer renderer = j.renderer;
        boolean relayout = s;
        s = false;
        synchronized (this) {
            renderer.render(canvas, r, f.a, config, visible, relayout, width, height);
        }
    }
}
