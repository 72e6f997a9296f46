package app.danmaku;

/**
 * Scroll durations in ms for one speed factor, one per text-width step: wider items get a little
 * longer so all items cross the screen at a similar speed.
 */
public final class SpeedProfile {
    public final float factor;
    public final long[] values;

    public SpeedProfile(float factor, long[] values) {
        this.factor = factor;
        this.values = values;
    }
}
