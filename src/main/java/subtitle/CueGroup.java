package subtitle;

import java.util.List;

/**
 * The cues shown together from one time for a duration. The subtitle code reads the start as
 * timeUs, time or start and the cues as content or text, so each is kept under those names.
 */
public final class CueGroup {
    public final List content;
    public final List text;
    public final long timeUs;
    public final long time;
    public final long start;
    /** Start plus duration; stays unset when the start is unset. */
    public final long end;

    public CueGroup(long startTimeUs, long durationUs, List cues) {
        this.content = cues;
        this.text = cues;
        this.timeUs = startTimeUs;
        this.time = startTimeUs;
        this.start = startTimeUs;
        this.end = startTimeUs == -9223372036854775807L || durationUs == -9223372036854775807L
                ? -9223372036854775807L : startTimeUs + durationUs;
    }
}
