package common;

/**
 * Stand-in for the media engine's timestamp adjuster: maps stream timestamps to playback time by an
 * offset fixed at the first sample. -9223372036854775807L marks an unset time.
 */
public final class ActionRunnable {
    public long firstTimestampUs;
    public long offsetUs = -9223372036854775807L;
    public long lastTimestampUs = -9223372036854775807L;

    public ActionRunnable(long firstTimestampUs) {
        this.firstTimestampUs = firstTimestampUs;
    }

    public synchronized long getFirstTimestampUs() {
        return firstTimestampUs == Long.MAX_VALUE || firstTimestampUs == 9223372036854775806L ? -9223372036854775807L : firstTimestampUs;
    }

    public synchronized long getCurrentTimeUs() {
        return lastTimestampUs != -9223372036854775807L ? lastTimestampUs + offsetUs : getFirstTimestampUs();
    }
}
