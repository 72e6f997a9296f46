package master.flame.danmaku.controller;

import app.model.Cue;

/** Stand-in for the danmaku engine's draw task interface: a cue can be added while it runs. */
public interface IDrawTask {
    void a(Cue cue);
}
