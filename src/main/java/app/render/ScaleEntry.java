package app.render;

/**
 * The scroll durations for one speed factor, indexed by DanmakuItemFactory.indexFor: slot 0 is a
 * one-line cue, each further slot one more line.
 */
public final class ScaleEntry {
    public final float factor;
    public final long[] durations;

    public ScaleEntry(float factor, long[] durations) {
        this.factor = factor;
        this.durations = durations;
    }
}
