package subtitle;

/**
 * Stands in for the media engine's subtitle sample: the cues of one CueGroup encoded into bytes
 * (app.ui.RetryPolicy.fromTime) with the time they start at, in microseconds.
 */
public final class Cue {
    public final long timeUs;
    public final byte[] data;

    public Cue(long timeUs, byte[] data) {
        this.timeUs = timeUs;
        this.data = data;
    }
}
