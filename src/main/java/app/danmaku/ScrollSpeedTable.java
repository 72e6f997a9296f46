package app.danmaku;

/**
 * The scroll duration table of a danmaku config. A table without a profile keeps the engine's
 * defaults; once it holds one, a new speed factor swaps in the profile for that factor.
 */
public final class ScrollSpeedTable {
    public static final long BASE_DURATION_MS = 3800L;
    // Width steps run from -STEPS/2 to STEPS/2 - 1 around the base width.
    public static final int STEPS = 64;
    public SpeedProfile profile;
    public long current = BASE_DURATION_MS;
    public int revision;

    public static SpeedProfile forFactor(float factor) {
        float f = factor > 0.0F && !Float.isInfinite(factor) && !Float.isNaN(factor) ? factor : 1.0F;
        long[] values = new long[STEPS];
        for (int i = 0; i < STEPS; i++) {
            // Each width step adds 1% to the base; a larger factor scrolls faster, so it shortens.
            values[i] = Math.max(1L, Math.round(BASE_DURATION_MS * (1.0F + (i - STEPS / 2) / 100.0F) / f));
        }
        return new SpeedProfile(f, values);
    }

    public static int indexFor(int step) {
        return Math.max(0, Math.min(STEPS - 1, step + STEPS / 2));
    }

    /** Marks the table changed so items laid out with the old duration are measured again. */
    public final void refresh() {
        revision++;
    }
}
