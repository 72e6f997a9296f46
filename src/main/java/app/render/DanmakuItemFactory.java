package app.render;

import app.danmaku.DanmakuRenderer;
import app.model.Cue;

/**
 * Makes the cues of a DanmakuConfig and keeps their durations: scrolling cues (types 1 and 6)
 * take the scroll duration of the current speed factor, fixed ones (4, 5, 7) stay FIXED_MS.
 */
public final class DanmakuItemFactory {
    // A one-line cue crosses the screen in this time at speed factor 1 and scale 1.
    public static final long BASE_SCROLL_MS = 3800L;
    // Top, bottom and special cues stay this long whatever the speed.
    public static final long FIXED_MS = 4000L;
    // Each extra line of a cue adds this share of the base time, so longer text stays readable.
    public static final float LINE_FACTOR = 0.1F;
    public static final int MAX_LINES = 8;

    public int viewWidth;
    public int viewHeight;
    public DanmakuRenderer displayer;
    public float lastScale = 1.0F;
    public long minDuration = BASE_SCROLL_MS;
    public long maxDuration = FIXED_MS;
    public long scrollDuration = BASE_SCROLL_MS;
    public DanmakuConfig config;
    public ScaleEntry scaleEntry;

    /** Durations for a speed factor at scale 1. */
    public static ScaleEntry scaleFor(float factor) {
        return buildScale(factor, 1.0F);
    }

    /** Durations for a speed factor at this factory's current scale. */
    public final ScaleEntry createScale(float factor) {
        return buildScale(factor, lastScale);
    }

    private static ScaleEntry buildScale(float factor, float scale) {
        // A zero, negative or NaN factor or scale would stop or reverse the scroll.
        float f = factor > 0.0F ? factor : 1.0F;
        float s = scale > 0.0F ? scale : 1.0F;
        long[] durations = new long[MAX_LINES + 1];
        for (int i = 0; i < durations.length; i++) {
            durations[i] = Math.max(1L, Math.round(BASE_SCROLL_MS * f * s * (1.0F + LINE_FACTOR * i)));
        }
        return new ScaleEntry(f, durations);
    }

    /** The slot of a line count; zero, negative or unknown counts (-22 is the default) use slot 0. */
    public static int indexFor(int lineCount) {
        if (lineCount <= 1) {
            return 0;
        }
        return Math.min(MAX_LINES, lineCount - 1);
    }

    public static int durationIndex(int lineCount) {
        return indexFor(lineCount);
    }

    /** Keeps the duration bounds in step with the scroll duration. */
    public final void refreshDurations() {
        minDuration = Math.min(scrollDuration, FIXED_MS);
        maxDuration = Math.max(scrollDuration, FIXED_MS);
    }

    /**
     * Takes the renderer's new size and rebuilds the durations for the given scale; extraMs is
     * added to the scroll duration of a one-line cue.
     */
    public final void update(float scale, int extraMs, DanmakuConfig config) {
        DanmakuRenderer renderer = config.renderer;
        if (renderer != null) {
            displayer = renderer;
            viewWidth = renderer.width;
            viewHeight = renderer.height;
        }
        lastScale = scale > 0.0F ? scale : 1.0F;
        ScaleEntry entry = createScale(config.scrollSpeedFactor);
        synchronized (this) {
            scrollDuration = entry.durations[indexFor(-22)] + Math.max(0, extraMs);
            refreshDurations();
            scaleEntry = entry;
        }
    }

    /**
     * A new cue of the given type, or null for a type this factory does not make. offsetX moves a
     * scrolling cue's start to the right of the screen edge.
     */
    public final Cue create(int type, int offsetX, DanmakuConfig config) {
        long duration;
        switch (type) {
            case 1:
            case 6:
                duration = scrollDuration;
                break;
            case 4:
            case 5:
            case 7:
                duration = FIXED_MS;
                break;
            default:
                return null;
        }
        if (this.config != config) {
            this.config = config;
        }
        Cue cue = new Cue(type);
        cue.duration = duration;
        cue.viewWidth = viewWidth;
        cue.viewHeight = viewHeight;
        cue.x = offsetX;
        return cue;
    }
}
