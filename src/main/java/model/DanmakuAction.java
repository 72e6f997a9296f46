package model;

import app.model.Cue;

/** One step of a walk over a DanmakuList: a non-zero result stops the walk. */
public abstract class DanmakuAction {
    public abstract int accept(Cue cue);
}
