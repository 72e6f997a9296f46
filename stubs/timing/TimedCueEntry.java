package timing;

import text.Cue;

/** Stand-in for the media engine's cue with its start and end time in microseconds. */
public final class TimedCueEntry {
    public final Cue cue;
    public final long startUs;
    public final long endUs;

    public TimedCueEntry(Cue cue, long startUs, long endUs) {
        this.cue = cue;
        this.startUs = startUs;
        this.endUs = endUs;
    }
}
