package q1;

import app.render.DanmakuConfig;
import audio.frame.RenderFrame;

/**
 * Stands in for the danmaku engine's filter context: the settings whose filters run and the frame
 * they run for.
 */
public final class RenderContext {
    public DanmakuConfig config;
    public RenderFrame state;

    public RenderContext(DanmakuConfig config, RenderFrame state) {
        this.config = config;
        this.state = state;
    }
}
