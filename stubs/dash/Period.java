package dash;

import java.util.List;

/** Stands in for the media engine's DASH Period: its start in the presentation and its adaptation sets. */
public final class Period {
    public final long startMs;
    /** The Period@duration, -1 when not given. */
    public final long durationMs;
    public final List<AdaptationSet> adaptationSets;

    public Period(long startMs, long durationMs, List<AdaptationSet> adaptationSets) {
        this.startMs = startMs;
        this.durationMs = durationMs;
        this.adaptationSets = adaptationSets;
    }
}
