package app.model;

/** A collection of danmaku cues as the engine hands it out; DanmakuList is the one kind made. */
public interface DanmakuCollection {
}
