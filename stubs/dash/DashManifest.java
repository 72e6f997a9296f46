package dash;

import java.util.List;

/**
 * Stands in for the media engine's DashManifest: whether it is live (dynamic), the presentation
 * duration (-1 when unknown) and its periods.
 */
public final class DashManifest {
    public final boolean dynamic;
    public final long durationMs;
    public final List<Period> periods;

    public DashManifest(boolean dynamic, long durationMs, List<Period> periods) {
        this.dynamic = dynamic;
        this.durationMs = durationMs;
        this.periods = periods;
    }

    public Period getPeriod(int index) {
        return periods.get(index);
    }

    /** The period's own duration, else up to the next period or the presentation's end; -1 when unknown. */
    public long getPeriodDurationUs(int index) {
        Period period = periods.get(index);
        if (period.durationMs >= 0L) return period.durationMs * 1000L;
        if (index + 1 < periods.size()) return (periods.get(index + 1).startMs - period.startMs) * 1000L;
        return durationMs < 0L ? -1L : (durationMs - period.startMs) * 1000L;
    }
}
