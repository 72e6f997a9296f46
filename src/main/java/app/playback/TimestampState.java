/*
 * Mutable holder for input and output timestamp trackers, a dirty flag, a last time and a count.
 */
package app.playback;

public final class TimestampState {
    public FrameTimestampTracker inputStats;
    public FrameTimestampTracker outputStats;
    public boolean isDirty;
    public long lastTimeUs;
    public int count;
}
