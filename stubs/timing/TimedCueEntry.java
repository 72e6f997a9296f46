package timing;

import text.TextCue;

/** Stand-in for the media engine's cue with its start and end time in microseconds. */
public final class TimedCueEntry {
    public final TextCue cue;
    public final long startUs;
    public final long endUs;

    public TimedCueEntry(TextCue cue, long startUs, long endUs) {
        this.cue = cue;
        this.startUs = startUs;
        this.endUs = endUs;
    }
}
