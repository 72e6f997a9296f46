package master.flame.danmaku.controller;

import app.model.Cue;
import app.render.DanmakuConfig;
import audio.frame.RenderFrame;

/** Stand-in for the danmaku engine's cue filter: true hides the cue. */
public interface i_2 {
    boolean b(Cue cue, int index, RenderFrame frame, boolean overlapping, DanmakuConfig config);
}
